/*
 * Lets Create's placement helper put engine casings around an engine core and extend existing
 * casings along the engine. getOffset is the entry point: on a core block it searches the eight
 * positions in the plane perpendicular to the core's axis, and on a casing it tries one neighbour
 * along the casing's axis, then the opposite one. In both cases the new casing gets the axis, ring
 * angle and SINGLE segment that EngineCasingBlock.withSegment needs to settle its final segment.
 * Ring positions and the inverse lookup from a casing back to its core share the same per-axis
 * coordinate mapping.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.registry.ModBlocks;

import java.util.List;
import java.util.function.Predicate;

import net.createmod.catnip.placement.IPlacementHelper;
import net.createmod.catnip.placement.PlacementHelpers;
import net.createmod.catnip.placement.PlacementOffset;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class EngineCasingPlacementHelper implements IPlacementHelper {
    /**
     * Registration runs in the static initializer, so the helper is active only once this class
     * has been loaded; the returned ID is kept here.
     */
    public static final int PLACEMENT_HELPER_ID = PlacementHelpers.register(new EngineCasingPlacementHelper());

    @Override
    public Predicate<ItemStack> getItemPredicate() {
        return ModBlocks.ENGINE_CASING::isIn;
    }

    @Override
    public Predicate<BlockState> getStatePredicate() {
        // The helper is triggered either by a core block (fan, compressor, combustor, turbine) or
        // by an existing casing, and getOffset branches on the same split.
        return state -> isEngineCore(state)
                || state.getBlock() instanceof EngineCasingBlock;

    }

    @Override
    public PlacementOffset getOffset(Player player, Level level, BlockState state, BlockPos pos, BlockHitResult ray) {
        // Clicking a casing grows the shell along the engine instead of building a new ring.
        if (state.getBlock() instanceof EngineCasingBlock) {
            return getCasingOffset(player, level, state, pos, ray);
        }

        Direction.Axis axis = getCoreAxis(state);
        // The first usable slot wins, so the four edge-adjacent slots fill before the four
        // corners.
        for (BlockPos candidate : ringPositions(pos, axis)) {
            if (!level.getBlockState(candidate).canBeReplaced()) {
                continue;
            }

            EngineCasingBlock.RingAngle angle = EngineCasingBlock.RingAngle.fromOffset(candidate.subtract(pos), axis);
            // A slot with no matching RingAngle is skipped instead of being placed without an
            // angle.
            if (angle == null) {
                continue;
            }

            // The axis and angle are fixed to the core; SINGLE is only a starting segment that
            // withSegment may change based on the neighbours at the candidate position.
            return PlacementOffset.success(candidate, placedState -> EngineCasingBlock.withSegment(
                    level,
                    candidate,
                    placedState.setValue(EngineCasingBlock.AXIS, axis)
                            .setValue(EngineCasingBlock.ANGLE, angle)
                            .setValue(EngineCasingBlock.SEGMENT, EngineCasingBlock.Segment.SINGLE)
            ));
        }

        // Reached when all eight ring slots are occupied or have no angle.
        return PlacementOffset.fail();
    }

    private static PlacementOffset getCasingOffset(Player player, Level level, BlockState state, BlockPos pos, BlockHitResult ray) {
        Direction.Axis axis = state.getValue(EngineCasingBlock.AXIS);
        // The preferred direction is tried first, and the opposite side serves as a fallback when
        // it is blocked or has no core behind it.
        Direction direction = preferredAxisDirection(player, axis, ray);

        PlacementOffset offset = tryCasingOffset(level, state, pos, direction);
        if (offset.isSuccessful()) {
            return offset;
        }

        return tryCasingOffset(level, state, pos, direction.getOpposite());
    }

    private static PlacementOffset tryCasingOffset(Level level, BlockState state, BlockPos pos, Direction direction) {
        BlockPos candidate = pos.relative(direction);
        if (!level.getBlockState(candidate).canBeReplaced()) {
            return PlacementOffset.fail();
        }

        Direction.Axis axis = state.getValue(EngineCasingBlock.AXIS);
        EngineCasingBlock.RingAngle angle = state.getValue(EngineCasingBlock.ANGLE);
        // The new casing keeps the clicked casing's angle, so its own ring centre is the block
        // next to the core that the clicked casing wraps.
        BlockState centerState = level.getBlockState(centerFromCasing(candidate, axis, angle));
        // Extension is refused beyond the end of the core or onto a core turned another way, so
        // casings never overhang the engine.
        if (!isEngineCore(centerState) || getCoreAxis(centerState) != axis) {
            return PlacementOffset.fail();
        }

        return PlacementOffset.success(candidate, placedState -> EngineCasingBlock.withSegment(
                level,
                candidate,
                placedState.setValue(EngineCasingBlock.AXIS, axis)
                        .setValue(EngineCasingBlock.ANGLE, angle)
                        .setValue(EngineCasingBlock.SEGMENT, EngineCasingBlock.Segment.SINGLE)
        ));
    }

    /**
     * This mirrors offset with a and b negated. For example, on axis Z with a=1 and b=-1, a casing
     * at (5,4,7) maps back to the centre (4,5,7).
     */
    private static BlockPos centerFromCasing(BlockPos casingPos, Direction.Axis axis, EngineCasingBlock.RingAngle angle) {
        int primary = angle.a();
        int secondary = angle.b();
        return switch (axis) {
            case X -> casingPos.offset(0, -secondary, -primary);
            case Y -> casingPos.offset(-primary, 0, -secondary);
            case Z -> casingPos.offset(-primary, -secondary, 0);
        };
    }

    private static Direction preferredAxisDirection(Player player, Direction.Axis axis, BlockHitResult ray) {
        Direction clickedFace = ray.getDirection();
        // A click on an end face of the casing points straight along the axis, so that face is
        // used as it is.
        if (clickedFace.getAxis() == axis) {
            return clickedFace;
        }

        if (axis == Direction.Axis.Y) {
            // For a vertical engine, a click in the lower half of a side face extends downward; a
            // hit at y=10.3 on the block at y=10 gives DOWN.
            return ray.getLocation().y < ray.getBlockPos().getY() + 0.5
                    ? Direction.DOWN
                    : Direction.UP;
        }

        // For horizontal axes, the player's horizontal facing decides when it lies on the axis;
        // for example, on axis X, a player facing west gets WEST.
        Direction looking = player.getDirection();
        if (looking.getAxis() == axis) {
            return looking;
        }

        // When the facing is across the axis, the positive direction is the fixed default.
        return Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
    }

    private static List<BlockPos> ringPositions(BlockPos center, Direction.Axis axis) {
        return List.of(
                offset(center, axis, 1, 0),
                offset(center, axis, -1, 0),
                offset(center, axis, 0, 1),
                offset(center, axis, 0, -1),
                offset(center, axis, 1, 1),
                offset(center, axis, -1, 1),
                offset(center, axis, 1, -1),
                offset(center, axis, -1, -1)
        );
    }

    /**
     * The pair (primary, secondary) is laid into the two world axes other than the core axis: z,y
     * for X, x,z for Y, and x,y for Z.
     */
    private static BlockPos offset(BlockPos center, Direction.Axis axis, int primary, int secondary) {
        return switch (axis) {
            case X -> center.offset(0, secondary, primary);
            case Y -> center.offset(primary, 0, secondary);
            case Z -> center.offset(primary, secondary, 0);
        };
    }

    public static boolean isEngineCore(BlockState state) {
        return state.getBlock() instanceof EngineFanBlock
                || state.getBlock() instanceof EngineCompressorBlock
                || state.getBlock() instanceof EngineCombustorBlock
                || state.getBlock() instanceof EngineTurbineBlock;
    }

    public static Direction.Axis getCoreAxis(BlockState state) {
        if (state.getBlock() instanceof EngineFanBlock) {
            return state.getValue(EngineFanBlock.FACING).getAxis();
        } else if (state.getBlock() instanceof EngineTurbineBlock) {
            return state.getValue(EngineTurbineBlock.FACING).getAxis();
        } else if (state.getBlock() instanceof EngineCompressorBlock) {
            return state.getValue(EngineCompressorBlock.FACING).getAxis();
        } else if (state.getBlock() instanceof EngineCombustorBlock) {
            return state.getValue(EngineCombustorBlock.FACING).getAxis();
        }
        // Non-core states fall back to Z, so callers should check isEngineCore first, as
        // tryCasingOffset does.
        return Direction.Axis.Z;
    }
}
