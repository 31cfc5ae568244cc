// Stand-in for Catnip's VecHelper: exact vector rotation and mirroring, block centres, voxel units.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.phys.Vec3;

public class VecHelper {
    public static Vec3 rotate(Vec3 vec, double deg, Direction.Axis axis) {
        if (deg == 0) return vec;
        double rad = Math.toRadians(deg);
        double sin = Math.sin(rad), cos = Math.cos(rad);
        double x = vec.x, y = vec.y, z = vec.z;
        return switch (axis) {
            case X -> new Vec3(x, y * cos - z * sin, z * cos + y * sin);
            case Y -> new Vec3(x * cos + z * sin, y, z * cos - x * sin);
            case Z -> new Vec3(x * cos - y * sin, y * cos + x * sin, z);
        };
    }

    /**
     * A null mirror throws here, whereas Catnip returns the vector unchanged.
     */
    public static Vec3 mirror(Vec3 vec, Mirror mirror) {
        return switch (mirror) {
            case LEFT_RIGHT -> new Vec3(vec.x, vec.y, -vec.z);
            case FRONT_BACK -> new Vec3(-vec.x, vec.y, vec.z);
            default -> vec;
        };
    }

    public static Vec3 getCenterOf(Vec3i pos) {
        return new Vec3(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5);
    }

    public static Vec3 voxelSpace(double x, double y, double z) {
        return new Vec3(x / 16, y / 16, z / 16);
    }
}
