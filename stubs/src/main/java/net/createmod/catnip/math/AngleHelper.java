// Stand-in for Catnip's AngleHelper: block-facing angles and degree/radian helpers.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

public class AngleHelper {
    public static float horizontalAngle(Direction facing) {
        return switch (facing) {
            case SOUTH -> 0;
            case WEST -> -90;
            case NORTH -> 180;
            case EAST -> -270;
            default -> 0;
        };
    }

    public static float verticalAngle(Direction facing) {
        return facing == Direction.UP ? -90 : facing == Direction.DOWN ? 90 : 0;
    }

    public static float rad(double angle) {
        return (float) (angle / 180 * Math.PI);
    }

    public static float angleLerp(double pct, double current, double target) {
        return (float) (current + getShortestAngleDiff(current, target) * pct);
    }

    public static float getShortestAngleDiff(double current, double target) {
        return (float) (((target % 360 - current % 360) % 360 + 540) % 360 - 180);
    }
}
