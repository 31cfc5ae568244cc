// Stand-in for FML's FMLCommonSetupEvent: the common setup step after registration.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {}
