// Stand-in for Minecraft's Holder: a reference to a registry value, bound when the value is registered.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    class Reference<T> implements Holder<T> {
        private ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry");
            return key;
        }
        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }
        /**
         * Rebinding overwrites silently here, while Minecraft's bindKey throws if a different key
         * is already bound.
         */
        void bindKey(ResourceKey<T> key) { this.key = key; }
        void bindValue(T value) { this.value = value; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
