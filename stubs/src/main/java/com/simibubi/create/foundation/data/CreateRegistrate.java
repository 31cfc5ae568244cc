// Stand-in for Create's CreateRegistrate: a registrate that keeps tooltip modifiers per item and custom block models.
package com.simibubi.create.foundation.data;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.simibubi.create.foundation.item.TooltipModifier;
import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.builders.AbstractBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class CreateRegistrate extends AbstractRegistrate<CreateRegistrate> {
    public static final Map<Block, Supplier<NonNullFunction<BakedModel, ? extends BakedModel>>> CUSTOM_BLOCK_MODELS = new HashMap<>();

    private Function<Item, TooltipModifier> tooltipModifierFactory;

    protected CreateRegistrate(String modid) {
        super(modid);
    }

    public static CreateRegistrate create(String modid) {
        return new CreateRegistrate(modid);
    }

    public CreateRegistrate setTooltipModifierFactory(@Nullable Function<Item, TooltipModifier> factory) {
        tooltipModifierFactory = factory;
        return this;
    }

    @Override
    public void accept(AbstractBuilder<?, ?, ?, ?> builder) {
        super.accept(builder);
        Function<Item, TooltipModifier> factory = tooltipModifierFactory;
        if (factory != null && builder instanceof ItemBuilder<?, ?> item)
            item.onRegister(i -> TooltipModifier.REGISTRY.put(i, factory.apply(i)));
    }

    public <T extends Entity> CreateEntityBuilder<T, CreateRegistrate> entity(String name, EntityType.EntityFactory<T> factory, MobCategory classification) {
        return new CreateEntityBuilder<>(this, this, name, factory, classification);
    }

    public static <T extends Block> NonNullConsumer<? super T> blockModel(Supplier<NonNullFunction<BakedModel, ? extends BakedModel>> func) {
        return block -> CUSTOM_BLOCK_MODELS.put(block, func);
    }
}
