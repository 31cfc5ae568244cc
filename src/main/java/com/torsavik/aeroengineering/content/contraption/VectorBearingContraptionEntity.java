/*
 * A controlled contraption entity whose rotation is three angles in degrees rather than one. The
 * angles are set from outside through setAngles and kept alongside their previous-tick values for
 * interpolation. The same X-then-Y-then-Z order drives point rotation, its inverse, the render
 * transform and the rotation state's matrix. makeStructureTransform picks two of the angles when
 * the structure is turned back into blocks. The angles are saved with the entity and restored with
 * no interpolation gap.
 */
package com.torsavik.aeroengineering.content.contraption;

import com.torsavik.aeroengineering.registry.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.IControlContraption;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.foundation.collision.Matrix3d;

import dev.engine_room.flywheel.lib.transform.TransformStack;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

// Turned about X, then Y, then Z by the vector bearing's three angles (degrees), like its rotateVector.
public class VectorBearingContraptionEntity extends ControlledContraptionEntity {
    /**
     * Current angles in degrees about each world axis; set by setAngles and saved as VectorXAngle,
     * VectorYAngle and VectorZAngle.
     */
    private float xAngle;
    private float yAngle;
    private float zAngle;
    /**
     * Angles at the start of the current tick, used as the lerp start for rendering and point
     * rotation.
     */
    private float prevXAngle;
    private float prevYAngle;
    private float prevZAngle;

    public VectorBearingContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static VectorBearingContraptionEntity create(Level level, IControlContraption controller,
                                                        Contraption contraption) {
        VectorBearingContraptionEntity entity = new VectorBearingContraptionEntity(
                ModEntities.VECTOR_BEARING_CONTRAPTION.get(),
                level
        );
        // Records the controlling bearing's position, which getControllerPos later returns.
        entity.controllerPos = controller.getBlockPosition();
        entity.setContraption(contraption);
        return entity;
    }

    public void setAngles(float xAngle, float yAngle, float zAngle) {
        this.xAngle = xAngle;
        this.yAngle = yAngle;
        this.zAngle = zAngle;
    }

    public float getXAngle() {
        return xAngle;
    }

    public float getYAngle() {
        return yAngle;
    }

    public float getZAngle() {
        return zAngle;
    }

    public BlockPos getControllerPos() {
        return controllerPos;
    }

    @Override
    protected void tickContraption() {
        // Saved before the parent tick, so the previous values hold the angles from before any
        // setAngles call made since the last tick.
        prevXAngle = xAngle;
        prevYAngle = yAngle;
        prevZAngle = zAngle;
        super.tickContraption();
    }

    @Override
    protected void readAdditional(CompoundTag compound, boolean spawnPacket) {
        super.readAdditional(compound, spawnPacket);
        // The previous values are set equal to the loaded ones, so a freshly loaded or spawned
        // entity does not swing in from zero.
        xAngle = prevXAngle = compound.getFloat("VectorXAngle");
        yAngle = prevYAngle = compound.getFloat("VectorYAngle");
        zAngle = prevZAngle = compound.getFloat("VectorZAngle");
    }

    @Override
    protected void writeAdditional(CompoundTag compound, HolderLookup.Provider registries, boolean spawnPacket) {
        super.writeAdditional(compound, registries, spawnPacket);
        compound.putFloat("VectorXAngle", xAngle);
        compound.putFloat("VectorYAngle", yAngle);
        compound.putFloat("VectorZAngle", zAngle);
    }

    @Override
    public ContraptionRotationState getRotationState() {
        return new ThreeAxisRotationState(xAngle, yAngle, zAngle);
    }

    @Override
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        // Each angle is lerped by partialTicks: with partialTicks 0.5, prevXAngle 10 and xAngle
        // 20, the X turn is 15 degrees.
        localPos = VecHelper.rotate(localPos, Mth.lerp(partialTicks, prevXAngle, xAngle), Direction.Axis.X);
        localPos = VecHelper.rotate(localPos, Mth.lerp(partialTicks, prevYAngle, yAngle), Direction.Axis.Y);
        return VecHelper.rotate(localPos, Mth.lerp(partialTicks, prevZAngle, zAngle), Direction.Axis.Z);
    }

    @Override
    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        // Undoes applyRotation by negating each angle and running the axes in reverse order, Z
        // then Y then X, so applying and then reversing returns the original point.
        localPos = VecHelper.rotate(localPos, -Mth.lerp(partialTicks, prevZAngle, zAngle), Direction.Axis.Z);
        localPos = VecHelper.rotate(localPos, -Mth.lerp(partialTicks, prevYAngle, yAngle), Direction.Axis.Y);
        return VecHelper.rotate(localPos, -Mth.lerp(partialTicks, prevXAngle, xAngle), Direction.Axis.X);
    }

    // The bearing tilts about the two axes across its facing, so at most two of the angles are set.
    @Override
    protected StructureTransform makeStructureTransform() {
        // The rotation origin is the block containing the anchor's centre.
        BlockPos offset = BlockPos.containing(getAnchorVec().add(0.5, 0.5, 0.5));
        if (xAngle == 0) {
            // With no X tilt the Y and Z angles are used; for example, yAngle 90 with zAngle 0
            // gives a pure 90-degree turn about Y.
            return new CompoundStructureTransform(offset, Direction.Axis.Y, yAngle, Direction.Axis.Z, zAngle);
        }
        if (zAngle == 0) {
            return new CompoundStructureTransform(offset, Direction.Axis.X, xAngle, Direction.Axis.Y, yAngle);
        }
        // When both the X and Z angles are nonzero, yAngle is left out of the placed structure.
        return new CompoundStructureTransform(offset, Direction.Axis.X, xAngle, Direction.Axis.Z, zAngle);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void applyLocalTransforms(PoseStack matrixStack, float partialTicks) {
        // Pose stack calls act on vertices in reverse order, so rotating Z, then Y, then X here
        // turns the model about X first, matching applyRotation.
        TransformStack.of(matrixStack)
                .nudge(getId())
                .center()
                .rotateDegrees(Mth.lerp(partialTicks, prevZAngle, zAngle), Direction.Axis.Z)
                .rotateDegrees(Mth.lerp(partialTicks, prevYAngle, yAngle), Direction.Axis.Y)
                .rotateDegrees(Mth.lerp(partialTicks, prevXAngle, xAngle), Direction.Axis.X)
                .uncenter();
    }

    private static Matrix3d axisRotation(Direction.Axis axis, float angle) {
        // Negates the angle and converts degrees to radians before building the single-axis
        // matrix.
        float radians = AngleHelper.rad(-angle);
        return switch (axis) {
            case X -> new Matrix3d().asXRotation(radians);
            case Y -> new Matrix3d().asYRotation(radians);
            case Z -> new Matrix3d().asZRotation(radians);
        };
    }

    private static class ThreeAxisRotationState extends ContraptionRotationState {
        private final float xAngle;
        private final float yAngle;
        private final float zAngle;

        private ThreeAxisRotationState(float xAngle, float yAngle, float zAngle) {
            this.xAngle = xAngle;
            this.yAngle = yAngle;
            this.zAngle = zAngle;
        }

        @Override
        public Matrix3d asMatrix() {
            // Multiplies the X, Y and Z single-axis matrices in that order, starting from the
            // identity.
            return new Matrix3d()
                    .asIdentity()
                    .multiply(axisRotation(Direction.Axis.X, xAngle))
                    .multiply(axisRotation(Direction.Axis.Y, yAngle))
                    .multiply(axisRotation(Direction.Axis.Z, zAngle));
        }

        @Override
        public boolean hasVerticalRotation() {
            // Any X or Z angle tilts the structure, while a turn about Y alone counts as not
            // vertical.
            return xAngle != 0 || zAngle != 0;
        }
    }
}
