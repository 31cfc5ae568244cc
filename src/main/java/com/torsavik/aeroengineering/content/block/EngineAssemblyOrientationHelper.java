/*
 * Realigns an engine built in a straight line behind a fan: compressor, combustor and turbine,
 * then one tail block (exhaust cone, either afterburner or vector bearing). scheduleRealignFromFan
 * defers the work by one server tick and then calls realignFromFan. That method first checks the
 * whole line with matchesEngineLine, then rewrites each part's FACING, the casing rings around the
 * core positions and the nozzle ring around the tail. Kinetic parts are switched through
 * KineticBlockEntity.switchToBlockState, the others through setBlock with client and known-shape
 * flags, and a block is written only when its state differs.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
final class EngineAssemblyOrientationHelper {
    // The eight positions surrounding a core block in the plane perpendicular to the engine axis.
    private static final int[][] RING_OFFSETS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {-1, 1}, {1, -1}, {-1, -1}
    };

    private EngineAssemblyOrientationHelper() {}

    /**
     * Queues a TickTask for the current tick count plus one, so the realignment runs on a later
     * server tick rather than inside the caller. The position is made immutable because a mutable
     * position could change before the task runs. The task does nothing if that position is no
     * longer loaded.
     */
    static void scheduleRealignFromFan(ServerLevel level, BlockPos fanPos, Direction front) {
        BlockPos immutableFanPos = fanPos.immutable();
        level.getServer().tell(new TickTask(
                level.getServer().getTickCount() + 1, () -> {
                    if (!level.isLoaded(immutableFanPos)) {
                        return;
                    }
                    realignFromFan(level, immutableFanPos, front);
                }));
    }

    /**
     * Treats front as the fan's facing, so the parts sit at distances 1 to 4 along rear. It
     * returns without changes if the block at fanPos is neither fan type or the line does not
     * match.
     */
    static void realignFromFan(ServerLevel level, BlockPos fanPos, Direction front) {
        BlockState fanState = level.getBlockState(fanPos);
        if (!fanState.is(ModBlocks.ENGINE_FAN.get()) && !fanState.is(ModBlocks.LARGE_ENGINE_FAN.get())) {
            return;
        }

        boolean isLargeFan = fanState.is(ModBlocks.LARGE_ENGINE_FAN.get());
        Direction rear = front.getOpposite();
        Direction.Axis axis = front.getAxis();

        if (!matchesEngineLine(level, fanPos, rear)) {
            return;
        }

        // The fan and the three core parts are changed as kinetic blocks, passing true. The
        // exhaust cone and afterburner tails pass false and use a plain setBlock.
        setFacing(level, fanPos, EngineFanBlock.FACING, front, true);

        BlockPos compressorPos = fanPos.relative(rear);
        setFacing(level, compressorPos, EngineCompressorBlock.FACING,
                EngineStructure.expectedCompressorFacing(front), true);

        BlockPos combustorPos = compressorPos.relative(rear);
        setFacing(level, combustorPos, EngineCombustorBlock.FACING,
                EngineStructure.expectedCombustorFacing(front), true);

        BlockPos turbinePos = combustorPos.relative(rear);
        setFacing(level, turbinePos, EngineTurbineBlock.FACING,
                EngineStructure.expectedTurbineFacing(front), true);

        BlockPos tailPos = turbinePos.relative(rear);
        Direction tailFacing = EngineStructure.expectedTailFacing(front);
        BlockState tailState = level.getBlockState(tailPos);
        if (tailState.is(ModBlocks.ENGINE_EXHAUST_CONE.get())) {
            setFacing(level, tailPos, EngineExhaustConeBlock.FACING, tailFacing, false);
        } else if (tailState.is(ModBlocks.ENGINE_AFTERBURNER.get())
                || tailState.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get())) {
            setFacing(level, tailPos, EngineAfterburnerBlock.FACING, tailFacing, false);
        } else if (tailState.is(ModBlocks.VECTOR_BEARING.get())) {
            BlockState correctedState = tailState
                    .setValue(VectorBearingBlock.FACING, tailFacing)
                    .setValue(VectorBearingBlock.ROTATION_AXIS, defaultVectorBearingRotationAxis(axis));
            if (!correctedState.equals(tailState)) {
                KineticBlockEntity.switchToBlockState(level, tailPos, correctedState);
            }
        }

        // Casing rings sit around distances 0 to 3 from the fan, which are the fan, compressor,
        // combustor and turbine. A small fan gives rings at 0, 1, 2 and 3. A large fan starts at
        // 1, so the ring around the fan itself is left untouched.
        int casingStart = isLargeFan ? 1 : 0;
        for (int coreDistance = casingStart; coreDistance < 4; coreDistance++) {
            BlockPos center = fanPos.relative(rear, coreDistance);
            realignCasingRing(level, center, axis);
        }
        // The nozzle ring surrounds the tail at distance 4, which is tailPos.
        realignNozzleRing(level, tailPos, axis);
    }

    /**
     * Checks only the four positions behind the fan; the caller has already checked the fan's
     * block type. The tail may be any of four block types.
     */
    private static boolean matchesEngineLine(ServerLevel level, BlockPos fanPos, Direction rear) {
        BlockPos compressorPos = fanPos.relative(rear);
        BlockPos combustorPos = compressorPos.relative(rear);
        BlockPos turbinePos = combustorPos.relative(rear);
        BlockPos tailPos = turbinePos.relative(rear);

        BlockState compressorState = level.getBlockState(compressorPos);
        BlockState combustorState = level.getBlockState(combustorPos);
        BlockState turbineState = level.getBlockState(turbinePos);
        BlockState tailState = level.getBlockState(tailPos);

        return compressorState.is(ModBlocks.ENGINE_COMPRESSOR.get())
                && combustorState.is(ModBlocks.ENGINE_COMBUSTOR.get())
                && turbineState.is(ModBlocks.ENGINE_TURBINE.get())
                && (tailState.is(ModBlocks.ENGINE_EXHAUST_CONE.get())
                || tailState.is(ModBlocks.ENGINE_AFTERBURNER.get())
                || tailState.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get())
                || tailState.is(ModBlocks.VECTOR_BEARING.get()));
    }

    /**
     * Visits all eight ring neighbours and changes only EngineCasingBlock instances. An offset
     * that fromOffset maps to null is skipped. withSegment receives the state with axis and angle
     * already set.
     */
    private static void realignCasingRing(ServerLevel level, BlockPos center, Direction.Axis axis) {
        BlockPos.MutableBlockPos ringPos = new BlockPos.MutableBlockPos();
        for (int[] offset : RING_OFFSETS) {
            setRingPosition(ringPos, center, axis, offset[0], offset[1]);
            BlockState ringState = level.getBlockState(ringPos);
            if (ringState.getBlock() instanceof EngineCasingBlock) {
                EngineCasingBlock.RingAngle angle = EngineCasingBlock.RingAngle.fromOffset(
                        ringPos.subtract(center), axis);
                if (angle == null) {
                    continue;
                }
                BlockState correctedState = EngineCasingBlock.withSegment(level, ringPos, ringState
                        .setValue(EngineCasingBlock.AXIS, axis)
                        .setValue(EngineCasingBlock.ANGLE, angle));
                if (!correctedState.equals(ringState)) {
                    level.setBlock(ringPos, correctedState, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
        }
    }

    /**
     * Mirrors realignCasingRing, but only for EngineExhaustNozzleBlock instances around the tail
     * position.
     */
    private static void realignNozzleRing(ServerLevel level, BlockPos center, Direction.Axis axis) {
        BlockPos.MutableBlockPos ringPos = new BlockPos.MutableBlockPos();
        for (int[] offset : RING_OFFSETS) {
            setRingPosition(ringPos, center, axis, offset[0], offset[1]);
            BlockState ringState = level.getBlockState(ringPos);
            if (ringState.getBlock() instanceof EngineExhaustNozzleBlock) {
                EngineExhaustNozzleBlock.RingAngle angle = EngineExhaustNozzleBlock.RingAngle.fromOffset(
                        ringPos.subtract(center), axis);
                if (angle == null) {
                    continue;
                }
                BlockState correctedState = EngineExhaustNozzleBlock.withSegment(level, ringPos, ringState
                        .setValue(EngineExhaustNozzleBlock.AXIS, axis)
                        .setValue(EngineExhaustNozzleBlock.ANGLE, angle));
                if (!correctedState.equals(ringState)) {
                    level.setBlock(ringPos, correctedState, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
        }
    }

    /**
     * Does nothing if the block at pos lacks the property, for example when another block sits
     * there, or if it already has the value. The == comparison holds for enum values such as
     * Direction.
     */
    private static <T extends Comparable<T>> void setFacing(
            ServerLevel level, BlockPos pos, Property<T> property, T value, boolean kinetic) {
        BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(property) || state.getValue(property) == value) {
            return;
        }
        BlockState correctedState = state.setValue(property, value);
        if (kinetic) {
            KineticBlockEntity.switchToBlockState(level, pos, correctedState);
        } else {
            level.setBlock(pos, correctedState, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /**
     * Always returns an axis perpendicular to the engine axis: X maps to Z, while Y and Z both map
     * to X.
     */
    private static Direction.Axis defaultVectorBearingRotationAxis(Direction.Axis facingAxis) {
        return switch (facingAxis) {
            case X -> Direction.Axis.Z;
            case Y, Z -> Direction.Axis.X;
        };
    }

    // Maps the two in-plane ring components onto world coordinates for the given engine axis.
    private static void setRingPosition(
            BlockPos.MutableBlockPos target, BlockPos center, Direction.Axis axis, int offsetA, int offsetB) {
        // offsetA is always horizontal. For example, with axis Z, center (10,64,5) and offset
        // {1,-1}, the ring position is (11,63,5). With axis Y, offsetB moves along Z instead of Y.
        switch (axis) {
            case X -> target.set(center.getX(), center.getY() + offsetB, center.getZ() + offsetA);
            case Y -> target.set(center.getX() + offsetA, center.getY(), center.getZ() + offsetB);
            case Z -> target.set(center.getX() + offsetA, center.getY() + offsetB, center.getZ());
        }
    }
}
