// Stand-in for Minecraft's CopyComponentsFunction: copies the included components from the broken block's entity onto the stack.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CopyComponentsFunction {
    private final List<DataComponentType<?>> include;

    private CopyComponentsFunction(List<DataComponentType<?>> include) { this.include = include; }

    public static Builder copyComponents(Source source) { return new Builder(); }

    /**
     * Takes the block entity directly, not a loot context as the game's function does; a null
     * entity copies nothing, as in the game.
     */
    public void apply(ItemStack stack, BlockEntity blockEntity) {
        if (blockEntity == null) return;
        DataComponentMap components = blockEntity.collectComponents();
        for (DataComponentType<?> type : include) copy(type, components, stack);
    }

    private static <T> void copy(DataComponentType<T> type, DataComponentMap from, ItemStack to) {
        T value = from.get(type);
        if (value != null) to.set(type, value);
    }

    public enum Source { BLOCK_ENTITY }

    public static class Builder {
        private final List<DataComponentType<?>> include = new ArrayList<>();

        public Builder include(DataComponentType<?> type) { include.add(type); return this; }
        public CopyComponentsFunction build() { return new CopyComponentsFunction(List.copyOf(include)); }
    }
}
