// Stand-in for Create's MechanicalBearingBlockEntity: assembles on speed, turns its contraption, disassembles when stopped.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.IDisplayAssemblyExceptions;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalBearingBlockEntity extends GeneratingKineticBlockEntity implements IBearingBlockEntity, IDisplayAssemblyExceptions {
    protected ControlledContraptionEntity movedContraption;
    protected float angle;
    protected boolean running;
    protected boolean assembleNextTick;
    protected AssemblyException lastException;

    public MechanicalBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        setLazyTickRate(3);
    }

    @Override
    public boolean isWoodenTop() {
        return false;
    }

    @Override
    public void remove() {
        if (!level.isClientSide)
            disassemble();
        super.remove();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // The lastException field is not written to this tag, so an assembly error set in assemble
        // never reaches clients through sendData; Create writes it here so it can be displayed.
        tag.putBoolean("Running", running);
        tag.putFloat("Angle", angle);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        running = tag.getBoolean("Running");
        angle = tag.getFloat("Angle");
        super.read(tag, registries, clientPacket);
        if (clientPacket && !running)
            movedContraption = null;
    }

    @Override
    public float getInterpolatedAngle(float partialTicks) {
        if (movedContraption == null || movedContraption.isStalled() || !running)
            partialTicks = 0;
        return Mth.lerp(partialTicks, angle, angle + getAngularSpeed());
    }

    @Override
    public void onSpeedChanged(float previousSpeed) {
        super.onSpeedChanged(previousSpeed);
        assembleNextTick = true;
        if (movedContraption != null && Math.signum(previousSpeed) != Math.signum(getSpeed()) && previousSpeed != 0) {
            if (!movedContraption.isStalled()) {
                angle = Math.round(angle);
                applyRotation();
            }
            movedContraption.getContraption().stop(level);
        }
    }

    public float getAngularSpeed() {
        // Only the current speed is converted; on the client, Create's version also scales it by
        // the estimated server tick rate and adds part of the angle gap left by the last sync.
        return convertToAngular(getSpeed());
    }

    @Override
    public AssemblyException getLastAssemblyException() {
        return lastException;
    }

    public void assemble() {
        if (!(level.getBlockState(worldPosition).getBlock() instanceof BearingBlock))
            return;
        Direction direction = getBlockState().getValue(BearingBlock.FACING);
        BearingContraption contraption = new BearingContraption(false, direction);
        try {
            if (!contraption.assemble(level, worldPosition))
                return;
            lastException = null;
        } catch (AssemblyException e) {
            lastException = e;
            sendData();
            return;
        }
        contraption.removeBlocksFromWorld(level, BlockPos.ZERO);
        movedContraption = ControlledContraptionEntity.create(level, this, contraption);
        BlockPos anchor = worldPosition.relative(direction);
        movedContraption.setPos(anchor.getX(), anchor.getY(), anchor.getZ());
        movedContraption.setRotationAxis(direction.getAxis());
        level.addFreshEntity(movedContraption);
        AllSoundEvents.CONTRAPTION_ASSEMBLE.playOnServer(level, worldPosition);
        running = true;
        angle = 0;
        sendData();
        updateGeneratedRotation();
    }

    public void disassemble() {
        if (!running && movedContraption == null)
            return;
        angle = 0;
        if (movedContraption != null) {
            movedContraption.disassemble();
            AllSoundEvents.CONTRAPTION_DISASSEMBLE.playOnServer(level, worldPosition);
        }
        movedContraption = null;
        running = false;
        updateGeneratedRotation();
        assembleNextTick = false;
        sendData();
    }

    @Override
    public void tick() {
        super.tick();
        if (!level.isClientSide && assembleNextTick) {
            assembleNextTick = false;
            if (running) {
                // At zero speed, a contraption that still has blocks stays assembled here. Create
                // also disassembles in this branch, after stopping the contraption, when the
                // movement mode allows placing, which the default mode does.
                if (speed == 0 && (movedContraption == null || movedContraption.getContraption().getBlocks().isEmpty())) {
                    disassemble();
                    return;
                }
            } else {
                if (speed == 0)
                    return;
                assemble();
            }
        }
        if (!running)
            return;
        if (movedContraption == null || !movedContraption.isStalled())
            angle = (angle + getAngularSpeed()) % 360;
        applyRotation();
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        if (movedContraption != null && !level.isClientSide)
            sendData();
    }

    protected void applyRotation() {
        if (movedContraption == null)
            return;
        movedContraption.setAngle(angle);
        movedContraption.setRotationAxis(getBlockState().getValue(BearingBlock.FACING).getAxis());
    }

    @Override
    public void attach(ControlledContraptionEntity contraption) {
        BlockState state = getBlockState();
        if (!(contraption.getContraption() instanceof BearingContraption) || !state.hasProperty(BearingBlock.FACING))
            return;
        movedContraption = contraption;
        setChanged();
        BlockPos anchor = worldPosition.relative(state.getValue(BearingBlock.FACING));
        movedContraption.setPos(anchor.getX(), anchor.getY(), anchor.getZ());
        if (!level.isClientSide) {
            running = true;
            sendData();
        }
    }

    @Override
    public void onStall() {
        if (!level.isClientSide)
            sendData();
    }

    @Override
    public boolean isValid() {
        return !isRemoved();
    }

    @Override
    public boolean isAttachedTo(AbstractContraptionEntity contraption) {
        return movedContraption == contraption;
    }

    @Override
    public BlockPos getBlockPosition() {
        return worldPosition;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAngle(float forcedAngle) {
        angle = forcedAngle;
    }
}
