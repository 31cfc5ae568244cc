// Stand-in for Minecraft's Fluid: a registered fluid with its bucket.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
    public Item getBucket() { return Items.AIR; }
    public boolean isSame(Fluid other) { return other == this; }
    public boolean isSource() { return false; }
    public net.neoforged.neoforge.fluids.FluidType getFluidType() { throw new UnsupportedOperationException(this + " has no NeoForge fluid type"); }
    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
