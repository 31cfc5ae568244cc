// Stand-in for Flywheel's TransformStack: translate/rotate chains as the mod calls them.
package dev.engine_room.flywheel.lib.transform;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.core.Direction;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;

public interface TransformStack<Self extends TransformStack<Self>> {
    Self translate(float x, float y, float z);

    Self rotate(Quaternionfc rotation);

    static PoseTransformStack of(PoseStack poseStack) {
        return new PoseTransformStack(poseStack);
    }

    default Self center() {
        return translate(0.5F, 0.5F, 0.5F);
    }

    default Self uncenter() {
        return translate(-0.5F, -0.5F, -0.5F);
    }

    // A tiny offset derived from the seed, to keep coincident faces apart.
    default Self nudge(int seed) {
        // Offsets stay within ±0.00175 per axis; Flywheel's nudge hashes the seed differently.
        long bits = seed * 0x9E3779B97F4A7C15L;
        return translate(((bits & 7) - 3.5F) / 2000F, ((bits >> 3 & 7) - 3.5F) / 2000F, ((bits >> 6 & 7) - 3.5F) / 2000F);
    }

    default Self rotate(float radians, Direction.Axis axis) {
        return rotate(new Quaternionf().rotationAxis(radians, axis == Direction.Axis.X ? 1 : 0, axis == Direction.Axis.Y ? 1 : 0, axis == Direction.Axis.Z ? 1 : 0));
    }

    default Self rotateDegrees(float degrees, Direction.Axis axis) {
        return rotate((float) Math.toRadians(degrees), axis);
    }
}
