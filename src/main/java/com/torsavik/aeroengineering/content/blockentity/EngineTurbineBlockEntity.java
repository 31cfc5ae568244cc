/*
 * Turns the state of one adjacent engine combustor into a generated rotation speed and extra
 * stress capacity for the kinetic network. The turbine pairs with a combustor it can connect to,
 * and it keeps that combustor's position, side, entity, fuel rate and start mode in cached fields.
 * Those fields are rebuilt in refreshCache on three occasions: when the turbine is dirty, on a
 * fallback probe every 20 ticks, and straight away from onCombustorStateChanged. Other kinetic
 * callbacks only read the cache. updateGeneratedRotation runs only when the cached speed or start
 * mode actually changes.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.EngineTurbineBlock;
import com.torsavik.aeroengineering.content.engine.EngineGoggleTooltips;
import com.torsavik.aeroengineering.content.engine.EngineKineticConnections;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads a connected engine combustor and converts engine fuel demand into rotational speed.
 */
public class EngineTurbineBlockEntity extends GeneratingKineticBlockEntity implements IEngineMonitorable {
    public static final float PERFORMANCE_SPEED_PER_FUEL_RATE = 2F;
    public static final float MAX_GENERATED_SPEED = 128F;
    public static final int MAX_FUEL_RATE = 15;
    private static final int IDLE_FUEL_RATE = 1;
    public static final double PERFORMANCE_SPEED_SCALE = 0.2343749850988388;

    /**
     * A fuel rate of 15 gives 15 * 8.533334 ≈ 128 speed units.
     */
    private static final float SPEED_PER_FUEL_RATE = 8.533334F;
    private static final float STRESS_CAPACITY = 256F;
    private static final int FALLBACK_REFRESH_INTERVAL = 20;

    /**
     * The pairing fields (position, side and entity) are set together by findConnectedCombustor or
     * onCombustorStateChanged, and they are cleared together when the connection stops being
     * valid.
     */
    private BlockPos cachedCombustorPos;
    private Direction cachedCombustorDirection;
    private EngineCombustorBlockEntity cachedCombustor;
    private int cachedCombustorFuelRate;
    private int cachedValidatedFuelRate;
    private float cachedGeneratedSpeed;
    private boolean cachedCombustorStartModeActive;

    /**
     * Starts true so that the first tick resolves a pairing even before any combustor reports in.
     */
    private boolean turbineDirty = true;
    /**
     * Starting at Long.MIN_VALUE means the fallback check never blocks the first tick.
     */
    private long nextFallbackRefreshTime = Long.MIN_VALUE;

    public EngineTurbineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void initialize() {
        super.initialize();
        turbineDirty = true;
        // The cache is filled before updateGeneratedRotation so that the network sees the real
        // speed at load instead of 0.
        refreshCache();
        updateGeneratedRotation();
    }

    @Override
    public void invalidate() {
        // The pairing is dropped before super.invalidate, so a stale combustor reference never
        // outlives this entity.
        clearCache();
        turbineDirty = true;
        super.invalidate();
    }

    /**
     * Refreshes the paired combustor when marked dirty, or on a 20-tick fallback probe.
     */
    @Override
    public void tick() {
        super.tick();
        if (level == null) {
            return;
        }
        long gameTime = level.getGameTime();
        // Example: a refresh at game time 100 schedules the next probe for 120, so ticks 101 to
        // 119 return here unless markTurbineDirty was called.
        if (!turbineDirty && gameTime < nextFallbackRefreshTime) {
            return;
        }

        float previousSpeed = cachedGeneratedSpeed;
        boolean previousStartMode = cachedCombustorStartModeActive;
        refreshCache();
        // A change in start mode alone also needs an update, because calculateAddedStressCapacity
        // reads that flag.
        if (previousSpeed != cachedGeneratedSpeed || previousStartMode != cachedCombustorStartModeActive) {
            updateGeneratedRotation();
        }
    }

    /**
     * Returns the cached generated speed without querying the connected combustor.
     */
    @Override
    public float getGeneratedSpeed() {
        return cachedGeneratedSpeed;
    }

    /**
     * Grants extra mechanical stress capacity while startup mode can drive the turbine.
     */
    @Override
    public float calculateAddedStressCapacity() {
        // The full 256 capacity applies while the combustor's start mode is active, and nothing
        // otherwise. lastCapacityProvided is the inherited field that Create reads back.
        lastCapacityProvided = cachedCombustorStartModeActive ? STRESS_CAPACITY : 0F;
        return lastCapacityProvided;
    }

    /**
     * Collects the turbine's network-facing connection requirement for Create's generic checks.
     */
    @Override
    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        // Both this check and propagateRotationTo use EngineKineticConnections, so the turbine
        // links only to blocks that the engine connection rules accept.
        return EngineKineticConnections.canConnect(state, worldPosition, otherState, other.getBlockPos());
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        EngineGoggleTooltips.addTurbineEngineFacing(tooltip, getBlockState().getValue(EngineTurbineBlock.FACING));
        // Returning true makes the goggle overlay show the entries added here.
        return true;
    }

    @Override
    public List<EngineMonitorEntry> getMonitorEntries(boolean isPlayerSneaking) {
        // The fuel entry shows the combustor's base rate, which can be nonzero while the generated
        // speed is 0.
        return List.of(
            EngineMonitorEntry.of(
                "facing",
                Component.translatable("tooltip.aeroengineering.label.facing"),
                EngineGoggleTooltips.facingValue(
                    EngineGoggleTooltips.turbineEngineFacing(getBlockState().getValue(EngineTurbineBlock.FACING))
                )
            ),
            EngineMonitorEntry.of(
                "fuel_consumption",
                Component.translatable("tooltip.aeroengineering.label.fuel_consumption"),
                Component.literal(cachedCombustorFuelRate + " mb/s")
            )
        );
    }

    /**
     * Propagates rotation only across the turbine's engine connections.
     */
    @Override
    public float propagateRotationTo(
        KineticBlockEntity target,
        BlockState stateFrom,
        BlockState stateTo,
        BlockPos diff,
        boolean connectedViaAxes,
        boolean connectedViaCogs
    ) {
        // A ratio of 1 passes speed through unchanged, and 0 stops propagation to that neighbour.
        return EngineKineticConnections.canConnect(
            stateFrom,
            worldPosition,
            stateTo,
            target.getBlockPos()
        ) ? 1 : 0;
    }

    /**
     * Returns the combustor's base fuel request regardless of whether it is currently running.
     */
    public int getConnectedCombustorFuelConsumptionRate() {
        return cachedCombustorFuelRate;
    }

    /**
     * Forces the next tick to resolve paired-combustor facing, structure state, and rotation.
     */
    public void markTurbineDirty() {
        turbineDirty = true;
    }

    /**
     * Immediately caches a specific combustor whose lit/start state or fuel rate just changed.
     */
    public void onCombustorStateChanged(EngineCombustorBlockEntity combustor) {
        // Without a level or combustor the pairing can't be checked here, so the work is left to
        // the next tick.
        if (level == null || combustor == null) {
            markTurbineDirty();
            return;
        }

        Direction direction = directionToAdjacent(combustor.getBlockPos());
        // A combustor that is not face-adjacent, or that fails the connection rules, is not
        // cached. The next tick rescans instead.
        if (direction == null
            || !EngineKineticConnections.canConnect(
                getBlockState(),
                worldPosition,
                combustor.getBlockState(),
                combustor.getBlockPos()
            )
        ) {
            markTurbineDirty();
            return;
        }

        float previousSpeed = cachedGeneratedSpeed;
        boolean previousStartMode = cachedCombustorStartModeActive;
        cachedCombustorPos = combustor.getBlockPos().immutable();
        cachedCombustorDirection = direction;
        cachedCombustor = combustor;
        // Cached before refreshCache runs, so resolveCachedCombustor picks up this combustor
        // rather than scanning. refreshCache then sets the dirty flag back to false.
        turbineDirty = true;
        refreshCache();
        if (previousSpeed != cachedGeneratedSpeed || previousStartMode != cachedCombustorStartModeActive) {
            updateGeneratedRotation();
        }
    }

    /**
     * Resolves the combustor pairing, recomputes fuel rate and generated speed, and schedules the next probe.
     */
    private void refreshCache() {
        if (level == null) {
            clearCache();
            return;
        }

        // The cached pairing is tried first. The six-side scan runs only if that fails.
        EngineCombustorBlockEntity combustor = resolveCachedCombustor();
        if (combustor == null) {
            combustor = findConnectedCombustor();
        }

        // With no combustor, every derived value is reset to 0. The probe is still scheduled
        // below, so the turbine retries every 20 ticks.
        if (combustor == null || cachedCombustorDirection == null) {
            clearCache();
        } else {
            cachedCombustorFuelRate = combustor.getBaseFuelConsumptionRate();
            cachedCombustorStartModeActive = combustor.isStartModeActive();

            BlockPos fanPos = EngineStructure.findIntakeFromCombustor(
                level,
                combustor.getBlockPos(),
                cachedCombustorDirection
            );
            BlockState fanState = fanPos == null ? null : level.getBlockState(fanPos);
            // While start mode is active, the rate is at least 1. For example, a base rate of 0
            // counts as 1, which gives a speed of about 8.53. Outside start mode the rate is 0,
            // whatever the base rate is.
            int effectiveFuelRate = cachedCombustorStartModeActive
                ? Math.max(cachedCombustorFuelRate, IDLE_FUEL_RATE)
                : 0;

            // Fuel counts only if an intake is found from the combustor along the pairing side and
            // that structure's core is complete. For example, a base rate of 6 with a complete
            // core gives 6 * 8.533334 = 51.2.
            cachedValidatedFuelRate = effectiveFuelRate > 0
                && fanPos != null
                && EngineStructure.getCached(level, fanPos, fanState).coreComplete()
                    ? effectiveFuelRate
                    : 0;
            // convertToDirection applies a sign to the magnitude according to the turbine's
            // FACING.
            cachedGeneratedSpeed = convertToDirection(
                cachedValidatedFuelRate * SPEED_PER_FUEL_RATE,
                getBlockState().getValue(EngineTurbineBlock.FACING)
            );
        }

        turbineDirty = false;
        nextFallbackRefreshTime = level.getGameTime() + FALLBACK_REFRESH_INTERVAL;
    }

    /**
     * Returns the currently loaded paired combustor when its port and adjacency are still valid.
     */
    private EngineCombustorBlockEntity resolveCachedCombustor() {
        // An unloaded position returns null but keeps the cached fields, so the pairing can come
        // back once the chunk loads.
        if (cachedCombustorPos == null || cachedCombustorDirection == null || !level.isLoaded(cachedCombustorPos)) {
            return null;
        }

        BlockState combustorState = level.getBlockState(cachedCombustorPos);
        // If the block there no longer connects, the pairing is forgotten entirely.
        if (!EngineKineticConnections.canConnect(
            getBlockState(),
            worldPosition,
            combustorState,
            cachedCombustorPos
        )) {
            cachedCombustor = null;
            cachedCombustorPos = null;
            cachedCombustorDirection = null;
            return null;
        }

        // A combustor entity that was removed or replaced is fetched again from the level. If no
        // combustor entity remains, the result is null, and refreshCache falls back to a scan.
        if (cachedCombustor == null
            || cachedCombustor.isRemoved()
            || level.getBlockEntity(cachedCombustorPos) != cachedCombustor) {
            cachedCombustor = level.getBlockEntity(cachedCombustorPos) instanceof EngineCombustorBlockEntity found
                ? found
                : null;
        }
        return cachedCombustor;
    }

    /**
     * Scans adjacent combustor blocks when this turbine has not paired with one yet.
     */
    private EngineCombustorBlockEntity findConnectedCombustor() {
        BlockState turbineState = getBlockState();
        // The first side that passes both checks wins, in Direction.values() order.
        for (Direction direction : Direction.values()) {
            BlockPos combustorPos = worldPosition.relative(direction);
            BlockState combustorState = level.getBlockState(combustorPos);
            if (!EngineKineticConnections.canConnect(turbineState, worldPosition, combustorState, combustorPos)
                || !(level.getBlockEntity(combustorPos) instanceof EngineCombustorBlockEntity combustor)) {
                continue;
            }

            cachedCombustorPos = combustorPos.immutable();
            cachedCombustorDirection = direction;
            cachedCombustor = combustor;
            return combustor;
        }
        return null;
    }

    /**
     * Clears every derived engine, fuel, and generated-speed value.
     */
    private void clearCache() {
        cachedCombustorPos = null;
        cachedCombustorDirection = null;
        cachedCombustor = null;
        cachedCombustorFuelRate = 0;
        cachedValidatedFuelRate = 0;
        cachedGeneratedSpeed = 0F;
        cachedCombustorStartModeActive = false;
    }

    /**
     * Returns the side from which the given orthogonally adjacent block touches this turbine.
     */
    private Direction directionToAdjacent(BlockPos pos) {
        int deltaX = pos.getX() - worldPosition.getX();
        int deltaY = pos.getY() - worldPosition.getY();
        int deltaZ = pos.getZ() - worldPosition.getZ();
        // Example: a combustor at x+1 with the same y and z matches EAST. Diagonal or distant
        // positions match no step and return null.
        for (Direction direction : Direction.values()) {
            if (deltaX == direction.getStepX()
                && deltaY == direction.getStepY()
                && deltaZ == direction.getStepZ()) {
                return direction;
            }
        }
        return null;
    }
}
