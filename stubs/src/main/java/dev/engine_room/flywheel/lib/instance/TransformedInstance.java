// Stand-in for Flywheel's TransformedInstance: records its pose matrix.
package dev.engine_room.flywheel.lib.instance;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Matrix4f;

public class TransformedInstance extends ColoredLitInstance {
    public final Matrix4f pose = new Matrix4f();

    public TransformedInstance setTransform(PoseStack poseStack) {
        pose.set(poseStack.last().pose());
        return this;
    }
}
