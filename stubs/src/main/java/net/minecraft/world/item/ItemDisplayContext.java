// Stand-in for Minecraft's ItemDisplayContext: only what Aero Engineering calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIXED
}
