/*
 * When the engine's start mode is active, this bearing assembles its attached blocks into a
 * contraption entity and tilts it on up to two axes toward a target set by four control
 * directions. Each direction reads redstone from the neighbour on that side and from a Create
 * redstone-link frequency held in two item slots, and the stronger signal wins. The server eases
 * the three axis angles toward the target each tick and pushes them to the contraption. It sends
 * state to clients only when thresholds, the control state or a fallback interval call for it. A
 * separate receive-only link listens on an afterburner frequency that is copied to and from the
 * block the bearing faces. Assembly captures nozzle and afterburner state, which is cleared on
 * disassembly, on a sub-level reset, or when the contraption stays missing.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.VectorBearingBlock;
import com.torsavik.aeroengineering.content.contraption.VectorBearingContraption;
import com.torsavik.aeroengineering.content.contraption.VectorBearingContraptionEntity;
import com.torsavik.aeroengineering.content.engine.EngineGoggleTooltips;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.IDisplayAssemblyExceptions;
import com.simibubi.create.content.contraptions.bearing.BearingContraption;
import com.simibubi.create.content.contraptions.bearing.IBearingBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

public class VectorBearingBlockEntity extends KineticBlockEntity
		implements IBearingBlockEntity, IDisplayAssemblyExceptions, IEngineMonitorable {

	private static final int DEFAULT_MAX_ANGLE = 90;
	/**
	 * Upper bound for both the scroll behaviour and setMaxAngle.
	 */
	private static final int MAX_ALLOWED_ANGLE = 90;
	/**
	 * Degrees each axis angle moves per tick toward its target. From 0 to a 90 target takes 23
	 * ticks: 22 steps reach 88, and the 23rd clamps to 90.
	 */
	private static final float SPRING_SPEED = 4.0F;
	/**
	 * Direction index d owns slots 2d and 2d+1, which together form its link frequency pair.
	 */
	private static final int FREQUENCY_SLOTS_PER_DIRECTION = 2;
	private static final int CONTROL_DIRECTION_COUNT = 4;
	/**
	 * Indexed by the ordinal of the facing axis (X, Y, Z). Entries 0 and 1 are opposite sides on
	 * one perpendicular axis, and entries 2 and 3 are opposite sides on the other. calculateTarget
	 * subtracts entry 0 from 1 and entry 2 from 3.
	 */
	private static final Direction[][] CONTROL_DIRECTIONS_BY_AXIS = {
			{ Direction.SOUTH, Direction.NORTH, Direction.UP, Direction.DOWN },
			{ Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH },
			{ Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN }
	};
	private static final int FREQUENCY_SLOTS = FREQUENCY_SLOTS_PER_DIRECTION * CONTROL_DIRECTION_COUNT;
	/**
	 * An angle change at least this large since the last send forces a sync. Smaller drift waits
	 * for the fallback interval.
	 */
	private static final float ANGLE_SYNC_THRESHOLD = 12.0F;
	private static final float MAGNITUDE_SYNC_THRESHOLD = 12.0F;
	/**
	 * Also the lazy tick rate, and the number of ticks a running bearing tolerates without a
	 * contraption before resetting.
	 */
	private static final int FALLBACK_SYNC_INTERVAL = 20;
	/**
	 * The eight neighbours in the plane perpendicular to the facing axis. setRingPosition turns
	 * each pair into coordinates.
	 */
	private static final int[][] RING_OFFSETS = {
			{ 1, 0 },
			{ -1, 0 },
			{ 0, 1 },
			{ 0, -1 },
			{ 1, 1 },
			{ -1, 1 },
			{ 1, -1 },
			{ -1, -1 },
	};

	private ScrollValueBehaviour maxAngle;
	/**
	 * Null while unassembled, and also on the server right after a load until tick finds and
	 * reattaches the saved entity.
	 */
	private VectorBearingContraptionEntity movedContraption;
	private final ItemStackHandler frequencyItems = new ItemStackHandler(FREQUENCY_SLOTS);
	private final DirectionalLink[] links = new DirectionalLink[CONTROL_DIRECTION_COUNT];
	/**
	 * Last strength received per control direction. It is saved and sent to clients so they can
	 * compute the same target.
	 */
	private final int[] linkedSignals = new int[CONTROL_DIRECTION_COUNT];
	/**
	 * Reused by getPowerFromSide so side queries do not allocate a new position each time.
	 */
	private final BlockPos.MutableBlockPos signalPos = new BlockPos.MutableBlockPos();
	private final ItemStackHandler afterburnerFrequencyItems = new ItemStackHandler(2);
	private final AfterburnerLink afterburnerLink = new AfterburnerLink();

	/**
	 * Current tilt in degrees about each world axis. The target fields hold what calculateTarget
	 * last produced.
	 */
	private float xAngle;
	private float yAngle;
	private float zAngle;
	private float targetXAngle;
	private float targetYAngle;
	private float targetZAngle;
	/**
	 * prevMagnitude and magnitude are the length of the angle vector at the start and end of a
	 * tick, and are used for render interpolation.
	 */
	private float prevMagnitude;
	private float magnitude;
	private int attachedAfterburnerSignal;
	private boolean running;
	private boolean assembleNextTick;
	/**
	 * These flags keep the links from being added to the network twice or removed when they are
	 * absent.
	 */
	private boolean linksRegistered;
	private boolean afterburnerLinkRegistered;
	private boolean attachedAfterburnerPresent;
	private boolean attachedNozzleComplete;
	private int attachedNozzleRingDistance;
	/**
	 * Earliest game time at which an unforced syncToClient may send again.
	 */
	private long nextClientSyncTime = Long.MIN_VALUE;
	/**
	 * Long.MIN_VALUE means no afterburner-area refresh is pending.
	 */
	private long pendingAfterburnerRefreshTime = Long.MIN_VALUE;
	/**
	 * NaN makes the first shouldSyncNow call return true, because the threshold comparisons cannot
	 * pass before anything is sent.
	 */
	private float lastSentXAngle = Float.NaN;
	private float lastSentYAngle = Float.NaN;
	private float lastSentZAngle = Float.NaN;
	private float lastSentMagnitude = Float.NaN;
	private boolean lastSentRunning;
	private BlockPos lastSentContraptionPos;
	private int lastSentControlState = Integer.MIN_VALUE;
	private long lastStateSyncTime = Long.MIN_VALUE;
	/**
	 * Bumped whenever the angles or the running state change, so other code can detect a new
	 * thrust direction by comparing values.
	 */
	private long thrustDirectionRevision;
	private int missingContraptionTicks;
	private AssemblyException lastException;

	public VectorBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		// lazyTick then runs every 20 ticks and acts as the fallback sync path.
		setLazyTickRate(FALLBACK_SYNC_INTERVAL);
		// One link object per control direction, created once. Network registration waits until a
		// level is available.
		for (int i = 0; i < links.length; i++) {
			links[i] = new DirectionalLink(i);
		}
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		maxAngle = new ScrollValueBehaviour(Component.translatable("scroll.aeroengineering.vector_bearing.max_angle"),
				this, getMovementModeSlot())
				.between(0, MAX_ALLOWED_ANGLE)
				.withFormatter(value -> value + " deg");
		// Set after the behaviour is built, so a fresh bearing starts at the default maximum
		// angle.
		maxAngle.value = DEFAULT_MAX_ANGLE;
		behaviours.add(maxAngle);
	}

	/**
	 * Repeated requests are ignored. The immediate sync matters because the pending flag is part
	 * of the control-state hash sent to clients.
	 */
	public void requestAssembly() {
		if (assembleNextTick) {
			return;
		}

		assembleNextTick = true;
		syncStateNow();
	}

	@Override
	public void initialize() {
		// Links can only register once the level is known. The bearing then pushes its afterburner
		// frequency to the block in front and looks for a contraption entity saved with the world.
		super.initialize();
		registerLinks();
		registerAfterburnerLink();
		syncAdjacentAfterburnerFrequency();
		tryReattachContraption();
	}

	@Override
	public void invalidate() {
		// Both links are unregistered before the superclass invalidates, so the network drops this
		// entity's listeners.
		unregisterAfterburnerLink();
		unregisterLinks();
		super.invalidate();
	}

	@Override
	public void remove() {
		super.remove();
	}

	@Override
	protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		compound.putBoolean("Running", running);
		compound.putFloat("XAxisAngle", xAngle);
		compound.putFloat("YAxisAngle", yAngle);
		compound.putFloat("ZAxisAngle", zAngle);
		compound.putFloat("Magnitude", magnitude);
		compound.putBoolean("AttachedAfterburnerPresent", attachedAfterburnerPresent);
		compound.putBoolean("AttachedNozzleComplete", attachedNozzleComplete);
		compound.putInt("AttachedNozzleRingDistance", attachedNozzleRingDistance);
		compound.putInt("AttachedAfterburnerSignal", attachedAfterburnerSignal);
		FrequencyStackSerialization.write(compound, registries, "Frequencies", frequencyItems);
		FrequencyStackSerialization.write(compound, registries, "AfterburnerFrequencies", afterburnerFrequencyItems);
		for (int i = 0; i < linkedSignals.length; i++) {
			compound.putInt("LinkedSignal" + i, linkedSignals[i]);
		}
		AssemblyException.write(compound, registries, lastException);
		super.write(compound, registries, clientPacket);
	}

	@Override
	public void writeSafe(CompoundTag compound, HolderLookup.Provider registries) {
		super.writeSafe(compound, registries);
		FrequencyStackSerialization.write(compound, registries, "Frequencies", frequencyItems);
		FrequencyStackSerialization.write(compound, registries, "AfterburnerFrequencies", afterburnerFrequencyItems);
	}

	@Override
	protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		boolean wasRunning = running;
		float oldXAngle = xAngle;
		float oldYAngle = yAngle;
		float oldZAngle = zAngle;
		boolean wasRegistered = linksRegistered;
		boolean wasAfterburnerRegistered = afterburnerLinkRegistered;
		if (wasRegistered) {
			unregisterLinks();
		}
		if (wasAfterburnerRegistered) {
			unregisterAfterburnerLink();
		}

		float magnitudeBefore = magnitude;
		running = compound.getBoolean("Running");
		xAngle = compound.getFloat("XAxisAngle");
		yAngle = compound.getFloat("YAxisAngle");
		zAngle = compound.getFloat("ZAxisAngle");
		magnitude = compound.getFloat("Magnitude");
		attachedAfterburnerPresent = compound.getBoolean("AttachedAfterburnerPresent");
		attachedNozzleComplete = compound.getBoolean("AttachedNozzleComplete");
		attachedNozzleRingDistance = compound.getInt("AttachedNozzleRingDistance");
		attachedAfterburnerSignal = compound.getInt("AttachedAfterburnerSignal");
		FrequencyStackSerialization.read(compound, registries, "Frequencies", frequencyItems);
		FrequencyStackSerialization.read(compound, registries, "AfterburnerFrequencies", afterburnerFrequencyItems);
		for (int i = 0; i < linkedSignals.length; i++) {
			linkedSignals[i] = compound.getInt("LinkedSignal" + i);
		}
		lastException = AssemblyException.read(compound, registries);
		super.read(compound, registries, clientPacket);
		// Re-registers under the newly read frequencies. On the client both calls return at once.
		registerLinks();
		registerAfterburnerLink();
		// On the server the stale entity reference is dropped, so tick's reattach search binds to
		// the entity that actually exists.
		if (!clientPacket) {
			movedContraption = null;
			missingContraptionTicks = 0;
			syncAdjacentAfterburnerFrequency();
		}
		// Keeps the pre-packet magnitude as the previous value, so the renderer interpolates from
		// the old tilt instead of jumping.
		if (clientPacket && running) {
			prevMagnitude = magnitudeBefore;
		}
		if (clientPacket && !running) {
			movedContraption = null;
		}
		if (clientPacket) {
			applyRotation();
		}
		// The client bumps its own revision counter to mirror the server whenever a packet changes
		// the direction or running state.
		if (clientPacket
				&& (wasRunning != running || oldXAngle != xAngle || oldYAngle != yAngle || oldZAngle != zAngle)) {
			thrustDirectionRevision++;
		}
		if (clientPacket && wasRunning != running && level != null) {
			EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
		}
	}

	@Override
	public void tick() {
		super.tick();

		// Taken before any update, so getInterpolatedAngle blends from this tick's starting
		// magnitude.
		prevMagnitude = magnitude;
		if (!level.isClientSide && movedContraption == null) {
			tryReattachContraption();
		}
		// Grace period: a running bearing whose contraption stays missing for 21 consecutive ticks
		// is reset to idle.
		if (!level.isClientSide && running && movedContraption == null) {
			missingContraptionTicks++;
			if (missingContraptionTicks > FALLBACK_SYNC_INTERVAL) {
				resetMissingContraptionState();
			}
		}
		if (!level.isClientSide && movedContraption != null) {
			missingContraptionTicks = 0;
		}
		// Fires the refresh scheduled by resetAfterSubLevelMove once its delay has passed.
		if (!level.isClientSide && pendingAfterburnerRefreshTime != Long.MIN_VALUE
				&& level.getGameTime() >= pendingAfterburnerRefreshTime) {
			pendingAfterburnerRefreshTime = Long.MIN_VALUE;
			refreshAfterburnerArea();
		}

		boolean startModeActive = isEngineStartModeActive();
		// Any control signal while start mode is active queues an automatic assembly.
		if (!level.isClientSide && !running && !assembleNextTick && startModeActive && hasAnyControlSignal()) {
			assembleNextTick = true;
		}
		if (!level.isClientSide && assembleNextTick) {
			// The flag is cleared even when assembly conditions fail, so a request never carries
			// over to a later tick.
			assembleNextTick = false;
			if (!running && startModeActive) {
				assemble();
			}
		}

		if (!running) {
			return;
		}

		// While the contraption is stalled the angles stay frozen. This block runs on both sides,
		// and clients use the synced link strengths.
		if (movedContraption == null || !movedContraption.isStalled()) {
			float oldXAngle = xAngle;
			float oldYAngle = yAngle;
			float oldZAngle = zAngle;
			calculateTarget();
			xAngle = approach(xAngle, targetXAngle, SPRING_SPEED);
			yAngle = approach(yAngle, targetYAngle, SPRING_SPEED);
			zAngle = approach(zAngle, targetZAngle, SPRING_SPEED);
			magnitude = getMagnitude(xAngle, yAngle, zAngle);
			if (oldXAngle != xAngle || oldYAngle != yAngle || oldZAngle != zAngle) {
				thrustDirectionRevision++;
			}
		}

		// Runs even while stalled, so the entity keeps showing the held pose.
		applyRotation();
		if (!level.isClientSide && shouldSyncNow()) {
			syncStateNow();
		}
	}

	/**
	 * The rotation axis for each pair is the facing turned a quarter turn about that pair's axis,
	 * which is perpendicular to both; its sign sets the angle's sign. Example, facing on X: north
	 * 15 with south 0 gives first = 1. Up 15 with down 0 gives second = 0 - 1 = -1. The length is
	 * about 1.414, so each becomes about ±0.707, and with a 90 maximum the targets are about ±63.6
	 * degrees.
	 */
	private void calculateTarget() {
		Direction facing = getBlockState().getValue(VectorBearingBlock.FACING);
		Direction[] controlDirections = getControlDirections();

		float first = getDirectionalStrength(1, controlDirections[1])
				- getDirectionalStrength(0, controlDirections[0]);
		float second = getDirectionalStrength(3, controlDirections[3])
				- getDirectionalStrength(2, controlDirections[2]);
		float length = Mth.sqrt(first * first + second * second);

		// Scaling happens only above length 1. Full diagonal input is capped at full scale, while
		// partial input keeps its magnitude; for example, strengths 0.5 and 0 stay 0.5.
		if (length > 1.0F) {
			first /= length;
			second /= length;
		}

		float angleScale = getMaxAngle();
		float x = 0.0F;
		float y = 0.0F;
		float z = 0.0F;

		Direction firstRotation = facing.getCounterClockWise(controlDirections[0].getAxis());
		Direction secondRotation = facing.getCounterClockWise(controlDirections[2].getAxis());
		float firstAngle = first * angleScale;
		float secondAngle = second * angleScale;

		switch (firstRotation.getAxis()) {
		case X -> x += withAxisSign(firstRotation, firstAngle);
		case Y -> y += withAxisSign(firstRotation, firstAngle);
		case Z -> z += withAxisSign(firstRotation, firstAngle);
		}

		switch (secondRotation.getAxis()) {
		case X -> x += withAxisSign(secondRotation, secondAngle);
		case Y -> y += withAxisSign(secondRotation, secondAngle);
		case Z -> z += withAxisSign(secondRotation, secondAngle);
		}

		targetXAngle = x;
		targetYAngle = y;
		targetZAngle = z;
	}

	private float getDirectionalStrength(int directionIndex, Direction direction) {
		// The stronger of the side redstone and the link wins, then it is mapped to 0..1. For
		// example, 15 gives 1.0 and 7 gives about 0.467.
		int power = Math.max(getPowerFromSide(direction), getLinkedPower(directionIndex));
		return Mth.clamp(power / 15.0F, 0.0F, 1.0F);
	}

	/**
	 * Used for auto-assembly. Side power already reads 0 outside start mode, and so does link
	 * power.
	 */
	private boolean hasAnyControlSignal() {
		Direction[] controlDirections = getControlDirections();
		for (int i = 0; i < CONTROL_DIRECTION_COUNT; i++) {
			if (getPowerFromSide(controlDirections[i]) > 0 || getLinkedPower(i) > 0) {
				return true;
			}
		}

		return false;
	}

	private float withAxisSign(Direction direction, float angle) {
		return direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? angle : -angle;
	}

	/**
	 * Outside start mode this always returns 0. Otherwise it takes the maximum of weak and direct
	 * power as the neighbour reports them toward this side and toward the opposite side, so either
	 * orientation counts.
	 */
	private int getPowerFromSide(Direction direction) {
		if (!isEngineStartModeActive()) {
			return 0;
		}

		signalPos.setWithOffset(worldPosition, direction);
		Direction faceTowardBearing = direction.getOpposite();
		return Math.max(Math.max(level.getSignal(signalPos, faceTowardBearing),
						level.getDirectSignal(signalPos, faceTowardBearing)),
				Math.max(level.getSignal(signalPos, direction), level.getDirectSignal(signalPos, direction)));
	}

	/**
	 * Every stack is copied, so edits to the returned handler never reach the live inventory.
	 */
	public ItemStackHandler copyFrequencyItems() {
		ItemStackHandler copy = new ItemStackHandler(FREQUENCY_SLOTS);
		for (int slot = 0; slot < FREQUENCY_SLOTS; slot++) {
			copy.setStackInSlot(slot, frequencyItems.getStackInSlot(slot).copy());
		}

		return copy;
	}

	public ItemStackHandler copyAfterburnerFrequencyItems() {
		ItemStackHandler copy = new ItemStackHandler(afterburnerFrequencyItems.getSlots());
		for (int slot = 0; slot < afterburnerFrequencyItems.getSlots(); slot++) {
			copy.setStackInSlot(slot, afterburnerFrequencyItems.getStackInSlot(slot).copy());
		}

		return copy;
	}

	/**
	 * Stored stacks are forced to count 1. Setting an equal item with equal components does
	 * nothing, which avoids needless re-registration. The links are unregistered before the change
	 * because the network key comes from these items. The stale strength for that direction is
	 * zeroed, and the links are registered again under the new key. For example, slot 5 belongs to
	 * direction 2.
	 */
	public void setFrequencyItem(int slot, ItemStack stack) {
		if (slot < 0 || slot >= FREQUENCY_SLOTS) {
			return;
		}

		ItemStack copy = stack.copy();
		if (!copy.isEmpty()) {
			copy.setCount(1);
		}

		if (ItemStack.isSameItemSameComponents(frequencyItems.getStackInSlot(slot), copy)) {
			return;
		}

		int directionIndex = slot / FREQUENCY_SLOTS_PER_DIRECTION;
		unregisterLinks();
		frequencyItems.setStackInSlot(slot, copy);
		linkedSignals[directionIndex] = 0;
		setChanged();
		syncToClient(true);
		registerLinks();
	}

	/**
	 * Same rules as setFrequencyItem, but it also pushes the new frequency to the afterburner in
	 * front.
	 */
	public void setAfterburnerFrequencyItem(int slot, ItemStack stack) {
		if (slot < 0 || slot >= afterburnerFrequencyItems.getSlots()) {
			return;
		}

		ItemStack copy = stack.copy();
		if (!copy.isEmpty()) {
			copy.setCount(1);
		}

		if (ItemStack.isSameItemSameComponents(afterburnerFrequencyItems.getStackInSlot(slot), copy)) {
			return;
		}

		unregisterAfterburnerLink();
		afterburnerFrequencyItems.setStackInSlot(slot, copy);
		attachedAfterburnerSignal = 0;
		setChanged();
		syncToClient(true);
		registerAfterburnerLink();
		syncAdjacentAfterburnerFrequency();
	}

	/**
	 * Returns 0 for an index out of range, outside start mode, or when that direction has no
	 * frequency item.
	 */
	public int getReceivedStrength(int directionIndex) {
		if (!isEngineStartModeActive() || directionIndex < 0 || directionIndex >= linkedSignals.length
				|| !hasFrequency(directionIndex)) {
			return 0;
		}

		return linkedSignals[directionIndex];
	}

	/**
	 * Reports the afterburner signal only when the start mode is active, a frequency is set, and
	 * the combustor is at maximum power.
	 */
	public int getAfterburnerReceivedStrength() {
		return isEngineStartModeActive() && hasAttachedAfterburnerFrequency()
				&& isCombustorAtMaxPower() ? attachedAfterburnerSignal : 0;
	}

	public int getMaxAngle() {
		return maxAngle == null ? DEFAULT_MAX_ANGLE : maxAngle.getValue();
	}

	/**
	 * Values are clamped, so 120 becomes 90 and -5 becomes 0. Before addBehaviours has run this
	 * does nothing.
	 */
	public void setMaxAngle(int angle) {
		if (maxAngle == null) {
			return;
		}

		int clamped = Mth.clamp(angle, 0, MAX_ALLOWED_ANGLE);
		if (maxAngle.value == clamped) {
			return;
		}

		maxAngle.value = clamped;
		setChanged();
		syncStateNow();
	}

	/**
	 * Requires the player to be within 8 blocks of the block centre (squared distance 64) and this
	 * entity to still occupy the position.
	 */
	public boolean canPlayerUse(Player player) {
		return level != null
				&& level.getBlockEntity(worldPosition) == this
				&& player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ()
				+ 0.5) <= 64.0;
	}

	private int getLinkedPower(int directionIndex) {
		return isEngineStartModeActive() && hasFrequency(directionIndex)
				? linkedSignals[directionIndex] : 0;
	}

	/**
	 * A forced sync happens only when the signal crosses between zero and non-zero. A change such
	 * as 5 to 9 goes through the throttled path.
	 */
	private void receiveLinkedSignal(int directionIndex, int power) {
		if (!isEngineStartModeActive()) {
			power = 0;
		}

		if (linkedSignals[directionIndex] == power) {
			return;
		}

		int oldStrength = linkedSignals[directionIndex];
		linkedSignals[directionIndex] = power;
		setChanged();
		syncToClient((oldStrength > 0) != (power > 0));
	}

	/**
	 * Unforced sends happen at most once per 10 game ticks. Every send also records the snapshot
	 * that shouldSyncNow compares against.
	 */
	private void syncToClient(boolean force) {
		if (level == null || level.isClientSide) {
			return;
		}

		long gameTime = level.getGameTime();
		if (!force && gameTime < nextClientSyncTime) {
			return;
		}

		nextClientSyncTime = gameTime + 10L;
		sendData();
		recordSentState(gameTime);
	}

	/**
	 * Compares live state with the snapshot taken by recordSentState. Any threshold crossing, a
	 * running change, a contraption move or a control-state change triggers a send.
	 */
	private boolean shouldSyncNow() {
		if (level == null || level.isClientSide) {
			return false;
		}

		BlockPos contraptionPos = getContraptionPos();
		int controlState = getControlStateHash();
		if (Float.isNaN(lastSentXAngle)
				|| Math.abs(xAngle - lastSentXAngle) >= ANGLE_SYNC_THRESHOLD
				|| Math.abs(yAngle - lastSentYAngle) >= ANGLE_SYNC_THRESHOLD
				|| Math.abs(zAngle - lastSentZAngle) >= ANGLE_SYNC_THRESHOLD
				|| Math.abs(magnitude - lastSentMagnitude) >= MAGNITUDE_SYNC_THRESHOLD
				|| running != lastSentRunning
				|| !Objects.equals(contraptionPos, lastSentContraptionPos)
				|| controlState != lastSentControlState) {
			return true;
		}

		// While running, small drift below the thresholds is still sent every 20 ticks, so clients
		// converge.
		return running && level.getGameTime() - lastStateSyncTime >= FALLBACK_SYNC_INTERVAL;
	}

	private void syncStateNow() {
		if (level == null || level.isClientSide) {
			return;
		}

		sendData();
		recordSentState(level.getGameTime());
	}

	private void recordSentState(long gameTime) {
		lastSentXAngle = xAngle;
		lastSentYAngle = yAngle;
		lastSentZAngle = zAngle;
		lastSentMagnitude = magnitude;
		lastSentRunning = running;
		lastSentContraptionPos = getContraptionPos();
		lastSentControlState = getControlStateHash();
		lastStateSyncTime = gameTime;
	}

	private BlockPos getContraptionPos() {
		return movedContraption == null ? null : movedContraption.blockPosition();
	}

	/**
	 * Combines the link strengths, the afterburner and nozzle fields, and the pending-assembly
	 * flag into one value. A change in it makes shouldSyncNow send.
	 */
	private int getControlStateHash() {
		int result = Arrays.hashCode(linkedSignals);
		result = 31 * result + attachedAfterburnerSignal;
		result = 31 * result + (assembleNextTick ? 1 : 0);
		result = 31 * result + (attachedAfterburnerPresent ? 1 : 0);
		result = 31 * result + (attachedNozzleComplete ? 1 : 0);
		result = 31 * result + attachedNozzleRingDistance;
		return result;
	}

	/**
	 * Server only. The flag makes repeated calls harmless.
	 */
	private void registerLinks() {
		if (level == null || level.isClientSide || linksRegistered) {
			return;
		}

		for (DirectionalLink link : links) {
			Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, link);
		}
		linksRegistered = true;
	}

	private void unregisterLinks() {
		if (level == null || level.isClientSide || !linksRegistered) {
			return;
		}

		for (DirectionalLink link : links) {
			Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, link);
		}
		linksRegistered = false;
	}

	private void registerAfterburnerLink() {
		// With no afterburner frequency set, nothing is registered.
		if (level == null || level.isClientSide || afterburnerLinkRegistered || !hasAttachedAfterburnerFrequency()) {
			return;
		}

		Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, afterburnerLink);
		afterburnerLinkRegistered = true;
	}

	private void unregisterAfterburnerLink() {
		if (level == null || level.isClientSide || !afterburnerLinkRegistered) {
			return;
		}

		Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, afterburnerLink);
		afterburnerLinkRegistered = false;
	}

	private Couple<RedstoneLinkNetworkHandler.Frequency> getFrequencyKey(int directionIndex) {
		// For example, direction 3 uses slots 6 and 7.
		int slot = directionIndex * FREQUENCY_SLOTS_PER_DIRECTION;
		return Couple.create(
				RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(slot)),
				RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(slot + 1)));
	}

	private boolean hasFrequency(int directionIndex) {
		int slot = directionIndex * FREQUENCY_SLOTS_PER_DIRECTION;
		return !frequencyItems.getStackInSlot(slot).isEmpty() || !frequencyItems.getStackInSlot(slot + 1).isEmpty();
	}

	/**
	 * Moves by at most step and never overshoots. For example, 10 toward 12 with step 4 gives 12,
	 * and 10 toward -3 gives 6.
	 */
	private static float approach(float current, float target, float step) {
		if (current < target) {
			return Math.min(current + step, target);
		}
		if (current > target) {
			return Math.max(current - step, target);
		}
		return current;
	}

	/**
	 * Does nothing if the block has changed or start mode is off. A false result from
	 * contraption.assemble returns without touching lastException. An AssemblyException is stored
	 * and synced so it can be displayed.
	 */
	public void assemble() {
		if (!(level.getBlockState(worldPosition).getBlock() instanceof VectorBearingBlock)) {
			return;
		}
		if (!isEngineStartModeActive()) {
			return;
		}

		Direction facing = getBlockState().getValue(VectorBearingBlock.FACING);
		VectorBearingContraption contraption = new VectorBearingContraption(facing);
		try {
			if (!contraption.assemble(level, worldPosition)) {
				return;
			}
			lastException = null;
		} catch (AssemblyException e) {
			lastException = e;
			syncStateNow();
			return;
		}

		// Captured before the contraption's blocks are taken out of the world, while the
		// surroundings can still be read.
		captureAttachedAfterburnerState();
		contraption.removeBlocksFromWorld(level, BlockPos.ZERO);
		movedContraption = VectorBearingContraptionEntity.create(level, this, contraption);
		movedContraption.setPos(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ());
		movedContraption.setAngles(xAngle, yAngle, zAngle);
		level.addFreshEntity(movedContraption);

		AllSoundEvents.CONTRAPTION_ASSEMBLE.playOnServer(level, worldPosition);
		running = true;
		xAngle = 0.0F;
		yAngle = 0.0F;
		zAngle = 0.0F;
		magnitude = 0.0F;
		prevMagnitude = 0.0F;
		thrustDirectionRevision++;
		// Tells the surrounding engine structure that this bearing's state changed.
		EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
		syncStateNow();
	}

	@Override
	public void lazyTick() {
		// The fallback sync path, so state still reaches clients when tick sends nothing.
		super.lazyTick();
		if (!level.isClientSide && shouldSyncNow()) {
			syncStateNow();
		}
	}

	/**
	 * Does nothing if the bearing is neither running nor holding a contraption. The angles are
	 * zeroed and pushed to the entity first, so the contraption is level when it disassembles.
	 */
	public void disassemble() {
		if (!running && movedContraption == null) {
			return;
		}

		xAngle = 0.0F;
		yAngle = 0.0F;
		zAngle = 0.0F;
		magnitude = 0.0F;
		prevMagnitude = 0.0F;

		if (movedContraption != null) {
			movedContraption.setAngles(0.0F, 0.0F, 0.0F);
			movedContraption.disassemble();
			AllSoundEvents.CONTRAPTION_DISASSEMBLE.playOnServer(level, worldPosition);
		}

		movedContraption = null;
		running = false;
		assembleNextTick = false;
		clearAttachedAfterburnerState();
		thrustDirectionRevision++;
		EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
		syncStateNow();
	}

	private void applyRotation() {
		if (movedContraption == null) {
			return;
		}

		movedContraption.setAngles(xAngle, yAngle, zAngle);
	}

	@Override
	public void attach(ControlledContraptionEntity contraption) {
		BlockState blockState = getBlockState();
		if (!(contraption instanceof VectorBearingContraptionEntity vectorContraption)) {
			return;
		}
		if (!(contraption.getContraption() instanceof BearingContraption)) {
			return;
		}
		if (!blockState.hasProperty(VectorBearingBlock.FACING)) {
			return;
		}

		movedContraption = vectorContraption;
		missingContraptionTicks = 0;
		xAngle = vectorContraption.getXAngle();
		yAngle = vectorContraption.getYAngle();
		zAngle = vectorContraption.getZAngle();
		magnitude = getMagnitude(xAngle, yAngle, zAngle);
		prevMagnitude = magnitude;
		setChanged();

		movedContraption.setPos(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ());
		movedContraption.setAngles(xAngle, yAngle, zAngle);
		if (!level.isClientSide) {
			running = true;
			thrustDirectionRevision++;
			EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
			syncStateNow();
		}
	}

	/**
	 * Blends from prevMagnitude to magnitude; for example, 8 to 12 at 0.5 gives 10. When stalled,
	 * missing or not running, partialTicks becomes 0 and the previous magnitude is returned.
	 */
	public float getInterpolatedAngle(float partialTicks) {
		if (movedContraption == null || movedContraption.isStalled() || !running) {
			partialTicks = 0.0F;
		}

		return Mth.lerp(partialTicks, prevMagnitude, magnitude);
	}

	public boolean isWoodenTop() {
		return false;
	}

	public AssemblyException getLastAssemblyException() {
		return lastException;
	}

	@Override
	public BlockPos getBlockPosition() {
		return worldPosition;
	}

	@Override
	public void onStall() {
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
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		super.addToGoggleTooltip(tooltip, isPlayerSneaking);
		EngineGoggleTooltips.addTailEngineFacing(tooltip, getBlockState().getValue(VectorBearingBlock.FACING));
		tooltip.add(Component.literal(" ")
				.append(Component.translatable("tooltip.aeroengineering.label.rotation_axis")
						.withStyle(ChatFormatting.GRAY))
				.append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
				.append(Component.literal(String.format("X %.1f  Y %.1f  Z %.1f", xAngle, yAngle, zAngle))
						.withStyle(ChatFormatting.AQUA)));
		return true;
	}

	@Override
	public List<EngineMonitorEntry> getMonitorEntries(boolean isPlayerSneaking) {
		return List.of(
				EngineMonitorEntry.of("facing",
						Component.translatable("tooltip.aeroengineering.label.facing"),
						EngineGoggleTooltips.facingValue(EngineGoggleTooltips
								.tailEngineFacing(getBlockState().getValue(VectorBearingBlock.FACING)))),
				EngineMonitorEntry.of("rotation_axis",
						Component.translatable("tooltip.aeroengineering.label.rotation_axis"),
						Component.literal(String.format("X %.1f  Y %.1f  Z %.1f", xAngle, yAngle, zAngle))));
	}

	/**
	 * This changes only magnitude. applyRotation still pushes the three axis angles.
	 */
	public void setAngle(float forcedAngle) {
		this.magnitude = forcedAngle;
		applyRotation();
	}

	public boolean isRunning() {
		return running;
	}

	public long getThrustDirectionRevision() {
		return thrustDirectionRevision;
	}

	public boolean hasAttachedAfterburner() {
		return attachedAfterburnerPresent;
	}

	public boolean isAttachedNozzleComplete() {
		return attachedNozzleComplete;
	}

	public int getAttachedNozzleRingDistance() {
		return attachedNozzleRingDistance;
	}

	public boolean isAttachedAfterburnerSignalActive() {
		return getAfterburnerReceivedStrength() > 0;
	}

	/**
	 * An index out of range yields NORTH instead of throwing.
	 */
	public Direction getControlDirection(int directionIndex) {
		if (directionIndex < 0 || directionIndex >= CONTROL_DIRECTION_COUNT) {
			return Direction.NORTH;
		}

		return getControlDirections()[directionIndex];
	}

	private Direction[] getControlDirections() {
		return CONTROL_DIRECTIONS_BY_AXIS[getBlockState().getValue(VectorBearingBlock.FACING).getAxis().ordinal()];
	}

	/**
	 * The length of the angle vector. For example, X 30 and Y 40 give 50.
	 */
	private float getMagnitude(float xAngle, float yAngle, float zAngle) {
		return Mth.sqrt(xAngle * xAngle + yAngle * yAngle + zAngle * zAngle);
	}

	/**
	 * Applies X, then Y, then Z rotation, skipping any zero angle. The order matters because
	 * rotations do not commute.
	 */
	public Vec3 rotateVector(Vec3 vector) {
		if (xAngle != 0.0F) {
			vector = VecHelper.rotate(vector, xAngle, Direction.Axis.X);
		}
		if (yAngle != 0.0F) {
			vector = VecHelper.rotate(vector, yAngle, Direction.Axis.Y);
		}
		if (zAngle != 0.0F) {
			vector = VecHelper.rotate(vector, zAngle, Direction.Axis.Z);
		}

		return vector;
	}

	/**
	 * While assembled and running, the entity's own rotation with partial ticks is used. Otherwise
	 * the stored angles rotate the facing normal.
	 */
	public Vec3 getRenderedOutputDirection(float partialTicks) {
		Vec3 direction = Vec3.atLowerCornerOf(getBlockState().getValue(VectorBearingBlock.FACING).getNormal());
		if (movedContraption != null && running) {
			return movedContraption.applyRotation(direction, partialTicks).normalize();
		}
		return rotateVector(direction).normalize();
	}

	/**
	 * Searches a box grown by 2 blocks on each side and attaches the first entity whose controller
	 * position is this block.
	 */
	private void tryReattachContraption() {
		if (level == null || level.isClientSide || movedContraption != null) {
			return;
		}

		AABB searchBox = new AABB(worldPosition).inflate(2.0);
		for (VectorBearingContraptionEntity contraption : level.getEntitiesOfClass(VectorBearingContraptionEntity.class,
				searchBox)) {
			if (!worldPosition.equals(contraption.getControllerPos())) {
				continue;
			}

			attach(contraption);
			return;
		}
	}

	/**
	 * Returns every angle, the target, the pending flag and the afterburner state to idle, then
	 * notifies the engine structure and clients.
	 */
	private void resetMissingContraptionState() {
		xAngle = 0.0F;
		yAngle = 0.0F;
		zAngle = 0.0F;
		targetXAngle = 0.0F;
		targetYAngle = 0.0F;
		targetZAngle = 0.0F;
		magnitude = 0.0F;
		prevMagnitude = 0.0F;
		running = false;
		assembleNextTick = false;
		missingContraptionTicks = 0;
		clearAttachedAfterburnerState();
		thrustDirectionRevision++;
		EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
		setChanged();
		syncStateNow();
	}

	/**
	 * The search box is grown by 3 blocks, and a matching entity found there is disassembled even
	 * if it was never attached. The area refresh is scheduled 2 ticks later and handled in tick.
	 */
	public void resetAfterSubLevelMove() {
		if (level == null || level.isClientSide) {
			return;
		}

		VectorBearingContraptionEntity contraption = movedContraption;
		if (contraption == null) {
			AABB searchBox = new AABB(worldPosition).inflate(3.0);
			for (VectorBearingContraptionEntity candidate : level.getEntitiesOfClass(VectorBearingContraptionEntity.class,
					searchBox)) {
				if (!worldPosition.equals(candidate.getControllerPos())) {
					continue;
				}

				contraption = candidate;
				break;
			}
		}

		xAngle = 0.0F;
		yAngle = 0.0F;
		zAngle = 0.0F;
		magnitude = 0.0F;
		prevMagnitude = 0.0F;
		assembleNextTick = false;

		if (contraption != null) {
			contraption.setAngles(0.0F, 0.0F, 0.0F);
			contraption.disassemble();
		}

		movedContraption = null;
		running = false;
		clearAttachedAfterburnerState();
		thrustDirectionRevision++;
		EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
		setChanged();
		syncStateNow();
		pendingAfterburnerRefreshTime = level.getGameTime() + 2L;
	}

	/**
	 * Resends the eight ring blocks and the block in front of the bearing to clients.
	 */
	private void refreshAfterburnerArea() {
		if (level == null) {
			return;
		}

		Direction facing = getBlockState().getValue(VectorBearingBlock.FACING);
		BlockPos.MutableBlockPos ringPos = new BlockPos.MutableBlockPos();
		for (int[] offset : RING_OFFSETS) {
			setRingPosition(ringPos, worldPosition, facing.getAxis(), offset[0], offset[1]);
			refreshBlock(ringPos);
		}

		BlockPos afterburnerPos = worldPosition.relative(facing);
		refreshBlock(afterburnerPos);
	}

	/**
	 * Air is skipped. For any other block, the unchanged state is sent to clients and the area is
	 * marked for re-rendering.
	 */
	private void refreshBlock(BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (state.isAir()) {
			return;
		}

		level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
		level.setBlocksDirty(pos, state, state);
	}

	/**
	 * Clearing first means a missing afterburner leaves no stale data. Nozzle data is recorded
	 * even without an afterburner. The afterburner's frequency is copied only when the bearing has
	 * none, so a frequency set on the bearing takes precedence.
	 */
	private void captureAttachedAfterburnerState() {
		clearAttachedAfterburnerState();
		if (level == null) {
			return;
		}

		Direction facing = getBlockState().getValue(VectorBearingBlock.FACING);
		attachedNozzleComplete = EngineStructure.isNozzleRingComplete(level, facing.getAxis(), worldPosition);
		attachedNozzleRingDistance = EngineStructure.getLastCompleteNozzleRingDistance(level, worldPosition, facing);
		BlockPos afterburnerPos = worldPosition.relative(facing);
		if (!(level.getBlockEntity(afterburnerPos) instanceof EngineAfterburnerBlockEntity afterburner)) {
			return;
		}

		attachedAfterburnerPresent = true;
		attachedAfterburnerSignal = afterburner.getReceivedStrength();
		if (!hasAttachedAfterburnerFrequency()) {
			ItemStackHandler copied = afterburner.copyFrequencyItems();
			for (int slot = 0; slot < afterburnerFrequencyItems.getSlots(); slot++) {
				afterburnerFrequencyItems.setStackInSlot(slot, copied.getStackInSlot(slot).copy());
			}
		}
		registerAfterburnerLink();
	}

	/**
	 * The frequency items are kept, so the link is registered again if one is set, starting from a
	 * zero signal.
	 */
	private void clearAttachedAfterburnerState() {
		unregisterAfterburnerLink();
		attachedAfterburnerPresent = false;
		attachedNozzleComplete = false;
		attachedNozzleRingDistance = 0;
		attachedAfterburnerSignal = 0;
		registerAfterburnerLink();
	}

	private boolean hasAttachedAfterburnerFrequency() {
		return !afterburnerFrequencyItems.getStackInSlot(0).isEmpty()
				|| !afterburnerFrequencyItems.getStackInSlot(1).isEmpty();
	}

	private Couple<RedstoneLinkNetworkHandler.Frequency> getAfterburnerFrequencyKey() {
		return Couple.create(
				RedstoneLinkNetworkHandler.Frequency.of(afterburnerFrequencyItems.getStackInSlot(0)),
				RedstoneLinkNetworkHandler.Frequency.of(afterburnerFrequencyItems.getStackInSlot(1)));
	}

	/**
	 * Same zero-crossing sync rule as receiveLinkedSignal.
	 */
	private void receiveAfterburnerSignal(int power) {
		if (!isEngineStartModeActive()) {
			power = 0;
		}
		if (attachedAfterburnerSignal == power) {
			return;
		}

		int oldStrength = attachedAfterburnerSignal;
		attachedAfterburnerSignal = power;
		setChanged();
		syncToClient((oldStrength > 0) != (power > 0));
	}

	/**
	 * Both slots are pushed, including empty ones, so the afterburner ends up with exactly the
	 * bearing's pair.
	 */
	private void syncAdjacentAfterburnerFrequency() {
		if (level == null || level.isClientSide) {
			return;
		}

		Direction facing = getBlockState().getValue(VectorBearingBlock.FACING);
		BlockPos afterburnerPos = worldPosition.relative(facing);
		if (!(level.getBlockEntity(afterburnerPos) instanceof EngineAfterburnerBlockEntity afterburner)) {
			return;
		}
		for (int slot = 0; slot < afterburnerFrequencyItems.getSlots(); slot++) {
			afterburner.setFrequencyItem(slot, afterburnerFrequencyItems.getStackInSlot(slot));
		}
	}

	private boolean isEngineStartModeActive() {
		return level != null
				&& EngineStructure.isStartModeActiveFromTail(level, worldPosition,
				getBlockState().getValue(VectorBearingBlock.FACING));
	}

	private boolean isCombustorAtMaxPower() {
		return level != null
				&& EngineStructure.isCombustorAtMaxPowerFromTail(level, worldPosition,
				getBlockState().getValue(VectorBearingBlock.FACING));
	}

	/**
	 * a and b map onto the two axes perpendicular to axis. For example, on the Y axis the pair (1,
	 * -1) gives x+1 and z-1.
	 */
	private void setRingPosition(BlockPos.MutableBlockPos target, BlockPos center, Direction.Axis axis,
			int a, int b) {
		switch (axis) {
		case X -> target.set(center.getX(), center.getY() + b, center.getZ() + a);
		case Y -> target.set(center.getX() + a, center.getY(), center.getZ() + b);
		case Z -> target.set(center.getX() + a, center.getY() + b, center.getZ());
		}
	}

	/**
	 * Receive-only: it transmits 0 and listens only while its direction has a frequency. isAlive
	 * also checks that this entity still occupies its position.
	 */
	private final class DirectionalLink implements IRedstoneLinkable {
		private final int directionIndex;

		private DirectionalLink(int directionIndex) {
			this.directionIndex = directionIndex;
		}

		@Override
		public int getTransmittedStrength() {
			return 0;
		}

		@Override
		public void setReceivedStrength(int power) {
			receiveLinkedSignal(directionIndex, power);
		}

		@Override
		public boolean isListening() {
			return hasFrequency(directionIndex);
		}

		@Override
		public boolean isAlive() {
			return level != null
					&& !isRemoved()
					&& !isChunkUnloaded()
					&& level.isLoaded(worldPosition)
					&& level.getBlockEntity(worldPosition) == VectorBearingBlockEntity.this;
		}

		@Override
		public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
			return getFrequencyKey(directionIndex);
		}

		@Override
		public BlockPos getLocation() {
			return worldPosition;
		}
	}

	/**
	 * Receive-only link for the afterburner frequency, with the same liveness check as
	 * DirectionalLink.
	 */
	private final class AfterburnerLink implements IRedstoneLinkable {
		@Override
		public int getTransmittedStrength() {
			return 0;
		}

		@Override
		public void setReceivedStrength(int power) {
			receiveAfterburnerSignal(power);
		}

		@Override
		public boolean isListening() {
			return hasAttachedAfterburnerFrequency();
		}

		@Override
		public boolean isAlive() {
			return level != null
					&& !isRemoved()
					&& !isChunkUnloaded()
					&& level.isLoaded(worldPosition)
					&& level.getBlockEntity(worldPosition) == VectorBearingBlockEntity.this;
		}

		@Override
		public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
			return getAfterburnerFrequencyKey();
		}

		@Override
		public BlockPos getLocation() {
			return worldPosition;
		}
	}
}
