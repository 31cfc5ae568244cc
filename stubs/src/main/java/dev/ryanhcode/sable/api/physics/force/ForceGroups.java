// Stand-in for Sable's ForceGroups: the sable:force_group registry holding sable:propulsion.
package dev.ryanhcode.sable.api.physics.force;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ForceGroups {
    public static final ResourceKey<Registry<ForceGroup>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("sable", "force_group"));
    public static final Registry<ForceGroup> REGISTRY = new MappedRegistry<>(KEY);
    public static final ForceGroup PROPULSION = Registry.register(REGISTRY,
            ResourceLocation.fromNamespaceAndPath("sable", "propulsion"), new ForceGroup(Component.translatable("force_group.sable.propulsion")));

    static {
        Registry.register(BuiltInRegistries.REGISTRY, KEY.location(), REGISTRY);
    }

    private ForceGroups() {
    }
}
