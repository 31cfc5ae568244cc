/*
 * Decides, during Create contraption assembly, whether aero engine blocks stick to the neighbour
 * on a given side. register hooks one attached-check into BlockMovementChecks, and a static flag
 * keeps repeated calls from adding it twice. That check sends each block, by type, to a nozzle,
 * airflow-nozzle or afterburner rule, and returns PASS for anything else so other checks decide.
 * Exhaust nozzles find a shared center block and take their axis either from a vector bearing
 * there or from their own AXIS property. The afterburner rules test the same links from the
 * afterburner's side.
 */
package com.torsavik.aeroengineering.content.contraption;

import com.torsavik.aeroengineering.content.block.AirflowEngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.block.AirflowNozzleBlock;
import com.torsavik.aeroengineering.content.block.EngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.block.EngineExhaustNozzleBlock;
import com.torsavik.aeroengineering.content.block.EngineNozzleLike;
import com.torsavik.aeroengineering.content.block.VectorBearingBlock;
import com.simibubi.create.api.contraption.BlockMovementChecks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class AeroEngineeringMovementChecks {
    private static boolean registered;

    public static void register() {
        if (registered) {
            return;
        }

        BlockMovementChecks.registerAttachedCheck(AeroEngineeringMovementChecks::isNaturallyAttached);
        registered = true;
    }

    /**
     * Types are tested in this order and the first match decides, so a block that was both
     * nozzle-like and an airflow nozzle would take the nozzle rule.
     */
    private static BlockMovementChecks.CheckResult isNaturallyAttached(BlockState state, Level level, BlockPos pos, Direction direction) {
        if (state.getBlock() instanceof EngineNozzleLike) {
            return isNozzleAttached(state, level, pos, direction);
        }

        if (state.getBlock() instanceof AirflowNozzleBlock) {
            return isAirflowNozzleAttached(state, level, pos, direction);
        }

        if (state.getBlock() instanceof EngineAfterburnerBlock) {
            return isAfterburnerAttached(level, pos, direction);
        }

        return BlockMovementChecks.CheckResult.PASS;
    }

    private static BlockMovementChecks.CheckResult isNozzleAttached(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Nozzle-like blocks other than exhaust nozzles attach to any nozzle-like neighbour on any
        // side, and otherwise leave the decision to other checks.
        if (!(state.getBlock() instanceof EngineExhaustNozzleBlock)) {
            return level.getBlockState(pos.relative(direction)).getBlock() instanceof EngineNozzleLike
                    ? BlockMovementChecks.CheckResult.SUCCESS
                    : BlockMovementChecks.CheckResult.PASS;
        }

        BlockPos centerPos = EngineExhaustNozzleBlock.getCenterPos(pos, state);
        BlockState centerState = level.getBlockState(centerPos);
        boolean centeredOnVectorBearing = centerState.getBlock() instanceof VectorBearingBlock;
        // When the center block is a vector bearing, the bearing's facing axis overrides the
        // nozzle's own AXIS, so nozzles ringed around a bearing follow the bearing.
        Direction.Axis axis = centeredOnVectorBearing
                ? centerState.getValue(VectorBearingBlock.FACING).getAxis()
                : state.getValue(EngineExhaustNozzleBlock.AXIS);
        BlockState neighbourState = level.getBlockState(pos.relative(direction));

        if (neighbourState.getBlock() instanceof EngineExhaustNozzleBlock) {
            if (centeredOnVectorBearing) {
                // Both cells must be in the ring around the bearing and the step must stay in the
                // ring's plane. Example: axis Y, offset (1,0,0), direction NORTH gives neighbour
                // offset (1,0,-1), which is in the ring, so this succeeds. Direction UP reaches
                // (1,1,0), which is off the ring, so it fails.
                boolean bothOnBearingRing = isOnBearingRing(pos.subtract(centerPos), axis)
                        && isOnBearingRing(pos.relative(direction).subtract(centerPos), axis);
                boolean aroundRing = direction.getAxis() != axis;
                return BlockMovementChecks.CheckResult.of(bothOnBearingRing && aroundRing);
            }

            // Off a bearing, exhaust nozzles on different axes never join.
            boolean sameAxis = axis == neighbourState.getValue(EngineExhaustNozzleBlock.AXIS);
            if (!sameAxis) {
                return BlockMovementChecks.CheckResult.FAIL;
            }

            BlockPos neighbourCenterPos = EngineExhaustNozzleBlock.getCenterPos(pos.relative(direction), neighbourState);
            boolean sameCenter = centerPos.equals(neighbourCenterPos);
            boolean aroundRing = direction.getAxis() != axis;
            boolean sameAngle = state.getValue(EngineExhaustNozzleBlock.ANGLE) == neighbourState.getValue(EngineExhaustNozzleBlock.ANGLE);
            boolean alongNozzleAxis = direction.getAxis() == axis;

            // Segments stacked along the axis join when their ANGLE values match, even if their
            // centers differ. Otherwise only side-by-side neighbours across the axis that share a
            // center join.
            if (sameAngle && alongNozzleAxis) {
                return BlockMovementChecks.CheckResult.SUCCESS;
            }
            return BlockMovementChecks.CheckResult.of(sameCenter && aroundRing);
        }

        // A bearing-ringed nozzle refuses every neighbour that is not an exhaust nozzle,
        // afterburners included.
        if (centeredOnVectorBearing) {
            return BlockMovementChecks.CheckResult.FAIL;
        }

        // An afterburner joins only when it sits at this nozzle's center and its facing lies on
        // the nozzle axis.
        if (neighbourState.getBlock() instanceof EngineAfterburnerBlock) {
            boolean sameCenter = centerPos.equals(pos.relative(direction));
            boolean sameAxis = neighbourState.getValue(EngineAfterburnerBlock.FACING).getAxis() == axis;
            return BlockMovementChecks.CheckResult.of(sameCenter && sameAxis);
        }

        return BlockMovementChecks.CheckResult.PASS;
    }

    /**
     * Ring cells lie in the plane through the center perpendicular to the axis.
     */
    private static boolean isOnBearingRing(BlockPos offset, Direction.Axis axis) {
        return switch (axis) {
            case X -> offset.getX() == 0 && isRingOffset(offset.getY(), offset.getZ());
            case Y -> offset.getY() == 0 && isRingOffset(offset.getX(), offset.getZ());
            case Z -> offset.getZ() == 0 && isRingOffset(offset.getX(), offset.getY());
        };
    }

    private static boolean isRingOffset(int first, int second) {
        // True for the eight cells of a 3x3 square around the center, but not the center itself.
        // For example (1,-1) is true, while (0,0) and (2,0) are false.
        return Math.abs(first) <= 1 && Math.abs(second) <= 1 && (first != 0 || second != 0);
    }

    private static BlockMovementChecks.CheckResult isAfterburnerAttached(Level level, BlockPos pos, Direction direction) {
        BlockState neighbourState = level.getBlockState(pos.relative(direction));
        // The afterburner's own facing is read back from the level at pos, because only the
        // position is passed in.
        if (neighbourState.getBlock() instanceof AirflowNozzleBlock) {
            return BlockMovementChecks.CheckResult.of(
                    neighbourState.getValue(AirflowNozzleBlock.FACING) == level.getBlockState(pos).getValue(EngineAfterburnerBlock.FACING)
            );
        }

        // Neighbours that are not nozzle-like get PASS. Nozzle-like ones other than exhaust
        // nozzles attach with no further test.
        if (!(neighbourState.getBlock() instanceof EngineNozzleLike)) {
            return BlockMovementChecks.CheckResult.PASS;
        }

        if (!(neighbourState.getBlock() instanceof EngineExhaustNozzleBlock)) {
            return BlockMovementChecks.CheckResult.SUCCESS;
        }

        // An exhaust nozzle attaches only if its center resolves to this afterburner's position.
        BlockPos centerPos = EngineExhaustNozzleBlock.getCenterPos(pos.relative(direction), neighbourState);
        return BlockMovementChecks.CheckResult.of(centerPos.equals(pos));
    }

    private static BlockMovementChecks.CheckResult isAirflowNozzleAttached(BlockState state, Level level, BlockPos pos, Direction direction) {
        Direction facing = state.getValue(AirflowNozzleBlock.FACING);
        // Only the side directly behind the nozzle, opposite its facing, is considered, and every
        // other side gets PASS. The block behind must be an airflow afterburner facing the same
        // way.
        if (direction != facing.getOpposite()) {
            return BlockMovementChecks.CheckResult.PASS;
        }

        BlockState neighbourState = level.getBlockState(pos.relative(direction));
        return BlockMovementChecks.CheckResult.of(
                neighbourState.getBlock() instanceof AirflowEngineAfterburnerBlock
                        && neighbourState.getValue(EngineAfterburnerBlock.FACING) == facing
        );
    }
}
