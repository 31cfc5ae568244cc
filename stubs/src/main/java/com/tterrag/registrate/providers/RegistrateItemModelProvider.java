// Stand-in for Registrate's RegistrateItemModelProvider: records item models and their textures.
package com.tterrag.registrate.providers;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class RegistrateItemModelProvider {
    public static class ItemModelBuilder {
        public final Map<String, String> textures = new LinkedHashMap<>();

        public ItemModelBuilder texture(String key, String texture) {
            textures.put(key, texture);
            return this;
        }

        public ItemModelBuilder texture(String key, ResourceLocation texture) {
            return texture(key, texture.toString());
        }
    }

    public final Map<String, ItemModelBuilder> models = new LinkedHashMap<>();
    private final String modid;

    public RegistrateItemModelProvider(String modid) {
        this.modid = modid;
    }

    public ResourceLocation modLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath(modid, path);
    }

    /**
     * Drops the parent, unlike NeoForge, which sets it and checks that the file exists.
     */
    public ItemModelBuilder withExistingParent(String name, String parent) {
        ItemModelBuilder builder = new ItemModelBuilder();
        models.put(name, builder);
        return builder;
    }

    public ItemModelBuilder withExistingParent(String name, ResourceLocation parent) {
        return withExistingParent(name, parent.toString());
    }

    public ItemModelBuilder generated(NonNullSupplier<? extends ItemLike> item, ResourceLocation... layers) {
        ItemModelBuilder builder = withExistingParent(BuiltInRegistries.ITEM.getKey(item.get().asItem()).getPath(), "item/generated");
        for (int i = 0; i < layers.length; i++)
            builder.texture("layer" + i, layers[i]);
        return builder;
    }
}
