// Stand-in for NeoForge's DeferredHolder: a holder resolved by id from its registry once registered; get() throws before.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private T bind() {
        if (value == null) {
            // A registry absent from the root leaves the value unbound, so get throws
            // NullPointerException, where NeoForge throws IllegalStateException.
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null && registry.containsKey(key.location())) value = (T) registry.get(key.location());
        }
        return value;
    }

    @Override
    public T get() {
        if (bind() == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }

    @Override public R value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
