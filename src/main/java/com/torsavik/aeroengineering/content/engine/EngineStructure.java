/*
 * Recognises an engine built in a straight line backward from its intake block, reports how
 * complete it is and classifies its type. evaluate takes the intake's FACING as the engine front
 * and places the combustor two blocks behind a fan or three behind a propeller. It then checks
 * compressor, combustor, turbine and tail with their required facings, then the casing rings, the
 * nozzle and the type. Intake block entities cache the Result, and markDirtyAround invalidates
 * those caches by walking the lines through and next to a changed block. The other helpers find
 * the combustor from an intake or tail to read its start mode and redstone strength.
 */
package com.torsavik.aeroengineering.content.engine;

import com.torsavik.aeroengineering.content.block.AirflowNozzleBlock;
import com.torsavik.aeroengineering.content.block.EngineCasingLike;
import com.torsavik.aeroengineering.content.block.EngineFanBlock;
import com.torsavik.aeroengineering.content.block.EngineNozzleLike;
import com.torsavik.aeroengineering.content.block.PropellerPitchControllerBlock;
import com.torsavik.aeroengineering.content.block.VectorBearingBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.VectorBearingBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class EngineStructure {
    /**
     * Shared result for any failed check: all flags false and type NONE.
     */
    private static final Result INCOMPLETE = new Result(false, false, false, EngineType.NONE);
    /**
     * The compressor sits one block behind a fan and the combustor two.
     */
    private static final int FAN_COMBUSTOR_DISTANCE = 2;
    /**
     * A propeller has the pitch controller directly behind it, which pushes the compressor to two
     * blocks and the combustor to three.
     */
    private static final int PROPELLER_COMBUSTOR_DISTANCE = 3;
    /**
     * The turbine sits one block behind the combustor and the tail two.
     */
    private static final int COMBUSTOR_TAIL_DISTANCE = 2;
    // Longest line from a part to its intake: a turboprop's airflow nozzle sits six blocks behind the propeller.
    private static final int MAX_ENGINE_LENGTH = 6;
    /**
     * Caps the outward nozzle scan at ring index 8, so ring positions 0 through 8 at most are
     * examined.
     */
    private static final int MAX_NOZZLE_RINGS = 8;
    // The eight positions surrounding a core block in the plane perpendicular to the engine axis.
    private static final int[][] RING_OFFSETS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {-1, 1}, {1, -1}, {-1, -1}
    };

    private EngineStructure() {}

    /**
     * Only when coreComplete is true are the other fields computed; casingComplete and
     * nozzleComplete are then independent of each other.
     */
    public record Result(boolean coreComplete, boolean casingComplete, boolean nozzleComplete, EngineType engineType) {
    }

    public enum EngineType {
        NONE,
        TURBOFAN,
        AFTERBURNING_TURBOFAN,
        VARIABLE_AIRFLOW_AFTERBURNING_TURBOFAN,
        VECTORING_TURBOFAN,
        HIGH_BYPASS_TURBOFAN,
        TURBOPROP,
        GAS_TURBINE,
        TURBOSHAFT
    }

    /**
     * Only the combustor faces the engine front; the compressor, turbine and tail all face
     * backward.
     */
    public static Direction expectedCompressorFacing(Direction front) {
        return front.getOpposite();
    }

    public static Direction expectedCombustorFacing(Direction front) {
        return front;
    }

    public static Direction expectedTurbineFacing(Direction front) {
        return front.getOpposite();
    }

    public static Direction expectedTailFacing(Direction front) {
        return front.getOpposite();
    }

    /**
     * Example: a fan facing north at z=0 puts the compressor at z=1, the combustor at z=2, the
     * turbine at z=3 and the tail at z=4, since rear is south (+z).
     */
    public static Result evaluate(Level level, BlockPos intakePos, BlockState intakeState) {
        if (!isIntake(intakeState)) {
            return INCOMPLETE;
        }

        Direction front = intakeState.getValue(EngineFanBlock.FACING);
        Direction rear = front.getOpposite();
        BlockPos combustorPos = intakePos.relative(rear, getCombustorDistanceFromIntake(intakeState));
        BlockPos compressorPos = combustorPos.relative(front);
        BlockPos turbinePos = combustorPos.relative(rear);
        BlockPos tailPos = turbinePos.relative(rear);
        // Read once and reused for the tail check, the nozzle check and the type.
        BlockState tailState = level.getBlockState(tailPos);

        // A propeller counts only with a pitch controller directly behind it whose AXIS matches
        // the front's axis.
        if (intakeState.is(ModBlocks.ENGINE_PROPELLER.get())) {
            BlockState controllerState = level.getBlockState(intakePos.relative(rear));
            if (!controllerState.is(ModBlocks.PROPELLER_PITCH_CONTROLLER.get())
                    || controllerState.getValue(PropellerPitchControllerBlock.AXIS) != front.getAxis()) {
                return INCOMPLETE;
            }
        }

        // Short-circuits on the first missing or misfaced part, in order compressor, combustor,
        // turbine, tail.
        if (!isCorePart(level.getBlockState(compressorPos), ModBlocks.ENGINE_COMPRESSOR.get(), expectedCompressorFacing(front))
                || !isCorePart(level.getBlockState(combustorPos), ModBlocks.ENGINE_COMBUSTOR.get(), expectedCombustorFacing(front))
                || !isCorePart(level.getBlockState(turbinePos), ModBlocks.ENGINE_TURBINE.get(), expectedTurbineFacing(front))
                || !isTail(tailState, expectedTailFacing(front))) {
            return INCOMPLETE;
        }

        // A small fan needs its own casing ring; larger intakes start the casing at the compressor.
        BlockPos casingStart = intakeState.is(ModBlocks.ENGINE_FAN.get()) ? intakePos : compressorPos;
        boolean casingComplete = true;
        // Checks each block from casingStart to the one before the tail and stops at the first
        // incomplete ring. A fan is checked at 4 centres (intake, compressor, combustor, turbine);
        // a large fan or propeller at the last 3. The tail's ring belongs to the nozzle check.
        for (BlockPos center = casingStart; casingComplete && !center.equals(tailPos); center = center.relative(rear)) {
            casingComplete = isRingComplete(level, front.getAxis(), center, EngineStructure::isCasing);
        }

        // The nozzle is judged even when the casing is incomplete.
        return new Result(true, casingComplete, isNozzleComplete(level, tailPos, tailState, rear),
                getEngineType(level, combustorPos, intakeState, tailState));
    }

    /**
     * Uses the intake block entity's cached result and evaluates afresh only when no
     * EngineFanBlockEntity is at intakePos.
     */
    public static Result getCached(Level level, BlockPos intakePos, BlockState intakeState) {
        return level.getBlockEntity(intakePos) instanceof EngineFanBlockEntity fan
                ? fan.getCachedStructure()
                : evaluate(level, intakePos, intakeState);
    }

    // Runs on every block change: marks the intakes whose line passes through pos or through a ring centre next to it.
    public static void markDirtyAround(Level level, BlockPos pos, BlockState state) {
        markIntakesAlong(level, pos);
        // Of the 3x3x3 cube, Manhattan distances 1 and 2 keep the 6 face and 12 edge neighbours
        // and skip the centre and 8 corners. This covers every ring offset, so changing a casing
        // or nozzle block reaches the core block at its ring centre.
        for (BlockPos neighbour : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            int distance = pos.distManhattan(neighbour);
            if (distance > 0 && distance < 3 && isEnginePart(level.getBlockState(neighbour))) {
                markIntakesAlong(level, neighbour);
            }
        }
    }

    @Nullable
    public static BlockPos findIntakeFromCombustor(Level level, BlockPos combustorPos, Direction front) {
        // Tries distance 2, then 3. An intake counts only if it faces front and its own combustor
        // distance equals the tried one, so a fan three blocks away or a propeller two away is
        // rejected. Returns null when neither matches.
        for (int distance = FAN_COMBUSTOR_DISTANCE; distance <= PROPELLER_COMBUSTOR_DISTANCE; distance++) {
            BlockPos intakePos = combustorPos.relative(front, distance);
            BlockState intakeState = level.getBlockState(intakePos);
            if (isIntake(intakeState)
                    && intakeState.getValue(EngineFanBlock.FACING) == front
                    && getCombustorDistanceFromIntake(intakeState) == distance) {
                return intakePos;
            }
        }
        return null;
    }

    public static int getCombustorDistanceFromIntake(BlockState intakeState) {
        return intakeState.is(ModBlocks.ENGINE_PROPELLER.get()) ? PROPELLER_COMBUSTOR_DISTANCE : FAN_COMBUSTOR_DISTANCE;
    }

    /**
     * False for a non-intake, or when no combustor with the right facing and block entity sits at
     * the expected distance.
     */
    public static boolean isStartModeActiveFromFan(Level level, BlockPos intakePos, BlockState intakeState) {
        if (!isIntake(intakeState)) {
            return false;
        }
        Direction front = intakeState.getValue(EngineFanBlock.FACING);
        EngineCombustorBlockEntity combustor = getCombustor(level,
                intakePos.relative(front.getOpposite(), getCombustorDistanceFromIntake(intakeState)), front);
        return combustor != null && combustor.isStartModeActive();
    }

    public static boolean isStartModeActiveFromTail(Level level, BlockPos tailPos, Direction tailFacing) {
        EngineCombustorBlockEntity combustor = getCombustorFromTail(level, tailPos, tailFacing);
        return combustor != null && combustor.isStartModeActive();
    }

    public static boolean isCombustorAtMaxPowerFromTail(Level level, BlockPos tailPos, Direction tailFacing) {
        // 15 is the maximum redstone signal strength.
        return getCombustorRedstoneStrengthFromTail(level, tailPos, tailFacing) >= 15;
    }

    public static int getCombustorRedstoneStrengthFromTail(Level level, BlockPos tailPos, Direction tailFacing) {
        EngineCombustorBlockEntity combustor = getCombustorFromTail(level, tailPos, tailFacing);
        // 0 when no combustor is found, the same as an unpowered one.
        return combustor == null ? 0 : combustor.getRedstoneStrength();
    }

    public static boolean isTurbopropTail(Level level, BlockPos tailPos, Direction tailFacing) {
        // The propeller sits 3 + 2 = 5 blocks ahead of the tail. A bound gearbox makes the cached
        // type GAS_TURBINE or TURBOSHAFT, so such an engine is not reported here.
        BlockPos intakePos = tailPos.relative(tailFacing.getOpposite(), PROPELLER_COMBUSTOR_DISTANCE + COMBUSTOR_TAIL_DISTANCE);
        BlockState intakeState = level.getBlockState(intakePos);
        return intakeState.is(ModBlocks.ENGINE_PROPELLER.get())
                && getCached(level, intakePos, intakeState).engineType() == EngineType.TURBOPROP;
    }

    // Counts the complete nozzle rings from the tail outward; 0 when at most the tail's own ring is complete.
    public static int getLastCompleteNozzleRingDistance(Level level, BlockPos tailPos, Direction output) {
        int distance = -1;
        // distance + 1 is the ring being tested, with the tail's own ring at index 0. Example:
        // rings 0, 1 and 2 complete and ring 3 not gives 2.
        while (distance < MAX_NOZZLE_RINGS && isNozzleRingComplete(level, output.getAxis(), tailPos.relative(output, distance + 1))) {
            distance++;
        }
        return Math.max(distance, 0);
    }

    public static boolean isNozzleRingComplete(Level level, Direction.Axis axis, BlockPos center) {
        // Any block whose class implements EngineNozzleLike counts as a nozzle part.
        return isRingComplete(level, axis, center, state -> state.getBlock() instanceof EngineNozzleLike);
    }

    /**
     * Priority order: a bound gas turbine gearbox, then a turboshaft gearbox, then a propeller
     * intake, then the tail block, then the intake size. A propeller engine with a bound gearbox
     * is therefore GAS_TURBINE or TURBOSHAFT, not TURBOPROP.
     */
    private static EngineType getEngineType(Level level, BlockPos combustorPos, BlockState intakeState, BlockState tailState) {
        if (level.getBlockEntity(combustorPos) instanceof EngineCombustorBlockEntity combustor) {
            if (combustor.hasBoundGasTurbineGearbox()) {
                return EngineType.GAS_TURBINE;
            }
            if (combustor.hasBoundTurboshaftGearbox()) {
                return EngineType.TURBOSHAFT;
            }
        }
        if (intakeState.is(ModBlocks.ENGINE_PROPELLER.get())) {
            return EngineType.TURBOPROP;
        }
        if (tailState.is(ModBlocks.ENGINE_AFTERBURNER.get())) {
            return EngineType.AFTERBURNING_TURBOFAN;
        }
        if (tailState.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get())) {
            return EngineType.VARIABLE_AIRFLOW_AFTERBURNING_TURBOFAN;
        }
        if (tailState.is(ModBlocks.VECTOR_BEARING.get())) {
            return EngineType.VECTORING_TURBOFAN;
        }
        return intakeState.is(ModBlocks.LARGE_ENGINE_FAN.get()) ? EngineType.HIGH_BYPASS_TURBOFAN : EngineType.TURBOFAN;
    }

    private static boolean isNozzleComplete(Level level, BlockPos tailPos, BlockState tailState, Direction rear) {
        // This tail needs a single airflow nozzle directly behind it, facing rear, and no ring.
        if (tailState.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get())) {
            BlockState nozzleState = level.getBlockState(tailPos.relative(rear));
            return nozzleState.is(ModBlocks.AIRFLOW_NOZZLE.get()) && nozzleState.getValue(AirflowNozzleBlock.FACING) == rear;
        }
        // A running vector bearing carries its nozzle ring on the contraption and remembers whether it was complete.
        if (level.getBlockEntity(tailPos) instanceof VectorBearingBlockEntity bearing && bearing.isRunning()) {
            return bearing.isAttachedNozzleComplete();
        }
        // Otherwise the eight nozzle blocks must surround the tail position itself.
        return isNozzleRingComplete(level, rear.getAxis(), tailPos);
    }

    @Nullable
    private static EngineCombustorBlockEntity getCombustorFromTail(Level level, BlockPos tailPos, Direction tailFacing) {
        Direction front = tailFacing.getOpposite();
        // Normally the combustor is two blocks ahead of the tail.
        BlockPos combustorPos = tailPos.relative(front, COMBUSTOR_TAIL_DISTANCE);
        // An afterburner behind a vector bearing sits one block further from the combustor.
        if (level.getBlockState(tailPos.relative(front)).is(ModBlocks.VECTOR_BEARING.get())) {
            combustorPos = combustorPos.relative(front);
        }
        return getCombustor(level, combustorPos, front);
    }

    @Nullable
    private static EngineCombustorBlockEntity getCombustor(Level level, BlockPos combustorPos, Direction front) {
        BlockState state = level.getBlockState(combustorPos);
        // Null unless the block is a combustor facing front and carries an
        // EngineCombustorBlockEntity.
        return isCorePart(state, ModBlocks.ENGINE_COMBUSTOR.get(), expectedCombustorFacing(front))
                && level.getBlockEntity(combustorPos) instanceof EngineCombustorBlockEntity combustor
                ? combustor
                : null;
    }

    /**
     * Marks start's own fan, then walks up to six blocks in each of the six directions. An intake
     * found facing the walk direction has start behind it, so its cache is marked. The walk ends
     * at that intake, at a non-engine block, at an unloaded position or at the length limit; an
     * intake with another facing does not stop it.
     */
    private static void markIntakesAlong(Level level, BlockPos start) {
        if (level.getBlockEntity(start) instanceof EngineFanBlockEntity fan) {
            fan.markStructureDirty();
        }
        for (Direction front : Direction.values()) {
            BlockPos.MutableBlockPos cursor = start.mutable();
            // cursor is moved before the loaded check, so the block tested and read is the next
            // one along.
            for (int distance = 1; distance <= MAX_ENGINE_LENGTH && level.isLoaded(cursor.move(front)); distance++) {
                BlockState state = level.getBlockState(cursor);
                if (isIntake(state) && state.getValue(EngineFanBlock.FACING) == front) {
                    if (level.getBlockEntity(cursor) instanceof EngineFanBlockEntity fan) {
                        fan.markStructureDirty();
                    }
                    break;
                }
                if (!isEnginePart(state)) {
                    break;
                }
            }
        }
    }

    private static boolean isRingComplete(Level level, Direction.Axis axis, BlockPos center, Predicate<BlockState> ringPart) {
        // One mutable position is reused for all eight offsets.
        BlockPos.MutableBlockPos ringPos = new BlockPos.MutableBlockPos();
        for (int[] offset : RING_OFFSETS) {
            // The two offsets go on the axes perpendicular to the engine axis: X uses (z, y), Y
            // uses (x, z), Z uses (x, y). Example: Z axis, centre (0, 64, 0), offset {1, -1} gives
            // (1, 63, 0).
            switch (axis) {
                case X -> ringPos.set(center.getX(), center.getY() + offset[1], center.getZ() + offset[0]);
                case Y -> ringPos.set(center.getX() + offset[0], center.getY(), center.getZ() + offset[1]);
                case Z -> ringPos.set(center.getX() + offset[0], center.getY() + offset[1], center.getZ());
            }
            // Returns false at the first ring block that fails the predicate.
            if (!ringPart.test(level.getBlockState(ringPos))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCasing(BlockState state) {
        // Encased fluid pipes and shafts count as casing, so they may take a ring slot.
        return state.getBlock() instanceof EngineCasingLike
                || state.is(ModBlocks.ENGINE_ENCASED_FLUID_PIPE.get())
                || state.is(ModBlocks.ENGINE_ENCASED_SHAFT.get());
    }

    private static boolean isCorePart(BlockState state, Block block, Direction facing) {
        // state.is(block) is checked first so getValue, which throws for a missing property, is
        // only read on the intended block.
        return state.is(block) && state.getValue(DirectionalKineticBlock.FACING) == facing;
    }

    private static boolean isIntake(BlockState state) {
        return state.is(ModBlocks.ENGINE_FAN.get())
                || state.is(ModBlocks.LARGE_ENGINE_FAN.get())
                || state.is(ModBlocks.ENGINE_PROPELLER.get());
    }

    private static boolean isTail(BlockState state, Direction facing) {
        // The vector bearing has its own FACING property, so it must be checked apart from the
        // DirectionalBlock tails.
        if (state.is(ModBlocks.VECTOR_BEARING.get())) {
            return state.getValue(VectorBearingBlock.FACING) == facing;
        }
        return (state.is(ModBlocks.ENGINE_EXHAUST_CONE.get())
                || state.is(ModBlocks.ENGINE_AFTERBURNER.get())
                || state.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get()))
                && state.getValue(DirectionalBlock.FACING) == facing;
    }

    private static boolean isEnginePart(BlockState state) {
        // These are the blocks markIntakesAlong may walk through; casing and ring nozzle blocks
        // are not in the list, except the airflow nozzle.
        return isIntake(state)
                || state.is(ModBlocks.PROPELLER_PITCH_CONTROLLER.get())
                || state.is(ModBlocks.ENGINE_COMPRESSOR.get())
                || state.is(ModBlocks.ENGINE_COMBUSTOR.get())
                || state.is(ModBlocks.ENGINE_TURBINE.get())
                || state.is(ModBlocks.ENGINE_EXHAUST_CONE.get())
                || state.is(ModBlocks.ENGINE_AFTERBURNER.get())
                || state.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get())
                || state.is(ModBlocks.VECTOR_BEARING.get())
                || state.is(ModBlocks.AIRFLOW_NOZZLE.get());
    }
}
