// Stand-in for Minecraft's ModelPart: a baked layer with its rotation.
package net.minecraft.client.model.geom;

public class ModelPart {
    public final ModelLayerLocation layer;
    public float xRot;
    public float yRot;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }
}
