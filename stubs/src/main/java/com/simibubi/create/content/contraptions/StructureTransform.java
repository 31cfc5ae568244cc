// Stand-in for Create's StructureTransform: rotation (in 90 degree steps) and mirror of positions, states, facings and axes.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.contraption.transformable.TransformableBlock;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public class StructureTransform {
    private static final Vec3 CENTER = new Vec3(.5, .5, .5);
    public BlockPos offset;
    public int angle;
    public Axis rotationAxis;
    public Rotation rotation;
    public Mirror mirror;

    public StructureTransform(BlockPos offset, float xRotation, float yRotation, float zRotation) {
        this.offset = offset;
        if (xRotation != 0) {
            rotationAxis = Axis.X;
            angle = Math.round(xRotation / 90) * 90;
        }
        if (yRotation != 0) {
            rotationAxis = Axis.Y;
            angle = Math.round(yRotation / 90) * 90;
        }
        if (zRotation != 0) {
            rotationAxis = Axis.Z;
            angle = Math.round(zRotation / 90) * 90;
        }
        angle %= 360;
        if (angle < -90)
            angle += 360;
        rotation = angle == -90 || angle == 270 ? Rotation.CLOCKWISE_90 : angle == 90 ? Rotation.COUNTERCLOCKWISE_90
            : angle == 180 ? Rotation.CLOCKWISE_180 : Rotation.NONE;
        mirror = Mirror.NONE;
    }

    public Vec3 applyWithoutOffsetUncentered(Vec3 localVec) {
        Vec3 vec = localVec;
        if (mirror != null)
            vec = VecHelper.mirror(vec, mirror);
        if (rotationAxis != null)
            vec = VecHelper.rotate(vec, angle, rotationAxis);
        return vec;
    }

    public Vec3 applyWithoutOffset(Vec3 localVec) {
        return applyWithoutOffsetUncentered(localVec.subtract(CENTER)).add(CENTER);
    }

    public Vec3 unapplyWithoutOffset(Vec3 globalVec) {
        Vec3 vec = globalVec.subtract(CENTER);
        if (rotationAxis != null)
            vec = VecHelper.rotate(vec, -angle, rotationAxis);
        if (mirror != null)
            vec = VecHelper.mirror(vec, mirror);
        return vec.add(CENTER);
    }

    public Vec3 apply(Vec3 localVec) {
        return applyWithoutOffset(localVec).add(Vec3.atLowerCornerOf(offset));
    }

    public BlockPos applyWithoutOffset(BlockPos localPos) {
        return BlockPos.containing(applyWithoutOffset(VecHelper.getCenterOf(localPos)));
    }

    public BlockPos apply(BlockPos localPos) {
        return applyWithoutOffset(localPos).offset(offset);
    }

    /**
     * Does nothing here; Create passes transformable block entities this transform so they can
     * adjust their data.
     */
    public void apply(BlockEntity be) {
    }

    public BlockState apply(BlockState state) {
        if (state.getBlock() instanceof TransformableBlock transformable)
            return transformable.transform(state, this);
        if (mirror != null)
            state = state.mirror(mirror);
        if (rotationAxis == null)
            return state;
        if (rotationAxis == Axis.Y)
            return state.rotate(rotation);
        // Off the Y axis Create also fixes stairs, slabs, attach faces and similar blocks; this
        // stub turns only facing and axis properties.
        for (Property<?> property : state.getProperties())
            state = rotateProperty(state, property);
        return state;
    }

    @SuppressWarnings("unchecked")
    private BlockState rotateProperty(BlockState state, Property<?> property) {
        if (property instanceof DirectionProperty facing) {
            Direction rotated = rotateFacing(state.getValue(facing));
            return facing.getPossibleValues().contains(rotated) ? state.setValue(facing, rotated) : state;
        }
        if (property instanceof EnumProperty<?> e && e.getValueClass() == Axis.class) {
            EnumProperty<Axis> axisProperty = (EnumProperty<Axis>) e;
            Axis rotated = rotateAxis(state.getValue(axisProperty));
            return axisProperty.getPossibleValues().contains(rotated) ? state.setValue(axisProperty, rotated) : state;
        }
        return state;
    }

    public Direction rotateFacing(Direction facing) {
        if (rotationAxis != null)
            for (int i = 0; i < rotation.ordinal(); i++)
                facing = facing.getClockWise(rotationAxis);
        return facing;
    }

    public Direction mirrorFacing(Direction facing) {
        return mirror != null ? mirror.mirror(facing) : facing;
    }

    public Axis rotateAxis(Axis axis) {
        return rotateFacing(Direction.get(Direction.AxisDirection.POSITIVE, axis)).getAxis();
    }
}
