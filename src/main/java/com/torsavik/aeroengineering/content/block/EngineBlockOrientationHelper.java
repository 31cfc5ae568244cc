/*
 * Transforms a facing by a Create StructureTransform: the unit normal is mirrored first, then
 * rotated, then turned back into a Direction.
 */
package com.torsavik.aeroengineering.content.block;

import com.simibubi.create.content.contraptions.StructureTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

final class EngineBlockOrientationHelper {
    private EngineBlockOrientationHelper() {}

    static Direction transformFacing(Direction facing, StructureTransform transform) {
        Vec3 vec = Vec3.atLowerCornerOf(facing.getNormal());
        if (transform.mirror != null) {
            vec = VecHelper.mirror(vec, transform.mirror);
        }
        if (transform.rotationAxis != null) {
            vec = VecHelper.rotate(vec, transform.angle, transform.rotationAxis);
        }
        // getNearest snaps the rotated vector, which may carry floating-point error, to the
        // closest exact direction.
        return Direction.getNearest(vec.x, vec.y, vec.z);
    }
}
