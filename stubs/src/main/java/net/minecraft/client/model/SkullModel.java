// Stand-in for Minecraft's SkullModel: turns its baked part; nothing is drawn.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class SkullModel extends SkullModelBase {
    public final ModelPart root;

    public SkullModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public void setupAnim(float mouthAnimation, float yRot, float xRot) {
        root.yRot = yRot * (float) (Math.PI / 180);
        root.xRot = xRot * (float) (Math.PI / 180);
    }
}
