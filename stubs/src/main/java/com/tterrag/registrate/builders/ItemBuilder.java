// Stand-in for Registrate's ItemBuilder: builds an item when the item registry fires and keeps its creative tabs.
package com.tterrag.registrate.builders;

import java.util.LinkedHashSet;
import java.util.Set;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.util.entry.ItemEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public class ItemBuilder<T extends Item, P> extends AbstractBuilder<Item, T, P, ItemBuilder<T, P>> {
    private final NonNullFunction<Item.Properties, T> factory;
    public final Set<ResourceKey<CreativeModeTab>> tabs = new LinkedHashSet<>();

    /**
     * Sets no default generated item model, unlike Registrate's item builders.
     */
    public ItemBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<Item.Properties, T> factory) {
        super(owner, parent, name, Registries.ITEM);
        this.factory = factory;
        if (owner.getDefaultCreativeTab() != null)
            tabs.add(owner.getDefaultCreativeTab());
        lang(RegistrateLangProvider.toEnglishName(name));
    }

    void noLang() {
        setData(ProviderType.LANG, (ctx, prov) -> {});
    }

    public ItemBuilder<T, P> removeTab(ResourceKey<CreativeModeTab> tab) {
        tabs.remove(tab);
        return this;
    }

    public ItemBuilder<T, P> model(NonNullBiConsumer<DataGenContext<Item, T>, RegistrateItemModelProvider> cons) {
        return setData(ProviderType.ITEM_MODEL, cons);
    }

    public ItemBuilder<T, P> lang(String name) {
        return setData(ProviderType.LANG, (ctx, prov) -> prov.add(langKey("item"), name));
    }

    @Override
    protected T createEntry() {
        return factory.apply(new Item.Properties());
    }

    @Override
    protected RegistryEntry<Item, T> createEntryWrapper(ResourceKey<Item> key) {
        return new ItemEntry<>(key);
    }

    @Override
    public ItemEntry<T> register() {
        return (ItemEntry<T>) super.register();
    }
}
