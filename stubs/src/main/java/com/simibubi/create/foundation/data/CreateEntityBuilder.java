// Stand-in for Create's CreateEntityBuilder: an entity builder that also keeps a Flywheel visual.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.builders.EntityBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

public class CreateEntityBuilder<T extends Entity, P> extends EntityBuilder<T, P> {
    public CreateEntityBuilder(AbstractRegistrate<?> owner, P parent, String name, EntityType.EntityFactory<T> factory, MobCategory classification) {
        super(owner, parent, name, factory, classification);
    }

    public CreateEntityBuilder<T, P> visual(NonNullSupplier<SimpleEntityVisualizer.Factory<T>> visualFactory) {
        getOwner().addClientListener(FMLClientSetupEvent.class, event -> SimpleEntityVisualizer.builder(getEntry())
                .factory(visualFactory.get())
                .apply());
        return this;
    }

    @Override
    public CreateEntityBuilder<T, P> renderer(NonNullSupplier<NonNullFunction<EntityRendererProvider.Context, EntityRenderer<? super T>>> renderer) {
        super.renderer(renderer);
        return this;
    }
}
