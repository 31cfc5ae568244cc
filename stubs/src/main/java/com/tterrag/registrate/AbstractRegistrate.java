// Stand-in for Registrate's AbstractRegistrate: records builders and creates their objects on NeoForge's RegisterEvent.
package com.tterrag.registrate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.tterrag.registrate.builders.AbstractBuilder;
import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.builders.MenuBuilder;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.loot.RegistrateBlockLootTables;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public abstract class AbstractRegistrate<S extends AbstractRegistrate<S>> {
    private record DataKey(ProviderType<?> type, Object owner) {
    }

    private final String modid;
    private final Map<ResourceKey<? extends Registry<?>>, List<AbstractBuilder<?, ?, ?, ?>>> registrations = new LinkedHashMap<>();
    private final Map<DataKey, Consumer<Object>> data = new LinkedHashMap<>();
    private final Map<Class<?>, List<Consumer<Object>>> clientListeners = new HashMap<>();
    private final List<ItemBuilder<?, ?>> items = new ArrayList<>();
    private ResourceKey<CreativeModeTab> defaultTab;

    protected AbstractRegistrate(String modid) {
        this.modid = modid;
    }

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    public String getModid() {
        return modid;
    }

    public ResourceKey<CreativeModeTab> getDefaultCreativeTab() {
        return defaultTab;
    }

    public S defaultCreativeTab(ResourceKey<CreativeModeTab> tab) {
        defaultTab = tab;
        return self();
    }

    public <T extends Block> BlockBuilder<T, S> block(String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>(this, self(), name, factory);
    }

    public <T extends Item> ItemBuilder<T, S> item(String name, NonNullFunction<Item.Properties, T> factory) {
        return new ItemBuilder<>(this, self(), name, factory);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T, S> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>(this, self(), name, factory);
    }

    public <T extends AbstractContainerMenu, SC extends Screen & MenuAccess<T>> MenuBuilder<T, SC, S> menu(
            String name, MenuBuilder.ForgeMenuFactory<T> factory, NonNullSupplier<MenuBuilder.ScreenFactory<T, SC>> screenFactory) {
        return new MenuBuilder<>(this, self(), name, factory, screenFactory);
    }

    public void accept(AbstractBuilder<?, ?, ?, ?> builder) {
        registrations.computeIfAbsent(builder.getRegistryKey(), k -> new ArrayList<>()).add(builder);
        if (builder instanceof ItemBuilder<?, ?> item)
            items.add(item);
    }

    @SuppressWarnings("unchecked")
    public <P> S addDataGenerator(ProviderType<P> type, NonNullConsumer<? super P> cons) {
        data.put(new DataKey(type, new Object()), o -> cons.accept((P) o));
        return self();
    }

    @SuppressWarnings("unchecked")
    public <P> void setData(ProviderType<P> type, AbstractBuilder<?, ?, ?, ?> builder, NonNullConsumer<P> cons) {
        data.put(new DataKey(type, builder), o -> cons.accept((P) o));
    }

    public <P> void genData(ProviderType<P> type, P provider) {
        data.forEach((key, cons) -> {
            if (key.type() == type)
                cons.accept(provider);
        });
    }

    @SuppressWarnings("unchecked")
    public <E extends Event> void addClientListener(Class<E> type, Consumer<E> listener) {
        clientListeners.computeIfAbsent(type, k -> new ArrayList<>()).add(e -> listener.accept((E) e));
    }

    /**
     * Adds no GatherDataEvent listener, unlike Registrate, so data generators run only through
     * genData.
     */
    public S registerEventListeners(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::onRegister);
        bus.addListener(BuildCreativeModeTabContentsEvent.class, this::onBuildCreativeTab);
        forward(bus, EntityRenderersEvent.RegisterRenderers.class);
        forward(bus, RegisterMenuScreensEvent.class);
        forward(bus, RegisterColorHandlersEvent.Block.class);
        forward(bus, FMLClientSetupEvent.class);
        // The loot tables its generators declare, as the starting server loads them from the mod's generated data.
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> genData(ProviderType.LOOT, new RegistrateBlockLootTables(event.getServer().blockLoot)));
        return self();
    }

    private <E extends Event> void forward(IEventBus bus, Class<E> type) {
        bus.addListener(type, event -> clientListeners.getOrDefault(type, List.of()).forEach(l -> l.accept(event)));
    }

    private void onRegister(RegisterEvent event) {
        List<AbstractBuilder<?, ?, ?, ?>> builders = registrations.getOrDefault(event.getRegistryKey(), List.of());
        builders.forEach(b -> b.registerInto(event));
        // Runs each callback right after this registry's entries, in the same listener, while
        // Registrate runs them from a separate lowest-priority listener.
        builders.forEach(AbstractBuilder::runCallbacks);
    }

    private void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        for (ItemBuilder<?, ?> item : items)
            if (item.tabs.contains(event.getTabKey()))
                event.accept(item.getEntry());
    }
}
