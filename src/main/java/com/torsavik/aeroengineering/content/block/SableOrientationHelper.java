/*
 * Re-expresses a block facing when Sable moves a block between levels. The facing becomes a unit
 * vector, is rotated out of the origin sub-level's pose into world axes, then into the target
 * sub-level's local axes, and is finally snapped back to a Direction.
 */
package com.torsavik.aeroengineering.content.block;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

final class SableOrientationHelper {
    private SableOrientationHelper() {
    }

    static Direction transformFacing(ServerLevel originLevel, BlockPos oldPos, ServerLevel resultingLevel,
                                     BlockPos newPos, Direction facing) {
        Vector3d direction = new Vector3d(facing.getStepX(), facing.getStepY(), facing.getStepZ());

        SubLevel originSubLevel = Sable.HELPER.getContaining(originLevel, oldPos);
        // A null result means the position is not inside a sub-level, so that rotation is skipped
        // and the vector stays in world axes.
        if (originSubLevel != null) {
            originSubLevel.logicalPose().transformNormal(direction);
        }

        SubLevel targetSubLevel = Sable.HELPER.getContaining(resultingLevel, newPos);
        if (targetSubLevel != null) {
            targetSubLevel.logicalPose().transformNormalInverse(direction);
        }

        // Snaps to the closest axis direction, so a vector tilted 30 degrees away from UP still
        // returns UP.
        return Direction.getNearest(direction.x, direction.y, direction.z);
    }
}
