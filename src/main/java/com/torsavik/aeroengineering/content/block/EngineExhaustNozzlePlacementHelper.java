/*
 * Proposes where a held exhaust nozzle should go when the player aims at a block that nozzles can
 * surround, or at an existing nozzle. Aiming at a nozzle extends it one block along its axis. The
 * preferred side is tried first, then the opposite side. Aiming at any other accepted block scans
 * eight ring slots around it, in the plane across the nozzle axis, and takes the first free slot
 * that has a RingAngle. Both paths set the axis, angle and a SINGLE segment, then pass the state
 * through withSegment at the chosen position.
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

public class EngineExhaustNozzlePlacementHelper implements IPlacementHelper {
    /**
     * Registration runs once, when this class is first initialized, and the returned id is kept in
     * this constant.
     */
    public static final int PLACEMENT_HELPER_ID = PlacementHelpers.register(new EngineExhaustNozzlePlacementHelper());

    @Override
    public Predicate<ItemStack> getItemPredicate() {
        return ModBlocks.ENGINE_EXHAUST_NOZZLE::isIn;
    }

    @Override
    public Predicate<BlockState> getStatePredicate() {
        // The two accepted cases match the two branches of getOffset: a block nozzles can be
        // placed around, or an existing nozzle to extend.
        return state -> EngineExhaustNozzleBlock.canAttachAround(state)
                || state.getBlock() instanceof EngineExhaustNozzleBlock;
    }

    @Override
    public PlacementOffset getOffset(Player player, Level level, BlockState state, BlockPos pos, BlockHitResult ray) {
        if (state.getBlock() instanceof EngineExhaustNozzleBlock) {
            return getNozzleOffset(player, level, state, pos, ray);
        }

        // The axis comes from the aimed-at block, so the ring slots lie in the plane perpendicular
        // to it.
        Direction.Axis axis = EngineExhaustNozzleBlock.getNozzleAxis(state);
        for (BlockPos candidate : ringPositions(pos, axis)) {
            if (!level.getBlockState(candidate).canBeReplaced()) {
                continue;
            }
            // A null angle means the offset has no ring angle on this axis, so the slot is skipped
            // and the scan continues.
            EngineExhaustNozzleBlock.RingAngle angle = EngineExhaustNozzleBlock.RingAngle.fromOffset(candidate.subtract(pos), axis);
            if (angle == null) {
                continue;
            }
            // SINGLE is only a starting value; the state then goes through withSegment, which gets
            // the level and the target position.
            return PlacementOffset.success(candidate, placedState -> EngineExhaustNozzleBlock.withSegment(level, candidate,
                    placedState.setValue(EngineExhaustNozzleBlock.AXIS, axis)
                            .setValue(EngineExhaustNozzleBlock.ANGLE, angle)
                            .setValue(EngineExhaustNozzleBlock.SEGMENT, EngineExhaustNozzleBlock.Segment.SINGLE)));
        }

        // Reached when all eight slots are occupied or have no angle.
        return PlacementOffset.fail();
    }

    private static PlacementOffset getNozzleOffset(Player player, Level level, BlockState state, BlockPos pos, BlockHitResult ray) {
        Direction.Axis axis = state.getValue(EngineExhaustNozzleBlock.AXIS);
        Direction direction = preferredAxisDirection(player, axis, ray);
        // If the preferred neighbour cannot be replaced, the opposite neighbour on the same axis
        // is tried before giving up.
        PlacementOffset offset = tryNozzleOffset(level, state, pos, direction);
        if (offset.isSuccessful()) {
            return offset;
        }
        return tryNozzleOffset(level, state, pos, direction.getOpposite());
    }

    private static PlacementOffset tryNozzleOffset(Level level, BlockState state, BlockPos pos, Direction direction) {
        BlockPos candidate = pos.relative(direction);
        if (!level.getBlockState(candidate).canBeReplaced()) {
            return PlacementOffset.fail();
        }

        Direction.Axis axis = state.getValue(EngineExhaustNozzleBlock.AXIS);
        EngineExhaustNozzleBlock.RingAngle angle = state.getValue(EngineExhaustNozzleBlock.ANGLE);
        // Axis, angle and nozzle type are copied from the clicked nozzle, so the new block
        // continues the same line in the same ring slot.
        return PlacementOffset.success(candidate, placedState -> EngineExhaustNozzleBlock.withSegment(level, candidate,
                placedState.setValue(EngineExhaustNozzleBlock.AXIS, axis)
                        .setValue(EngineExhaustNozzleBlock.ANGLE, angle)
                        .setValue(EngineExhaustNozzleBlock.NOZZLE_TYPE, state.getValue(EngineExhaustNozzleBlock.NOZZLE_TYPE))
                        .setValue(EngineExhaustNozzleBlock.SEGMENT, EngineExhaustNozzleBlock.Segment.SINGLE)));
    }

    /**
     * Picks the extension side in order: the clicked face if it lies on the axis; for a vertical
     * axis, the half of the block that was hit; the player's horizontal facing if it lies on the
     * axis; else the positive direction. Example: a hit at y 64.3 on a block at y 64 is below
     * 64.5, so DOWN.
     */
    private static Direction preferredAxisDirection(Player player, Direction.Axis axis, BlockHitResult ray) {
        Direction clickedFace = ray.getDirection();
        if (clickedFace.getAxis() == axis) {
            return clickedFace;
        }
        if (axis == Direction.Axis.Y) {
            return ray.getLocation().y < ray.getBlockPos().getY() + 0.5 ? Direction.DOWN : Direction.UP;
        }

        Direction looking = player.getDirection();
        if (looking.getAxis() == axis) {
            return looking;
        }
        return Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
    }

    /**
     * The four edge neighbours come before the four corners, so an edge slot wins whenever one is
     * free.
     */
    private static List<BlockPos> ringPositions(BlockPos center, Direction.Axis axis) {
        return List.of(
                offset(center, axis, 1, 0),
                offset(center, axis, -1, 0),
                offset(center, axis, 0, 1),
                offset(center, axis, 0, -1),
                offset(center, axis, 1, 1),
                offset(center, axis, -1, 1),
                offset(center, axis, 1, -1),
                offset(center, axis, -1, -1));
    }

    /**
     * first and second map onto the two axes perpendicular to axis. For example, axis Y with (1,
     * -1) gives center plus (1, 0, -1).
     */
    private static BlockPos offset(BlockPos center, Direction.Axis axis, int first, int second) {
        return switch (axis) {
            case X -> center.offset(0, second, first);
            case Y -> center.offset(first, 0, second);
            case Z -> center.offset(first, second, 0);
        };
    }
}
