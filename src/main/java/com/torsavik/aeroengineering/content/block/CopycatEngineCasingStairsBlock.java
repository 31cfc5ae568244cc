/*
 * Copycat engine casing shaped like stairs, following vanilla stair conventions for facing, half
 * and corner shape. Placement and every horizontal neighbour update rerun getStairsShape, which
 * reads the stairs behind and in front. getShape then builds the outline from a half slab plus up
 * to four 8-pixel quarter cubes chosen by that shape. Vanilla stairs count as stair neighbours, so
 * corners form in rows that mix both kinds.
 */
package com.torsavik.aeroengineering.content.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CopycatEngineCasingStairsBlock extends AbstractCopycatEngineCasingBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;

    public CopycatEngineCasingStairsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, Half.BOTTOM)
                .setValue(SHAPE, StairsShape.STRAIGHT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, SHAPE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        BlockPos pos = context.getClickedPos();
        // Top half when the underside of a block is clicked, or a side face in its upper half.
        // Clicking a side at 0.7 of the block's height gives TOP, and clicking any top face gives
        // BOTTOM.
        boolean top = clickedFace == Direction.DOWN
                || clickedFace != Direction.UP && context.getClickLocation().y - pos.getY() > 0.5;
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection())
                .setValue(HALF, top ? Half.TOP : Half.BOTTOM);
        // Facing and half are set first because getStairsShape reads both from this partly built
        // state.
        return state.setValue(SHAPE, getStairsShape(state, context.getLevel(), pos));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only horizontal neighbours can change the corner, so updates from above or below leave
        // the state as it is.
        return direction.getAxis().isHorizontal() ? state.setValue(SHAPE, getStairsShape(state, level, pos)) : state;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean top = state.getValue(HALF) == Half.TOP;
        Direction facing = state.getValue(FACING);
        StairsShape stairsShape = state.getValue(SHAPE);
        // The slab fills the half named by HALF and the step quarters fill the other half, so
        // stepY is 8 for a bottom stair and 0 for a top one.
        VoxelShape shape = top ? box(0, 8, 0, 16, 16, 16) : box(0, 0, 0, 16, 8, 16);
        double stepY = top ? 0 : 8;
        // The step layer is a 2 by 2 grid of quarters, with x and z each 0 or 1.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                // back is the quarter row on the facing side; left and right are the rows on its
                // counter-clockwise and clockwise sides.
                boolean back = isOnSide(x, z, facing);
                boolean left = isOnSide(x, z, facing.getCounterClockWise());
                boolean right = isOnSide(x, z, facing.getClockWise());
                // Straight fills two quarters, inner corners three and outer corners one. Facing
                // NORTH with INNER_LEFT fills z 0 or x 0 (WEST), giving quarters (0,0), (1,0) and
                // (0,1).
                boolean filled = switch (stairsShape) {
                    case STRAIGHT -> back;
                    case INNER_LEFT -> back || left;
                    case INNER_RIGHT -> back || right;
                    case OUTER_LEFT -> back && left;
                    case OUTER_RIGHT -> back && right;
                };
                if (filled) {
                    // Quarter (x,z) spans x*8 to x*8+8 and z*8 to z*8+8, e.g. (1,0) covers x from
                    // 8 to 16 and z from 0 to 8.
                    shape = Shapes.or(shape, box(x * 8, stepY, z * 8, x * 8 + 8, stepY + 8, z * 8 + 8));
                }
            }
        }
        return shape;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // SHAPE is kept because a rotation does not change a corner's handedness.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    // A mirror image turns left-handed corners into right-handed ones.
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Without this early return a NONE mirror would still swap left and right.
        if (mirror == Mirror.NONE) {
            return state;
        }
        StairsShape mirrored = switch (state.getValue(SHAPE)) {
            case STRAIGHT -> StairsShape.STRAIGHT;
            case INNER_LEFT -> StairsShape.INNER_RIGHT;
            case INNER_RIGHT -> StairsShape.INNER_LEFT;
            case OUTER_LEFT -> StairsShape.OUTER_RIGHT;
            case OUTER_RIGHT -> StairsShape.OUTER_LEFT;
        };
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING))).setValue(SHAPE, mirrored);
    }

    /**
     * Picks a row or column of the 2 by 2 grid. EAST falls to the default; only horizontal sides
     * ever reach this method.
     */
    private static boolean isOnSide(int x, int z, Direction side) {
        return switch (side) {
            case NORTH -> z == 0;
            case SOUTH -> z == 1;
            case WEST -> x == 0;
            default -> x == 1;
        };
    }

    // Vanilla's rule: a stair behind turned across makes an outer corner, one in front an inner corner.
    private static StairsShape getStairsShape(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // The stair behind is the neighbour in the FACING direction.
        BlockState behind = level.getBlockState(pos.relative(facing));
        // Only a stair on the same half can shape this one.
        if (isStairs(behind) && behind.getValue(HALF) == state.getValue(HALF)) {
            Direction behindFacing = behind.getValue(FACING);
            // canTakeShape blocks the corner when the block on the side opposite behindFacing is a
            // stair with this one's facing and half. For example, facing NORTH with an EAST-facing
            // stair behind, the WEST neighbour is checked.
            if (behindFacing.getAxis() != facing.getAxis() && canTakeShape(state, level, pos, behindFacing.getOpposite())) {
                // Facing NORTH with the stair behind facing WEST gives OUTER_LEFT; one facing EAST
                // gives OUTER_RIGHT.
                return behindFacing == facing.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
            }
        }

        // The front neighbour is opposite FACING. Here the side checked is frontFacing itself, not
        // its opposite.
        BlockState front = level.getBlockState(pos.relative(facing.getOpposite()));
        if (isStairs(front) && front.getValue(HALF) == state.getValue(HALF)) {
            Direction frontFacing = front.getValue(FACING);
            if (frontFacing.getAxis() != facing.getAxis() && canTakeShape(state, level, pos, frontFacing)) {
                // Facing NORTH with the stair in front facing WEST gives INNER_LEFT; one facing
                // EAST gives INNER_RIGHT.
                return frontFacing == facing.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
            }
        }
        // No stair neighbours, or only ones on the same axis, leave the stair straight.
        return StairsShape.STRAIGHT;
    }

    private static boolean canTakeShape(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        BlockState neighbour = level.getBlockState(pos.relative(side));
        // False only for a stair that matches both this one's facing and half, so a straight run
        // is not turned into a corner.
        return !isStairs(neighbour) || neighbour.getValue(FACING) != state.getValue(FACING)
                || neighbour.getValue(HALF) != state.getValue(HALF);
    }

    private static boolean isStairs(BlockState state) {
        // Vanilla stairs use the same HORIZONTAL_FACING and HALF properties, so the getValue calls
        // above work for either kind.
        return state.getBlock() instanceof CopycatEngineCasingStairsBlock || state.getBlock() instanceof StairBlock;
    }
}
