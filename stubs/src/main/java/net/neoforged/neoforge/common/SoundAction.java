// Stand-in for NeoForge's SoundAction: names a fluid sound slot.
package net.neoforged.neoforge.common;

public record SoundAction(String name) {}
