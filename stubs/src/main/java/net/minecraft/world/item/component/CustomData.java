// Stand-in for Minecraft's CustomData: an immutable copy of a CompoundTag held as an item component.
package net.minecraft.world.item.component;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }
    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) stack.remove(type);
        else stack.set(type, of(tag));
    }
    public CompoundTag copyTag() { return tag.copy(); }
    public boolean isEmpty() { return tag.isEmpty(); }
    public boolean loadInto(BlockEntity be, HolderLookup.Provider registries) {
        CompoundTag merged = be.saveCustomOnly(registries), before = merged.copy();
        merged.merge(tag);
        if (merged.equals(before)) return false;
        // A load that throws propagates in this stub; Minecraft catches it, logs a warning and
        // reloads the previous data.
        be.loadCustomOnly(merged, registries);
        be.setChanged();
        return true;
    }
    @Override public boolean equals(Object o) { return o instanceof CustomData c && c.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
