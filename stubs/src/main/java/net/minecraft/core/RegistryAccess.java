// Stand-in for Minecraft's RegistryAccess: the registries a level or buffer carries (all of BuiltInRegistries).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {};
}
