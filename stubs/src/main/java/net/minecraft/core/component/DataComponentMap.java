// Stand-in for Minecraft's DataComponentMap: an immutable set of component values.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());
    private final Map<DataComponentType<?>, Object> map;

    DataComponentMap(Map<DataComponentType<?>, Object> map) { this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map)); }

    public static Builder builder() { return new Builder(); }
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }
    public boolean has(DataComponentType<?> type) { return map.containsKey(type); }
    public boolean isEmpty() { return map.isEmpty(); }
    public DataComponentMap apply(DataComponentPatch patch) {
        Map<DataComponentType<?>, Object> m = new LinkedHashMap<>(map);
        patch.entrySet().forEach(e -> { if (e.getValue().isPresent()) m.put(e.getKey(), e.getValue().get()); else m.remove(e.getKey()); });
        return new DataComponentMap(m);
    }

    /**
     * Minecraft's DataComponentMap has no save or load of its own and goes through its codec. This
     * stub keys a CompoundTag by component id and skips types without converters.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        map.forEach((t, v) -> { if (t.save != null) tag.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t).toString(), ((DataComponentType) t).save(v)); });
        return tag;
    }
    public static DataComponentMap load(CompoundTag tag) {
        Builder b = builder();
        for (String key : tag.getAllKeys()) {
            DataComponentType<?> t = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(key));
            if (t != null && t.load != null) b.setUnchecked(t, t.load(tag.get(key)));
        }
        return b.build();
    }
    @Override public boolean equals(Object o) { return o instanceof DataComponentMap d && d.map.equals(map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return map.toString(); }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public Builder setUnchecked(DataComponentType<?> type, Object value) { if (value == null) map.remove(type); else map.put(type, value); return this; }
        public DataComponentMap build() { return new DataComponentMap(map); }
    }
}
