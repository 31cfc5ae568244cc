// Stand-in for Minecraft's Fluid: a registered fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

public class Fluid {
    public boolean isSame(Fluid other) { return other == this; }
    /**
     * Throws; NeoForge returns a type for vanilla fluids.
     */
    public net.neoforged.neoforge.fluids.FluidType getFluidType() { throw new UnsupportedOperationException(this + " has no NeoForge fluid type"); }
    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
