// Stand-in for FML's FMLClientSetupEvent: the client setup step after the client registrations.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {}
