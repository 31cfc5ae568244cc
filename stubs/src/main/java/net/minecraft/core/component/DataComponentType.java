// Stand-in for Minecraft's DataComponentType: a registered component key; the ones the stand-ins persist carry NBT converters.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;

public class DataComponentType<T> {
    final Function<T, Tag> save;
    final Function<Tag, T> load;

    public DataComponentType(Function<T, Tag> save, Function<Tag, T> load) { this.save = save; this.load = load; }

    public static <T> Builder<T> builder() { return new Builder<>(); }
    public boolean isTransient() { return save == null; }
    public Tag save(T value) { return save.apply(value); }
    public T load(Tag tag) { return load.apply(tag); }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }

    public static class Builder<T> {
        /**
         * Always transient here, since no converters can be given, whereas Minecraft's builder can
         * take a persistent codec.
         */
        public DataComponentType<T> build() { return new DataComponentType<>(null, null); }
    }
}
