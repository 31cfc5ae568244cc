// Stand-in for Create's AllItems: the items Aero Engineering names, registered under create:.
package com.simibubi.create;

import java.util.function.Supplier;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AllItems {
    public static final Entry<Item> WRENCH = register("wrench", new WrenchItem(new Item.Properties()));
    /**
     * A plain Item here; Create registers super glue as a SuperGlueItem.
     */
    public static final Entry<Item> SUPER_GLUE = register("super_glue");

    private static Entry<Item> register(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Entry<Item> register(String name, Item item) {
        Registry.register(BuiltInRegistries.ITEM, Create.asResource(name), item);
        return new Entry<>(item);
    }

    public static final class Entry<T extends Item> implements Supplier<T> {
        private final T item;

        private Entry(T item) {
            this.item = item;
        }

        @Override
        public T get() {
            return item;
        }

        public ItemStack asStack() {
            return new ItemStack(item);
        }
    }
}
