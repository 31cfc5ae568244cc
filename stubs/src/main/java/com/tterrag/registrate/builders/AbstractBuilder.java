// Stand-in for Registrate's AbstractBuilder: the shared part of every builder in the chain.
package com.tterrag.registrate.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.RegisterEvent;

public abstract class AbstractBuilder<R, T extends R, P, S extends AbstractBuilder<R, T, P, S>> {
    private final AbstractRegistrate<?> owner;
    private final P parent;
    private final String name;
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final RegistryEntry<R, T> entry;
    private final List<Consumer<T>> callbacks = new ArrayList<>();
    private boolean registered;

    protected AbstractBuilder(AbstractRegistrate<?> owner, P parent, String name, ResourceKey<? extends Registry<R>> registryKey) {
        this.owner = owner;
        this.parent = parent;
        this.name = name;
        this.registryKey = registryKey;
        this.entry = createEntryWrapper(ResourceKey.create(registryKey, getId()));
    }

    protected abstract T createEntry();

    protected abstract RegistryEntry<R, T> createEntryWrapper(ResourceKey<R> key);

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    public AbstractRegistrate<?> getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public ResourceLocation getId() {
        return ResourceLocation.fromNamespaceAndPath(owner.getModid(), name);
    }

    public ResourceKey<? extends Registry<R>> getRegistryKey() {
        return registryKey;
    }

    public T getEntry() {
        return entry.get();
    }

    public S onRegister(NonNullConsumer<? super T> callback) {
        callbacks.add(callback::accept);
        return self();
    }

    public <R2> R2 transform(NonNullFunction<S, R2> func) {
        return func.apply(self());
    }

    @SafeVarargs
    public final S tag(TagKey<R>... tags) {
        for (TagKey<R> tag : tags)
            owner.addDataGenerator(ProviderType.TAGS, prov -> prov.add(tag, getEntry()));
        return self();
    }

    public RegistryEntry<R, T> register() {
        if (!registered) {
            registered = true;
            owner.accept(this);
        }
        return entry;
    }

    public P build() {
        register();
        return parent;
    }

    protected <D> S setData(ProviderType<D> type, NonNullBiConsumer<DataGenContext<R, T>, D> cons) {
        owner.setData(type, this, prov -> cons.accept(new DataGenContext<>(this::getEntry, name), prov));
        return self();
    }

    protected String langKey(String prefix) {
        return prefix + "." + owner.getModid() + "." + name;
    }

    public void registerInto(RegisterEvent event) {
        event.register(registryKey, getId(), this::createEntry);
    }

    public void runCallbacks() {
        T value = getEntry();
        callbacks.forEach(c -> c.accept(value));
    }
}
