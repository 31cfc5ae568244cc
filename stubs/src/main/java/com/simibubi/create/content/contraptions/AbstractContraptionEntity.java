// Stand-in for Create's AbstractContraptionEntity: an entity carrying a contraption; disassembles it back into the level.
package com.simibubi.create.content.contraptions;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableInt;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.foundation.collision.Matrix3d;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;
    public final Map<Entity, MutableInt> collidingEntities = new IdentityHashMap<>();

    public AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<?> build(EntityType.Builder<?> builder) {
        return builder.sized(1, 1);
    }

    protected void setContraption(Contraption contraption) {
        this.contraption = contraption;
        if (contraption != null)
            contraption.onEntityCreated(this);
    }

    public Contraption getContraption() {
        return contraption;
    }

    public boolean isStalled() {
        // Read from the contraption; Create keeps the stalled flag in synched entity data, which
        // this stub never defines.
        return contraption != null && contraption.stalled;
    }

    public abstract Vec3 applyRotation(Vec3 localPos, float partialTicks);

    public abstract Vec3 reverseRotation(Vec3 localPos, float partialTicks);

    public abstract ContraptionRotationState getRotationState();

    protected abstract StructureTransform makeStructureTransform();

    protected abstract void tickContraption();

    public abstract void applyLocalTransforms(PoseStack matrixStack, float partialTicks);

    public Vec3 getAnchorVec() {
        return position();
    }

    public Vec3 toLocalVector(Vec3 globalVec, float partialTicks) {
        Vec3 center = VecHelper.getCenterOf(BlockPos.ZERO);
        return reverseRotation(globalVec.subtract(getAnchorVec()).subtract(center), partialTicks).add(center);
    }

    @Override
    public void tick() {
        // Create's tick also ages the collidingEntities counters; this stub's tick leaves that map
        // alone.
        if (contraption == null) {
            discard();
            return;
        }
        tickContraption();
        super.tick();
    }

    public void disassemble() {
        if (!isAlive() || contraption == null)
            return;
        StructureTransform transform = makeStructureTransform();
        List<Entity> passengers = List.copyOf(getPassengers());
        contraption.stop(level());
        contraption.addBlocksToWorld(level(), transform);
        contraption.addPassengersToWorld(level(), transform, passengers);
        discard();
        ejectPassengers();
        AllSoundEvents.CONTRAPTION_DISASSEMBLE.playOnServer(level(), blockPosition());
    }

    protected void readAdditional(CompoundTag compound, boolean spawnPacket) {
        if (compound.contains("Contraption"))
            setContraption(Contraption.fromNBT(level(), compound.getCompound("Contraption"), spawnPacket));
    }

    protected void writeAdditional(CompoundTag compound, HolderLookup.Provider registries, boolean spawnPacket) {
        if (contraption != null)
            compound.put("Contraption", contraption.writeNBT(registries, spawnPacket));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        readAdditional(compound, false);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        writeAdditional(compound, level().registryAccess(), false);
    }

    public static class ContraptionRotationState {
        float xRotation;
        float yRotation;
        float zRotation;

        public Matrix3d asMatrix() {
            Matrix3d matrix = new Matrix3d().asIdentity();
            if (xRotation != 0)
                matrix.multiply(new Matrix3d().asXRotation(AngleHelper.rad(-xRotation)));
            if (yRotation != 0)
                matrix.multiply(new Matrix3d().asYRotation(AngleHelper.rad(-yRotation)));
            if (zRotation != 0)
                matrix.multiply(new Matrix3d().asZRotation(AngleHelper.rad(-zRotation)));
            return matrix;
        }

        public boolean hasVerticalRotation() {
            return xRotation != 0 || zRotation != 0;
        }
    }
}
