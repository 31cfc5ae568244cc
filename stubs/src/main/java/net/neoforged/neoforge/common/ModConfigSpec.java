// Stand-in for NeoForge's ModConfigSpec: config values made by a builder; a value gives its default until set.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    /**
     * Resets every value to its default instead of reading a config file.
     */
    public void load() {
        values.forEach(ConfigValue::reset);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) { return this; }
        public Builder pop() { return this; }
        public Builder comment(String... lines) { return this; }

        /**
         * Name and range are ignored, so nothing corrects an out-of-range value as NeoForge does
         * on load.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(defaultValue)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(new DoubleValue(defaultValue)); }
        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) { return add(new EnumValue<>(defaultValue)); }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T object = consumer.apply(this);
            return Pair.of(object, build());
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        public T getDefault() { return defaultValue; }
        /**
         * Gives the default, whereas NeoForge throws before the config loads.
         */
        public T get() { return value != null ? value : defaultValue; }
        public void set(T value) { this.value = value; }
        void reset() { value = null; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Integer defaultValue) { super(defaultValue); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements java.util.function.DoubleSupplier {
        DoubleValue(Double defaultValue) { super(defaultValue); }
        @Override public double getAsDouble() { return get(); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E defaultValue) { super(defaultValue); }
    }
}
