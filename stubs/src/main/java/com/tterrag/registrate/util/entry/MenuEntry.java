// Stand-in for Registrate's MenuEntry: only what Aero Engineering calls.
package com.tterrag.registrate.util.entry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuEntry<T extends AbstractContainerMenu> extends RegistryEntry<MenuType<?>, MenuType<T>> {
    public MenuEntry(ResourceKey<MenuType<?>> key) {
        super(key);
    }

    public T create(int windowId, Inventory inventory) {
        return get().create(windowId, inventory);
    }
}
