/*
 * Saves an ItemStackHandler's contents under a caller-chosen key, plus a second compound of
 * registry names keyed by the same slot names, and restores them. write and read must use the same
 * key so the two compounds line up. On read, a stack that is absent or fails to parse falls back
 * to a one-count stack built from its saved name.
 */
package com.torsavik.aeroengineering.content.blockentity;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Stores item stacks together with their registry names.
 */
final class FrequencyStackSerialization {
    /**
     * Slot keys are this prefix plus the index, e.g. slot 3 becomes "Slot3", in both compounds.
     */
    private static final String SLOT_PREFIX = "Slot";
    /**
     * Appended to the caller's key to name the name compound, e.g. "Buffer" gives "BufferItemIds".
     */
    private static final String ITEM_ID_SUFFIX = "ItemIds";

    private FrequencyStackSerialization() {
    }

    /**
     * Serializes the handler's non-empty stacks and a matching registry-name compound.
     */
    static void write(CompoundTag tag, HolderLookup.Provider registries, String key, ItemStackHandler handler) {
        CompoundTag stacks = new CompoundTag();
        CompoundTag itemIds = new CompoundTag();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // Empty slots get no key, so read clears them.
            String slotKey = SLOT_PREFIX + slot;
            stacks.put(slotKey, stack.saveOptional(registries));
            itemIds.putString(slotKey, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        }
        tag.put(key, stacks);
        tag.put(key + ITEM_ID_SUFFIX, itemIds);
    }

    /**
     * Restores itemstacks first from complete NBT and then from item ids if NBT is unavailable.
     */
    static void read(CompoundTag tag, HolderLookup.Provider registries, String key, ItemStackHandler handler) {
        CompoundTag stacks = tag.getCompound(key);
        CompoundTag itemIds = tag.getCompound(key + ITEM_ID_SUFFIX);
        // Every slot is overwritten, and slots with no saved entry become empty.
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            String slotKey = SLOT_PREFIX + slot;
            ItemStack stack = stacks.contains(slotKey)
                ? ItemStack.parseOptional(registries, stacks.getCompound(slotKey))
                : ItemStack.EMPTY;
            if (stack.isEmpty() && itemIds.contains(slotKey)) {
                // This fallback keeps only the item type, with a count of one.
                stack = fromItemId(itemIds.getString(slotKey));
            }
            handler.setStackInSlot(slot, stack);
        }
    }

    /**
     * Resolves one registered item id into a one-count stack or returns empty for invalid data.
     */
    private static ItemStack fromItemId(String rawId) {
        ResourceLocation id = ResourceLocation.tryParse(rawId);
        if (id == null) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        // An unknown id comes back as air here, so it is treated as missing.
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }
}
