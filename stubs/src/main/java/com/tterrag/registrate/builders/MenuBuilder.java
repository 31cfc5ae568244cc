// Stand-in for Registrate's MenuBuilder: builds a menu type from a buffer-reading factory; binds its screen on the client.
package com.tterrag.registrate.builders;

import javax.annotation.Nullable;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.MenuEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuBuilder<T extends AbstractContainerMenu, SC extends Screen & MenuAccess<T>, P>
        extends AbstractBuilder<MenuType<?>, MenuType<T>, P, MenuBuilder<T, SC, P>> {
    @FunctionalInterface
    public interface ForgeMenuFactory<T extends AbstractContainerMenu> {
        T create(MenuType<T> type, int windowId, Inventory inv, @Nullable RegistryFriendlyByteBuf buffer);
    }

    @FunctionalInterface
    public interface ScreenFactory<M extends AbstractContainerMenu, T extends Screen & MenuAccess<M>> {
        T create(M menu, Inventory inv, Component displayName);
    }

    private final ForgeMenuFactory<T> factory;

    public MenuBuilder(AbstractRegistrate<?> owner, P parent, String name, ForgeMenuFactory<T> factory, NonNullSupplier<ScreenFactory<T, SC>> screenFactory) {
        super(owner, parent, name, Registries.MENU);
        this.factory = factory;
        owner.addClientListener(RegisterMenuScreensEvent.class,
                event -> event.<T, SC>register(getEntry(), (menu, inv, title) -> screenFactory.get().create(menu, inv, title)));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected MenuType<T> createEntry() {
        MenuType<T>[] type = new MenuType[1];
        IContainerFactory<T> containerFactory = (windowId, inv, buf) -> factory.create(type[0], windowId, inv, buf);
        type[0] = new MenuType<>(containerFactory);
        return type[0];
    }

    @Override
    protected RegistryEntry<MenuType<?>, MenuType<T>> createEntryWrapper(ResourceKey<MenuType<?>> key) {
        return new MenuEntry<>(key);
    }

    @Override
    public MenuEntry<T> register() {
        return (MenuEntry<T>) super.register();
    }
}
