// Stand-in for Registrate's BlockBuilder: builds a block from its properties when the block registry fires.
package com.tterrag.registrate.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.providers.loot.RegistrateBlockLootTables;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullBiFunction;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

public class BlockBuilder<T extends Block, P> extends AbstractBuilder<Block, T, P, BlockBuilder<T, P>> {
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private NonNullSupplier<BlockBehaviour.Properties> initialProperties = BlockBehaviour.Properties::of;
    private NonNullFunction<BlockBehaviour.Properties, BlockBehaviour.Properties> propertiesCallback = p -> p;
    private final List<Supplier<Supplier<RenderType>>> renderLayers = new ArrayList<>();

    /**
     * Sets no default blockstate, unlike Registrate, whose block builders default to a simple
     * cube-all model.
     */
    public BlockBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        super(owner, parent, name, Registries.BLOCK);
        this.factory = factory;
        String englishName = RegistrateLangProvider.toEnglishName(name);
        setData(ProviderType.LANG, (ctx, prov) -> prov.add(langKey("block"), englishName));
        setData(ProviderType.LOOT, (ctx, prov) -> prov.dropSelf(ctx.getEntry()));
    }

    public BlockBuilder<T, P> initialProperties(NonNullSupplier<? extends Block> block) {
        initialProperties = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T, P> properties(NonNullUnaryOperator<BlockBehaviour.Properties> func) {
        NonNullFunction<BlockBehaviour.Properties, BlockBehaviour.Properties> previous = propertiesCallback;
        propertiesCallback = p -> func.apply(previous.apply(p));
        return this;
    }

    public BlockBuilder<T, P> addLayer(Supplier<Supplier<RenderType>> layer) {
        if (renderLayers.isEmpty())
            getOwner().addClientListener(FMLClientSetupEvent.class, event -> {
                List<RenderType> layers = renderLayers.stream().map(l -> l.get().get()).toList();
                ItemBlockRenderTypes.setRenderLayer(getEntry(), layers::contains);
            });
        renderLayers.add(layer);
        return this;
    }

    public BlockBuilder<T, P> color(NonNullSupplier<Supplier<BlockColor>> color) {
        getOwner().addClientListener(RegisterColorHandlersEvent.Block.class, event -> event.register(color.get().get(), getEntry()));
        return this;
    }

    public ItemBuilder<BlockItem, BlockBuilder<T, P>> item() {
        return item(BlockItem::new);
    }

    /**
     * Sets no default item model, unlike Registrate, which points the block item at the block's
     * model.
     */
    public <I extends Item> ItemBuilder<I, BlockBuilder<T, P>> item(NonNullBiFunction<? super T, Item.Properties, ? extends I> factory) {
        ItemBuilder<I, BlockBuilder<T, P>> builder = new ItemBuilder<>(getOwner(), this, getName(), p -> factory.apply(getEntry(), p));
        builder.noLang();
        return builder;
    }

    public BlockBuilder<T, P> blockstate(NonNullBiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> cons) {
        return setData(ProviderType.BLOCKSTATE, cons);
    }

    public BlockBuilder<T, P> loot(NonNullBiConsumer<RegistrateBlockLootTables, T> cons) {
        return setData(ProviderType.LOOT, (ctx, prov) -> cons.accept(prov, ctx.getEntry()));
    }

    public BlockBuilder<T, P> lang(String name) {
        return setData(ProviderType.LANG, (ctx, prov) -> prov.add(langKey("block"), name));
    }

    public BlockBuilder<T, P> lang(NonNullFunction<T, String> langKeyProvider, String name) {
        return setData(ProviderType.LANG, (ctx, prov) -> prov.add(langKeyProvider.apply(ctx.getEntry()), name));
    }

    @Override
    protected T createEntry() {
        return factory.apply(propertiesCallback.apply(initialProperties.get()));
    }

    @Override
    protected RegistryEntry<Block, T> createEntryWrapper(ResourceKey<Block> key) {
        return new BlockEntry<>(key);
    }

    @Override
    public BlockEntry<T> register() {
        return (BlockEntry<T>) super.register();
    }
}
