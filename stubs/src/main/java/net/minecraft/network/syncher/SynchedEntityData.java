// Stand-in for Minecraft's SynchedEntityData: per-class numbered entries, defined through a Builder, with change callbacks and the values sent to a client copy.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private final SyncedDataHolder holder;
    private final EntityDataAccessor<?>[] accessors;
    private final Object[] values, defaults;

    private SynchedEntityData(SyncedDataHolder holder, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.holder = holder; this.accessors = accessors; this.values = values; this.defaults = values.clone();
    }

    /**
     * No upper bound; the game rejects ids above 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_POOL.containsKey(clazz)) id = ID_POOL.get(clazz) + 1;
        else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass())
                if (ID_POOL.containsKey(c)) { id = ID_POOL.get(c) + 1; break; }
        }
        ID_POOL.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) { return (T) values[accessor.id()]; }
    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }
    /**
     * Marks nothing dirty, unlike the game, which also flags the entry for its changed-values
     * packet.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (force || !Objects.equals(value, values[accessor.id()])) {
            values[accessor.id()] = value;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    /** What the server sends when it pairs the holder with a client: the values that differ from their defaults. */
    public List<DataValue<?>> getNonDefaultValues() {
        // Empty when nothing differs; the game returns null.
        List<DataValue<?>> out = new ArrayList<>();
        for (EntityDataAccessor<?> accessor : accessors) if (accessor != null && !Objects.equals(values[accessor.id()], defaults[accessor.id()])) out.add(value(accessor));
        return out;
    }
    private <T> DataValue<T> value(EntityDataAccessor<T> accessor) { return new DataValue<>(accessor.id(), accessor.serializer(), get(accessor)); }

    /** The client side: takes the values sent, each with the holder's change callback. */
    public void assignValues(List<DataValue<?>> sent) {
        // Skips the game's serializer check and its closing callback with the whole list.
        for (DataValue<?> value : sent) { values[value.id()] = value.value(); holder.onSyncedDataUpdated(accessors[value.id()]); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.keySet().stream().anyMatch(a -> a.id() == accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values.put(accessor, value);
            return this;
        }
        public SynchedEntityData build() {
            // Unset ids below the highest stay null; the game's build throws for any.
            int size = values.keySet().stream().mapToInt(a -> a.id() + 1).max().orElse(0);
            Object[] arr = new Object[size];
            EntityDataAccessor<?>[] accessors = new EntityDataAccessor<?>[size];
            values.forEach((a, v) -> { arr[a.id()] = v; accessors[a.id()] = a; });
            return new SynchedEntityData(holder, accessors, arr);
        }
    }
}
