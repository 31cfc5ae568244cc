// Stand-in for Minecraft's ModelPart: a baked layer (nothing of it is kept).
package net.minecraft.client.model.geom;

public class ModelPart {
}
