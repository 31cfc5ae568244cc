// Stand-in for Minecraft's SkullModel: nothing is drawn.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class SkullModel extends SkullModelBase {
    public SkullModel(ModelPart root) {
    }
}
