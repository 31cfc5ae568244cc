/*
 * Runs a mechanical bearing that assembles the blocks in front of it into a
 * FoldingLandingGearContraptionEntity and drives that entity's fold angle, limited to ±90 degrees.
 * While input rotation is present, the inherited bearing logic advances the angle. When the speed
 * reaches zero, tick eases the angle back to 0 by 3 degrees per tick, and the server then
 * disassembles the gear. applyRotation forwards every angle change to the custom entity.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.FoldingLandingGearBearingBlock;
import com.torsavik.aeroengineering.content.contraption.FoldingLandingGearContraptionEntity;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.bearing.BearingContraption;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import com.simibubi.create.foundation.advancement.AllAdvancements;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Follows Create's powered bearing run-and-return-to-zero behaviour while assembling a gear entity.
 */
public class FoldingLandingGearBearingBlockEntity extends MechanicalBearingBlockEntity {
    public static final float MAX_FOLD_ANGLE = 90F;
    private static final float AUTO_RETURN_SPEED = 3F;

    public FoldingLandingGearBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void requestAssembly() {
        // This sets the inherited flag that the bearing's own tick checks for pending assembly.
        assembleNextTick = true;
    }

    @Override
    public float calculateStressApplied() {
        // The stress cost is a fixed 4, whatever the speed.
        return 4F;
    }

    @Override
    public void onSpeedChanged(float previousSpeed) {
        super.onSpeedChanged(previousSpeed);
        // When a running gear stops, the queued assembly flag is cleared. The return-to-zero path
        // in tick then handles disassembly.
        if (running && getSpeed() == 0) {
            assembleNextTick = false;
        }
    }

    /**
     * Assembles a one-bearing contraption and replaces its holder entity with the custom gear entity.
     */
    @Override
    public void assemble() {
        // Aborts if the block at this position is no longer a folding gear bearing.
        if (!(level.getBlockState(worldPosition).getBlock() instanceof FoldingLandingGearBearingBlock)) {
            return;
        }

        Direction facing = getBlockState().getValue(FoldingLandingGearBearingBlock.FACING);
        Direction retractionDirection = FoldingLandingGearBearingBlock.normalizeRetractionDirection(
            facing,
            getBlockState().getValue(FoldingLandingGearBearingBlock.RETRACTION_DIRECTION)
        );
        BearingContraption contraption = new BearingContraption(false, facing);
        try {
            // A false result means there was nothing to assemble, so no exception is stored.
            if (!contraption.assemble(level, worldPosition)) {
                return;
            }
            lastException = null;
        } catch (AssemblyException exception) {
            // The failure is stored and synced so that clients can show the assembly error.
            lastException = exception;
            sendData();
            return;
        }

        contraption.removeBlocksFromWorld(level, BlockPos.ZERO);
        FoldingLandingGearContraptionEntity landingGear = FoldingLandingGearContraptionEntity.create(
            level,
            this,
            contraption,
            facing,
            retractionDirection
        );
        BlockPos anchor = worldPosition.relative(facing);
        // The gear entity is placed at the block directly in front of the bearing face.
        landingGear.setPos(anchor.getX(), anchor.getY(), anchor.getZ());
        level.addFreshEntity(landingGear);

        movedContraption = landingGear;
        AllSoundEvents.CONTRAPTION_ASSEMBLE.playOnServer(level, worldPosition);
        if (contraption.containsBlockBreakers()) {
            award(AllAdvancements.CONTRAPTION_ACTORS);
        }

        running = true;
        // Every fold starts at angle 0, the state in which tick would disassemble once speed is 0.
        angle = 0F;
        sendData();
        updateGeneratedRotation();
    }

    /**
     * Clamps the authoritative fold angle and automatically retracts when rotation stops.
     */
    @Override
    public void tick() {
        super.tick();
        if (!running) {
            return;
        }

        // The rotation is re-applied only when clamping actually changed the angle.
        float clamped = Mth.clamp(angle, -MAX_FOLD_ANGLE, MAX_FOLD_ANGLE);
        if (angle != clamped) {
            angle = clamped;
            applyRotation();
        }

        if (getSpeed() != 0) {
            return;
        }

        // Example: an angle of 10 goes to 7, 4, 1 and then 0 over four stopped ticks. Only the
        // server disassembles, and only at exactly 0.
        angle = Mth.approach(angle, 0F, AUTO_RETURN_SPEED);
        applyRotation();
        if (!level.isClientSide && angle == 0F) {
            disassemble();
        }
    }

    /**
     * Keeps interpolated client rendering inside the intended gear range.
     */
    @Override
    public float getInterpolatedAngle(float partialTicks) {
        return Mth.clamp(super.getInterpolatedAngle(partialTicks), -MAX_FOLD_ANGLE, MAX_FOLD_ANGLE);
    }

    public boolean isNearInitialAngle() {
        // True within 22.5 degrees of zero, in either direction.
        return Math.abs(angle) < (MAX_FOLD_ANGLE / 4F);
    }

    /**
     * Applies the current angle to the assembled custom entity instead of Create's generic rotation state.
     */
    @Override
    protected void applyRotation() {
        // Has no effect unless the moved contraption is the custom gear entity. The angle is
        // clamped again so that the entity never gets a value outside ±90.
        if (movedContraption instanceof FoldingLandingGearContraptionEntity landingGear) {
            landingGear.setFoldProgress(Mth.clamp(angle, -MAX_FOLD_ANGLE, MAX_FOLD_ANGLE));
        }
    }
}
