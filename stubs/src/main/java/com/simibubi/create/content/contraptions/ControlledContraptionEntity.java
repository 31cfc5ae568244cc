// Stand-in for Create's ControlledContraptionEntity: a contraption turned by a controller block entity about one axis.
package com.simibubi.create.content.contraptions;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllEntityTypes;
import com.simibubi.create.content.contraptions.bearing.BearingContraption;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ControlledContraptionEntity extends AbstractContraptionEntity {
    protected BlockPos controllerPos;
    protected Axis rotationAxis;
    protected float prevAngle;
    protected float angle;

    public ControlledContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static ControlledContraptionEntity create(Level level, IControlContraption controller, Contraption contraption) {
        ControlledContraptionEntity entity = new ControlledContraptionEntity(AllEntityTypes.CONTROLLED_CONTRAPTION, level);
        entity.controllerPos = controller.getBlockPosition();
        entity.setContraption(contraption);
        return entity;
    }

    @Override
    protected void setContraption(Contraption contraption) {
        super.setContraption(contraption);
        if (contraption instanceof BearingContraption bearing)
            rotationAxis = bearing.getFacing().getAxis();
    }

    public void setRotationAxis(Axis rotationAxis) {
        this.rotationAxis = rotationAxis;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle(float partialTicks) {
        return partialTicks == 1.0F ? angle : AngleHelper.angleLerp(partialTicks, prevAngle, angle);
    }

    @Override
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        return VecHelper.rotate(localPos, getAngle(partialTicks), rotationAxis);
    }

    @Override
    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        return VecHelper.rotate(localPos, -getAngle(partialTicks), rotationAxis);
    }

    @Override
    public ContraptionRotationState getRotationState() {
        ContraptionRotationState state = new ContraptionRotationState();
        if (rotationAxis == Axis.X)
            state.xRotation = angle;
        if (rotationAxis == Axis.Y)
            state.yRotation = angle;
        if (rotationAxis == Axis.Z)
            state.zRotation = angle;
        return state;
    }

    @Override
    protected StructureTransform makeStructureTransform() {
        BlockPos offset = BlockPos.containing(getAnchorVec().add(.5, .5, .5));
        return new StructureTransform(offset, rotationAxis == Axis.X ? angle : 0, rotationAxis == Axis.Y ? angle : 0,
            rotationAxis == Axis.Z ? angle : 0);
    }

    @Override
    protected void tickContraption() {
        prevAngle = angle;
        // Create also ticks the contraption's actors here; this stub runs none.
        if (controllerPos == null || !level().isLoaded(controllerPos))
            return;
        if (!(level().getBlockEntity(controllerPos) instanceof IControlContraption controller)) {
            discard();
            return;
        }
        if (!controller.isAttachedTo(this))
            controller.attach(this);
    }

    @Override
    protected void readAdditional(CompoundTag compound, boolean spawnPacket) {
        super.readAdditional(compound, spawnPacket);
        if (compound.contains("Axis"))
            rotationAxis = Axis.values()[compound.getInt("Axis")];
        angle = compound.getFloat("Angle");
        controllerPos = NbtUtils.readBlockPos(compound, "Controller").orElse(null);
    }

    @Override
    protected void writeAdditional(CompoundTag compound, HolderLookup.Provider registries, boolean spawnPacket) {
        super.writeAdditional(compound, registries, spawnPacket);
        if (controllerPos != null)
            compound.put("Controller", NbtUtils.writeBlockPos(controllerPos));
        if (rotationAxis != null)
            compound.putInt("Axis", rotationAxis.ordinal());
        compound.putFloat("Angle", angle);
    }

    @Override
    public void applyLocalTransforms(PoseStack matrixStack, float partialTicks) {
        if (rotationAxis == null)
            return;
        matrixStack.translate(.5, .5, .5);
        matrixStack.mulPose(new Quaternionf().rotationAxis(AngleHelper.rad(getAngle(partialTicks)),
            Direction.get(Direction.AxisDirection.POSITIVE, rotationAxis).step()));
        matrixStack.translate(-.5, -.5, -.5);
    }
}
