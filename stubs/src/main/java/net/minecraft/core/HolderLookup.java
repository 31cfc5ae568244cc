// Stand-in for Minecraft's HolderLookup: the Provider type that saving and loading pass along.
package net.minecraft.core;

public interface HolderLookup {
    /**
     * This Provider has no methods, unlike Minecraft's, which looks up registries.
     */
    interface Provider {
    }
}
