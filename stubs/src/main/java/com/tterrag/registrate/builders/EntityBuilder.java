// Stand-in for Registrate's EntityBuilder: builds an entity type when the entity registry fires; keeps its renderer.
package com.tterrag.registrate.builders;

import java.util.function.Consumer;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.util.entry.EntityEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class EntityBuilder<T extends Entity, P> extends AbstractBuilder<EntityType<?>, EntityType<T>, P, EntityBuilder<T, P>> {
    private final EntityType.EntityFactory<T> factory;
    private final MobCategory classification;
    private Consumer<EntityType.Builder<T>> builderCallback = b -> {};

    public EntityBuilder(AbstractRegistrate<?> owner, P parent, String name, EntityType.EntityFactory<T> factory, MobCategory classification) {
        super(owner, parent, name, Registries.ENTITY_TYPE);
        this.factory = factory;
        this.classification = classification;
        lang(RegistrateLangProvider.toEnglishName(name));
    }

    public EntityBuilder<T, P> properties(NonNullConsumer<EntityType.Builder<T>> cons) {
        builderCallback = builderCallback.andThen(cons);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public EntityBuilder<T, P> renderer(NonNullSupplier<NonNullFunction<EntityRendererProvider.Context, EntityRenderer<? super T>>> renderer) {
        getOwner().addClientListener(EntityRenderersEvent.RegisterRenderers.class,
                event -> event.registerEntityRenderer(getEntry(), (EntityRendererProvider) ctx -> renderer.get().apply(ctx)));
        return this;
    }

    public EntityBuilder<T, P> lang(String name) {
        return setData(ProviderType.LANG, (ctx, prov) -> prov.add(langKey("entity"), name));
    }

    @Override
    protected EntityType<T> createEntry() {
        EntityType.Builder<T> builder = EntityType.Builder.of(factory, classification);
        builderCallback.accept(builder);
        return builder.build(getName());
    }

    @Override
    protected RegistryEntry<EntityType<?>, EntityType<T>> createEntryWrapper(ResourceKey<EntityType<?>> key) {
        return new EntityEntry<>(key);
    }

    @Override
    public EntityEntry<T> register() {
        return (EntityEntry<T>) super.register();
    }
}
