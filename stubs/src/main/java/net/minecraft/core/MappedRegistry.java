// Stand-in for Minecraft's MappedRegistry: the in-memory registry every stand-in registry is.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final List<T> ids = new ArrayList<>();
    private final ResourceLocation defaultKey;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    // With a default key it acts like the game's defaulted registries: unknown ids give the default value.
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) { this.key = key; this.defaultKey = defaultKey; }

    public Holder.Reference<T> createIntrusiveHolder(T value) { return intrusive.computeIfAbsent(value, v -> new Holder.Reference<>(null, v)); }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    /**
     * There is no freezing here, so registration is accepted at any time; Minecraft rejects it
     * once the registry is frozen.
     */
    @Override public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (byId.containsKey(k.location())) throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + k.location());
        Holder.Reference<T> holder = intrusive.remove(value);
        if (holder == null) holder = new Holder.Reference<>(k, value);
        holder.bindKey(k);
        holder.bindValue(value);
        byId.put(k.location(), holder);
        byValue.put(value, holder);
        ids.add(value);
        return holder;
    }
    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        if (h == null && defaultKey != null) h = byId.get(defaultKey);
        return h == null ? null : h.value();
    }
    @Override public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value); }
    @Override public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }
    /**
     * An unregistered value gives null here even with a default key, where Minecraft's defaulted
     * registry gives the default key.
     */
    @Override public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? null : h.key().location(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public int size() { return byId.size(); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableList(ids).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
