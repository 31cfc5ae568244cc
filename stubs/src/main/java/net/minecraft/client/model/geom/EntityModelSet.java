// Stand-in for Minecraft's EntityModelSet: bakes a part for a layer.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Any layer gives an empty part; Minecraft throws for an unregistered layer.
        return new ModelPart();
    }
}
