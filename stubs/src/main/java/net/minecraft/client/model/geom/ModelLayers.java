// Stand-in for Minecraft's ModelLayers: the layers the mod names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation WITHER_SKELETON_SKULL = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", "wither_skeleton_skull"), "main");
}
