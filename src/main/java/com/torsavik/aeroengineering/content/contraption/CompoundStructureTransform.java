/*
 * Combines two single-axis rotations into one structure transform. Vectors, block states and block
 * entities go through the first rotation and then the second. Unapplying runs the inverses in
 * reverse order. The offset is passed to the superclass, but the vector methods overridden here
 * never add it.
 */
package com.torsavik.aeroengineering.content.contraption;

import com.simibubi.create.content.contraptions.StructureTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CompoundStructureTransform extends StructureTransform {
    private final StructureTransform firstRotation;
    private final StructureTransform secondRotation;

    public CompoundStructureTransform(BlockPos offset, Direction.Axis firstAxis, float firstAngle, Direction.Axis secondAxis, float secondAngle) {
        // The superclass gets zero angles. The real angles live in the two rotation fields built
        // below.
        super(offset, 0, 0, 0);
        this.firstRotation = singleAxisTransform(firstAxis, firstAngle);
        this.secondRotation = singleAxisTransform(secondAxis, secondAngle);
        // The inherited rotation fields copy only the second rotation, so code that reads them
        // directly ignores the first.
        this.rotationAxis = secondRotation.rotationAxis;
        this.angle = secondRotation.angle;
        this.rotation = secondRotation.rotation;
        this.mirror = Mirror.NONE;
    }

    /**
     * Builds a zero-offset transform that turns about the given axis only. The switch covers all
     * three axes.
     */
    private static StructureTransform singleAxisTransform(Direction.Axis axis, float angle) {
        return switch (axis) {
            case X -> new StructureTransform(BlockPos.ZERO, angle, 0, 0);
            case Y -> new StructureTransform(BlockPos.ZERO, 0, angle, 0);
            case Z -> new StructureTransform(BlockPos.ZERO, 0, 0, angle);
        };
    }

    @Override
    public Vec3 applyWithoutOffsetUncentered(Vec3 localVec) {
        return secondRotation.applyWithoutOffsetUncentered(firstRotation.applyWithoutOffsetUncentered(localVec));
    }

    @Override
    public Vec3 applyWithoutOffset(Vec3 localVec) {
        return secondRotation.applyWithoutOffset(firstRotation.applyWithoutOffset(localVec));
    }

    @Override
    public Vec3 unapplyWithoutOffset(Vec3 globalVec) {
        // Undoes the second rotation before the first, because rotations about different axes
        // don't commute.
        return firstRotation.unapplyWithoutOffset(secondRotation.unapplyWithoutOffset(globalVec));
    }

    public BlockPos applyWithoutOffset(BlockPos localPos) {
        // Rotating the block's center rather than its corner keeps the result inside a block.
        // BlockPos.containing then floors it back to a block position.
        return BlockPos.containing(applyWithoutOffset(VecHelper.getCenterOf(localPos)));
    }

    public BlockPos unapplyWithoutOffset(BlockPos globalPos) {
        return BlockPos.containing(unapplyWithoutOffset(VecHelper.getCenterOf(globalPos)));
    }

    @Override
    public BlockState apply(BlockState state) {
        return secondRotation.apply(firstRotation.apply(state));
    }

    @Override
    public void apply(BlockEntity blockEntity) {
        // Both rotations change the same entity in turn.
        firstRotation.apply(blockEntity);
        secondRotation.apply(blockEntity);
    }

    public Direction rotateFacing(Direction facing) {
        Vec3 rotated = applyWithoutOffsetUncentered(Vec3.atLowerCornerOf(facing.getNormal()));
        // getNearest snaps small floating-point error in the rotated normal to the closest
        // direction.
        return Direction.getNearest(rotated.x, rotated.y, rotated.z);
    }

    public Direction.Axis rotateAxis(Direction.Axis axis) {
        // Rotates the positive direction of the axis and keeps only its axis, so the sign is
        // dropped.
        return rotateFacing(Direction.get(Direction.AxisDirection.POSITIVE, axis)).getAxis();
    }

    public Direction mirrorFacing(Direction facing) {
        // The mirror is always NONE, so the facing is returned unchanged.
        return facing;
    }
}
