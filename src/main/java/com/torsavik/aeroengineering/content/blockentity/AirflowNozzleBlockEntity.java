/*
 * Drives the airflow nozzle's exhaust animation. The server works out a target strength from the
 * afterburner directly behind the nozzle and the combustor strength reported by EngineStructure.
 * It stores that target and syncs it to clients with sendData. Each tick, both sides ease a
 * rendered value toward the target, and the renderer interpolates between the last two rendered
 * values. The static notify methods let a combustor or afterburner push a recalculation onto the
 * nozzle at the tail of the engine line.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.AirflowNozzleBlock;
import com.torsavik.aeroengineering.content.block.EngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.engine.EngineGoggleTooltips;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AirflowNozzleBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

	/**
	 * Fraction of the remaining gap closed each tick: easing from 0 toward 10 gives 2.2, then
	 * 3.916, then about 5.25.
	 */
	private static final float ANIMATION_SMOOTHING = 0.22F;
	/**
	 * Once the gap is within this distance, the rendered value jumps onto the target instead of
	 * approaching it forever.
	 */
	private static final float ANIMATION_SNAP_EPSILON = 0.01F;

	/**
	 * Target strength, computed only on the server, then saved and sent to clients in sync
	 * packets.
	 */
	private int animationStrength;
	/**
	 * Rendered value from the previous tick, kept so that frames between ticks can interpolate.
	 */
	private float prevRenderedStrength;
	private float renderedStrength;

	public AirflowNozzleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

	@Override
	public void initialize() {
		super.initialize();
		// Computing once here lets a loaded nozzle show the right strength without waiting for a
		// neighbour to notify it.
		updateAnimationStrength();
	}

	@Override
	public void tick() {
		super.tick();

		// Shifted before the level check so interpolation never spans more than one tick's change.
		prevRenderedStrength = renderedStrength;
		if (level == null) {
			return;
		}

		renderedStrength = smoothTowards(renderedStrength, animationStrength);
	}

	public void updateAnimationStrength() {
		// Clients never compute a target; they receive it through read.
		if (level == null || level.isClientSide) {
			return;
		}

		int strength = calculateAnimationStrength();
		// An unchanged value returns early, which avoids a needless save and network packet.
		if (animationStrength == strength) {
			return;
		}

		animationStrength = strength;
		setChanged();
		sendData();
	}

	public void setAnimationStrengthForPonder(int strength) {
		// Skips the world lookup so a scene can force any value: 20 becomes 15, and -3 becomes 0.
		animationStrength = Mth.clamp(strength, 0, 15);
		setChanged();
		sendData();
	}

	private int calculateAnimationStrength() {
		Direction facing = getBlockState().getValue(AirflowNozzleBlock.FACING);
		BlockPos afterburnerPos = worldPosition.relative(facing.getOpposite());
		BlockState afterburnerState = level.getBlockState(afterburnerPos);
		// The afterburner must sit directly behind the nozzle and face the same way; any other
		// neighbour yields 0.
		if (!afterburnerState.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get())
			|| afterburnerState.getValue(EngineAfterburnerBlock.FACING) != facing
			|| !(level.getBlockEntity(afterburnerPos) instanceof EngineAfterburnerBlockEntity afterburner)) {
			return 0;
		}

		// An active afterburner signal turns the nozzle animation off entirely.
		if (afterburner.isAfterburnerSignalActive()) {
			return 0;
		}

		return EngineStructure.getCombustorRedstoneStrengthFromTail(level, afterburnerPos, facing);
	}

	public static void notifyFromCombustor(Level level, BlockPos combustorPos, Direction front) {
		if (level == null || level.isClientSide) {
			return;
		}

		Direction tailFacing = front.getOpposite();
		// Expected layout along the tail direction: the combustor, one block, the afterburner,
		// then the nozzle. With a front of NORTH, the afterburner is 2 blocks south of the
		// combustor and the nozzle 3 blocks south.
		BlockPos afterburnerPos = combustorPos.relative(tailFacing, 2);
		BlockState afterburnerState = level.getBlockState(afterburnerPos);
		if (!afterburnerState.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get())
			|| afterburnerState.getValue(EngineAfterburnerBlock.FACING) != tailFacing) {
			return;
		}

		notifyFromAfterburner(level, afterburnerPos, tailFacing);
	}

	public static void notifyFromAfterburner(Level level, BlockPos afterburnerPos, Direction facing) {
		if (level == null || level.isClientSide) {
			return;
		}

		BlockPos nozzlePos = afterburnerPos.relative(facing);
		BlockState nozzleState = level.getBlockState(nozzlePos);
		// A nozzle that is missing or faces another way is ignored, so no update happens.
		if (nozzleState.is(ModBlocks.AIRFLOW_NOZZLE.get())
			&& nozzleState.getValue(AirflowNozzleBlock.FACING) == facing
			&& level.getBlockEntity(nozzlePos) instanceof AirflowNozzleBlockEntity nozzle) {
			nozzle.updateAnimationStrength();
		}
	}

	public float getRenderedAnimationStrength(float partialTicks) {
		// With a previous value of 2, a current value of 4 and partialTicks of 0.5, this returns
		// 3.
		return Mth.lerp(partialTicks, prevRenderedStrength, renderedStrength);
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		EngineGoggleTooltips.addFacing(tooltip, getBlockState().getValue(AirflowNozzleBlock.FACING));
		return true;
	}

	@Override
	protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(compound, registries, clientPacket);
		compound.putInt("AnimationStrength", animationStrength);
	}

	@Override
	protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		// Captured before reading so the new target can be compared with the old one.
		int oldStrength = animationStrength;
		super.read(compound, registries, clientPacket);
		animationStrength = compound.getInt("AnimationStrength");
		// When a client packet changes the target, the previous value is reset to the current
		// value so easing starts from what is on screen. A disk load instead sets both values
		// straight to the target, with no ramp-up.
		if (clientPacket && oldStrength != animationStrength) {
			prevRenderedStrength = renderedStrength;
		} else if (!clientPacket) {
			renderedStrength = animationStrength;
			prevRenderedStrength = animationStrength;
		}
	}

	private static float smoothTowards(float current, float target) {
		float delta = target - current;
		// From 9.995 toward 10, the gap of 0.005 snaps to exactly 10.
		if (Math.abs(delta) <= ANIMATION_SNAP_EPSILON) {
			return target;
		}
		return current + delta * ANIMATION_SMOOTHING;
	}
}
