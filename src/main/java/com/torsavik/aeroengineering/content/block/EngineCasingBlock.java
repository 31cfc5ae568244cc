/*
 * Keeps a ring of casing blocks around an engine core. Each casing stores the core's axis, one of
 * eight positions around the core, and a segment shape. The shape depends on whether matching
 * casings sit on either side of it along that axis. Placement looks for a core among the six face
 * neighbours and works out the axis and position from the offset. Neighbour updates then recompute
 * the segment through withSegment. Rotation and mirroring turn the position into a world offset,
 * transform that offset, and read it back through RingAngle.fromOffset.
 */
package com.torsavik.aeroengineering.content.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EngineCasingBlock extends Block implements EngineCasingLike {
    /**
     * Holds the axis of the core this casing was placed against. Segment and center lookups
     * compare it with the core's current axis.
     */
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);
    public static final EnumProperty<RingAngle> ANGLE = EnumProperty.create("angle", RingAngle.class);
    public static final EnumProperty<Segment> SEGMENT = EnumProperty.create("segment", Segment.class);

    public EngineCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // These defaults are returned as-is when no core is adjacent at placement time.
        registerDefaultState(stateDefinition.any()
                .setValue(AXIS, Direction.Axis.Z)
                .setValue(ANGLE, RingAngle.SOUTH)
                .setValue(SEGMENT, Segment.SINGLE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, ANGLE, SEGMENT);
    }

    @Override
    public VoxelShape getShape(
            BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is a full cube in every state; none of the three properties affect it.
        return Shapes.block();
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult) {
        // Item use is handed entirely to EngineCasingPlacement, which receives this casing's state
        // and position.
        return EngineCasingPlacement.useOnEngineCore(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Only face neighbours are scanned, so a new casing can only get a non-diagonal angle
        // here. A core found along its own axis gives a zero in-plane offset, fromOffset returns
        // null, and the scan moves on. The first core in Direction.values() order that gives an
        // angle wins.
        for (Direction direction : Direction.values()) {
            BlockPos center = pos.relative(direction);
            BlockState centerState = level.getBlockState(center);
            if (!EngineCasingPlacementHelper.isEngineCore(centerState)) {
                continue;
            }
            Direction.Axis axis = EngineCasingPlacementHelper.getCoreAxis(centerState);
            // Example: a Z-axis core at the center and the casing at center plus (1,0,0) gives
            // offset (1,0,0), and fromOffset maps that to EAST.
            RingAngle angle = RingAngle.fromOffset(pos.subtract(center), axis);
            if (angle != null) {
                return withSegment(level, pos, defaultBlockState()
                        .setValue(AXIS, axis)
                        .setValue(ANGLE, angle));
            }
        }
        return defaultBlockState();
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            Direction direction,
            BlockState neighbourState,
            LevelAccessor level,
            BlockPos pos,
            BlockPos neighbourPos) {
        // Only a neighbour along the casing's axis (a possible segment partner) or the core itself
        // can change the segment. Any other neighbour change leaves the state untouched.
        if (direction.getAxis() != state.getValue(AXIS)
                && !neighbourPos.equals(centerFromCasing(pos, state.getValue(AXIS), state.getValue(ANGLE)))) {
            return state;
        }
        return withSegment(level, pos, state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Direction.Axis oldAxis = state.getValue(AXIS);
        Direction.Axis newAxis = rotateAxis(oldAxis, rotation);
        RingAngle newAngle = rotateAngle(state.getValue(ANGLE), oldAxis, newAxis, rotation);
        return state.setValue(AXIS, newAxis).setValue(ANGLE, newAngle);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        Direction.Axis axis = state.getValue(AXIS);
        RingAngle newAngle = mirrorAngle(state.getValue(ANGLE), axis, mirror);
        return state.setValue(ANGLE, newAngle);
    }

    /**
     * Rotation acts about the vertical axis, so a Y axis never changes. A quarter turn swaps X and
     * Z, and a half turn keeps the axis.
     */
    private static Direction.Axis rotateAxis(Direction.Axis axis, Rotation rotation) {
        if (axis == Direction.Axis.Y || rotation == Rotation.NONE || rotation == Rotation.CLOCKWISE_180) {
            return axis;
        }
        return axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    /**
     * Example: Z axis, EAST gives offset (1,0,0). CLOCKWISE_90 turns it into (0,0,1), and reading
     * that on the new X axis (first comes from z, second from y) gives EAST again. A null read
     * keeps the old angle.
     */
    private static RingAngle rotateAngle(
            RingAngle angle,
            Direction.Axis oldAxis,
            Direction.Axis newAxis,
            Rotation rotation) {
        BlockPos rotatedOffset = rotateOffset(offsetFor(oldAxis, angle), rotation);
        RingAngle rotated = RingAngle.fromOffset(rotatedOffset, newAxis);
        return rotated == null ? angle : rotated;
    }

    /**
     * The angle is mirrored in world space and read back on the same axis, because mirroring never
     * swaps axes.
     */
    private static RingAngle mirrorAngle(RingAngle angle, Direction.Axis axis, Mirror mirror) {
        BlockPos mirroredOffset = mirrorOffset(offsetFor(axis, angle), mirror);
        RingAngle mirrored = RingAngle.fromOffset(mirroredOffset, axis);
        return mirrored == null ? angle : mirrored;
    }

    /**
     * Places the angle's two components in the plane perpendicular to the axis. X uses z for a and
     * y for b, Y uses x and z, and Z uses x and y. This matches the components fromOffset reads
     * back.
     */
    private static BlockPos offsetFor(Direction.Axis axis, RingAngle angle) {
        return switch (axis) {
            case X -> new BlockPos(0, angle.b(), angle.a());
            case Y -> new BlockPos(angle.a(), 0, angle.b());
            case Z -> new BlockPos(angle.a(), angle.b(), 0);
        };
    }

    /**
     * Rotates the offset about the y axis. A clockwise quarter turn maps (x, z) to (-z, x), for
     * example (1,0,0) to (0,0,1).
     */
    private static BlockPos rotateOffset(BlockPos offset, Rotation rotation) {
        return switch (rotation) {
            case NONE -> offset;
            case CLOCKWISE_90 -> new BlockPos(-offset.getZ(), offset.getY(), offset.getX());
            case CLOCKWISE_180 -> new BlockPos(-offset.getX(), offset.getY(), -offset.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(offset.getZ(), offset.getY(), -offset.getX());
        };
    }

    /**
     * LEFT_RIGHT negates z and FRONT_BACK negates x. The y component is never changed.
     */
    private static BlockPos mirrorOffset(BlockPos offset, Mirror mirror) {
        return switch (mirror) {
            case NONE -> offset;
            case LEFT_RIGHT -> new BlockPos(offset.getX(), offset.getY(), -offset.getZ());
            case FRONT_BACK -> new BlockPos(-offset.getX(), offset.getY(), offset.getZ());
        };
    }

    /**
     * Returns SINGLE unless the block at this casing's computed center is a core with the same
     * axis. Otherwise the segment comes from the casings directly before and after this one along
     * the axis. Placement and neighbour updates both call it.
     */
    public static BlockState withSegment(LevelReader level, BlockPos pos, BlockState state) {
        Direction.Axis axis = state.getValue(AXIS);
        RingAngle angle = state.getValue(ANGLE);
        BlockState centerState = level.getBlockState(centerFromCasing(pos, axis, angle));
        if (!EngineCasingPlacementHelper.isEngineCore(centerState)
                || EngineCasingPlacementHelper.getCoreAxis(centerState) != axis) {
            return state.setValue(SEGMENT, Segment.SINGLE);
        }

        // Example: when matching casings sit on both the negative and positive sides,
        // fromConnections gives MIDDLE.
        boolean negativeConnected = connectsTo(
                level,
                pos.relative(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE)),
                axis,
                angle);
        boolean positiveConnected = connectsTo(
                level,
                pos.relative(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE)),
                axis,
                angle);
        return state.setValue(SEGMENT, Segment.fromConnections(negativeConnected, positiveConnected));
    }

    /**
     * A neighbour connects only if it is a casing with the same axis and angle, and its own center
     * also holds a core with that axis. In that case the two casings sit in the same position of
     * rings around cores lined up along the axis.
     */
    private static boolean connectsTo(
            LevelReader level,
            BlockPos pos,
            Direction.Axis axis,
            RingAngle angle) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof EngineCasingBlock)
                || state.getValue(AXIS) != axis
                || state.getValue(ANGLE) != angle) {
            return false;
        }
        BlockState centerState = level.getBlockState(centerFromCasing(pos, axis, angle));
        return EngineCasingPlacementHelper.isEngineCore(centerState)
                && EngineCasingPlacementHelper.getCoreAxis(centerState) == axis;
    }

    /**
     * Undoes offsetFor. Example: a Y-axis casing at (5,64,5) with NORTH (0,-1) has its center at
     * (5,64,6).
     */
    private static BlockPos centerFromCasing(BlockPos casingPos, Direction.Axis axis, RingAngle angle) {
        return switch (axis) {
            case X -> casingPos.offset(0, -angle.b(), -angle.a());
            case Y -> casingPos.offset(-angle.a(), 0, -angle.b());
            case Z -> casingPos.offset(-angle.a(), -angle.b(), 0);
        };
    }

    /**
     * Each constant pairs a name with an (a, b) offset, each component being -1, 0 or 1. The pairs
     * cover all eight non-zero combinations once.
     */
    public enum RingAngle implements StringRepresentable {
        NORTH("north", 0, -1),
        NORTH_EAST("north_east", 1, -1),
        EAST("east", 1, 0),
        SOUTH_EAST("south_east", 1, 1),
        SOUTH("south", 0, 1),
        SOUTH_WEST("south_west", -1, 1),
        WEST("west", -1, 0),
        NORTH_WEST("north_west", -1, -1);

        private final String name;
        private final int first;
        private final int second;

        RingAngle(String name, int first, int second) {
            this.name = name;
            this.first = first;
            this.second = second;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /**
         * True for the four corner positions, where both components are non-zero.
         */
        public boolean isDiagonal() {
            return first != 0 && second != 0;
        }

        public int a() {
            return first;
        }

        public int b() {
            return second;
        }

        /**
         * Only the signs of the two in-plane components are used, so an offset of any length maps
         * to one of the eight angles. The component along the axis is ignored, and null comes back
         * when both in-plane signs are zero.
         */
        public static @Nullable RingAngle fromOffset(BlockPos offset, Direction.Axis axis) {
            int first;
            int second;
            if (axis == Direction.Axis.X) {
                first = Integer.signum(offset.getZ());
                second = Integer.signum(offset.getY());
            } else if (axis == Direction.Axis.Y) {
                first = Integer.signum(offset.getX());
                second = Integer.signum(offset.getZ());
            } else {
                first = Integer.signum(offset.getX());
                second = Integer.signum(offset.getY());
            }

            if (first == 0 && second == 0) {
                return null;
            }

            for (RingAngle angle : values()) {
                if (angle.first == first && angle.second == second) {
                    return angle;
                }
            }
            return null;
        }

        /**
         * Looks up an angle by its exact components and falls back to SOUTH when no constant
         * matches, for example (0,0).
         */
        private static RingAngle fromComponents(int first, int second) {
            for (RingAngle angle : values()) {
                if (angle.first == first && angle.second == second) {
                    return angle;
                }
            }
            return SOUTH;
        }
    }

    /**
     * Describes where a casing sits in a line of matching casings along the axis.
     */
    public enum Segment implements StringRepresentable {
        SINGLE("single"),
        END_A("end_a"),
        END_B("end_b"),
        MIDDLE("middle");

        private final String name;

        Segment(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /**
         * END_A means only the positive side connects, and END_B means only the negative side
         * connects.
         */
        public static Segment fromConnections(boolean negativeConnected, boolean positiveConnected) {
            if (negativeConnected && positiveConnected) {
                return MIDDLE;
            }
            if (positiveConnected) {
                return END_A;
            }
            if (negativeConnected) {
                return END_B;
            }
            return SINGLE;
        }
    }
}
