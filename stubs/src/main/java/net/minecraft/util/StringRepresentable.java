// Stand-in for Minecraft's StringRepresentable: only what Aero Engineering calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
