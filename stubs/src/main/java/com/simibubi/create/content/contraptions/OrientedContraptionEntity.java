// Stand-in for Create's OrientedContraptionEntity: a contraption turned by yaw and pitch, e.g. riding another entity.
package com.simibubi.create.content.contraptions;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllEntityTypes;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class OrientedContraptionEntity extends AbstractContraptionEntity {
    protected Direction initialOrientation = Direction.SOUTH;
    public float prevYaw;
    public float yaw;
    public float targetYaw;
    public float prevPitch;
    public float pitch;

    public OrientedContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static OrientedContraptionEntity create(Level level, Contraption contraption, Direction initialOrientation) {
        OrientedContraptionEntity entity = new OrientedContraptionEntity(AllEntityTypes.ORIENTED_CONTRAPTION, level);
        entity.setContraption(contraption);
        entity.initialOrientation = initialOrientation;
        entity.targetYaw = entity.yaw = entity.prevYaw = entity.getInitialYaw();
        return entity;
    }

    public float getInitialYaw() {
        return initialOrientation.toYRot();
    }

    public float getViewYRot(float partialTicks) {
        return -(partialTicks == 1.0F ? yaw : AngleHelper.angleLerp(partialTicks, prevYaw, yaw));
    }

    public float getViewXRot(float partialTicks) {
        return partialTicks == 1.0F ? pitch : AngleHelper.angleLerp(partialTicks, prevPitch, pitch);
    }

    @Override
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        localPos = VecHelper.rotate(localPos, getInitialYaw(), Axis.Y);
        localPos = VecHelper.rotate(localPos, getViewXRot(partialTicks), Axis.Z);
        return VecHelper.rotate(localPos, getViewYRot(partialTicks), Axis.Y);
    }

    @Override
    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        localPos = VecHelper.rotate(localPos, -getViewYRot(partialTicks), Axis.Y);
        localPos = VecHelper.rotate(localPos, -getViewXRot(partialTicks), Axis.Z);
        return VecHelper.rotate(localPos, -getInitialYaw(), Axis.Y);
    }

    @Override
    public ContraptionRotationState getRotationState() {
        ContraptionRotationState state = new ContraptionRotationState();
        state.zRotation = pitch;
        state.yRotation = -yaw + getInitialYaw();
        return state;
    }

    @Override
    public Vec3 getAnchorVec() {
        return new Vec3(getX() - .5, getY(), getZ() - .5);
    }

    @Override
    protected StructureTransform makeStructureTransform() {
        BlockPos offset = BlockPos.containing(getAnchorVec().add(.5, .5, .5));
        return new StructureTransform(offset, 0, -yaw + getInitialYaw(), 0);
    }

    @Override
    protected void tickContraption() {
        // Create also ticks actors and follows a ridden entity here; this stub only copies
        // targetYaw into yaw.
        prevYaw = yaw;
        prevPitch = pitch;
        yaw = targetYaw;
    }

    @Override
    protected void readAdditional(CompoundTag compound, boolean spawnPacket) {
        super.readAdditional(compound, spawnPacket);
        initialOrientation = Direction.from3DDataValue(compound.getInt("InitialOrientation"));
        targetYaw = yaw = prevYaw = compound.getFloat("Yaw");
        pitch = prevPitch = compound.getFloat("Pitch");
    }

    @Override
    protected void writeAdditional(CompoundTag compound, HolderLookup.Provider registries, boolean spawnPacket) {
        super.writeAdditional(compound, registries, spawnPacket);
        compound.putInt("InitialOrientation", initialOrientation.get3DDataValue());
        compound.putFloat("Yaw", yaw);
        compound.putFloat("Pitch", pitch);
    }

    @Override
    public void applyLocalTransforms(PoseStack matrixStack, float partialTicks) {
        matrixStack.translate(.5, 0, .5);
        matrixStack.mulPose(new Quaternionf().rotationY(AngleHelper.rad(getViewYRot(partialTicks)))
            .rotateZ(AngleHelper.rad(getViewXRot(partialTicks)))
            .rotateY(AngleHelper.rad(getInitialYaw())));
        matrixStack.translate(-.5, 0, -.5);
    }
}
