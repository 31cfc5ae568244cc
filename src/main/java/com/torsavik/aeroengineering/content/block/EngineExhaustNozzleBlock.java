/*
 * Defines exhaust nozzle blocks that form a ring around a centre block, which can be an exhaust
 * cone, an afterburner or a vector bearing. The ring lies in the plane perpendicular to the
 * centre's axis. AXIS stores that axis, and ANGLE stores one of eight ring slots as a unit step
 * (a, b) within the plane. SEGMENT records whether matching nozzles continue along the axis, and
 * NOZZLE_TYPE records whether the centre is an afterburner. Placement finds an adjacent centre or
 * else copies a neighbouring nozzle. withSegment recomputes SEGMENT and NOZZLE_TYPE on every
 * neighbour update. Rotation and mirroring turn ANGLE into a world offset, transform it, and map
 * it back.
 */
package com.torsavik.aeroengineering.content.block;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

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

public class EngineExhaustNozzleBlock extends Block implements BlockSubLevelCollisionShape, EngineNozzleLike {
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);
    public static final EnumProperty<RingAngle> ANGLE = EnumProperty.create("angle", RingAngle.class);
    public static final EnumProperty<Segment> SEGMENT = EnumProperty.create("segment", Segment.class);
    public static final EnumProperty<NozzleType> NOZZLE_TYPE = EnumProperty.create("nozzle_type", NozzleType.class);

    public EngineExhaustNozzleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(AXIS, Direction.Axis.Z)
                .setValue(ANGLE, RingAngle.SOUTH)
                .setValue(SEGMENT, Segment.SINGLE)
                .setValue(NOZZLE_TYPE, NozzleType.NORMAL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, ANGLE, SEGMENT, NOZZLE_TYPE);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        return EngineCasingPlacement.useOnEngineCore(stack, state, level, pos, player, hand, hitResult);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Directions are tried in Direction.values() order and the first usable centre wins. With
        // a cone facing UP at (0,64,0), a nozzle at (1,64,0) finds it to the WEST, with axis Y and
        // offset (1,0,0), which gives EAST. A nozzle at (0,65,0) gets a null angle because its
        // offset lies along the axis, so the loop goes on.
        for (Direction direction : Direction.values()) {
            BlockPos center = pos.relative(direction);
            BlockState centerState = level.getBlockState(center);
            if (canAttachAround(centerState)) {
                Direction.Axis axis = getNozzleAxis(centerState);
                RingAngle angle = RingAngle.fromOffset(pos.subtract(center), axis);
                if (angle != null) {
                    return withSegment(level, pos, defaultBlockState().setValue(AXIS, axis).setValue(ANGLE, angle));
                }
            }
        }
        // With no adjacent centre, the nozzle copies the axis and angle of the first neighbouring
        // nozzle, so it joins that ring column at the same slot.
        for (Direction direction : Direction.values()) {
            BlockState neighbourState = level.getBlockState(pos.relative(direction));
            if (neighbourState.getBlock() instanceof EngineExhaustNozzleBlock) {
                return withSegment(level, pos, defaultBlockState()
                        .setValue(AXIS, neighbourState.getValue(AXIS))
                        .setValue(ANGLE, neighbourState.getValue(ANGLE)));
            }
        }
        // An isolated placement keeps the defaults: axis Z, slot SOUTH, SINGLE, NORMAL.
        return defaultBlockState();
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Any neighbour change triggers a full recompute, whichever side changed, because both
        // axial neighbours and the centre can affect the result.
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

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state) {
        return Shapes.block();
    }

    /**
     * Only the three centre types have a meaningful axis; any other block yields Z, matching the
     * default state.
     */
    public static Direction.Axis getNozzleAxis(BlockState state) {
        if (state.getBlock() instanceof EngineExhaustConeBlock) {
            return state.getValue(EngineExhaustConeBlock.FACING).getAxis();
        }
        if (state.getBlock() instanceof EngineAfterburnerBlock) {
            return state.getValue(EngineAfterburnerBlock.FACING).getAxis();
        }
        if (state.getBlock() instanceof VectorBearingBlock) {
            return state.getValue(VectorBearingBlock.FACING).getAxis();
        }
        return Direction.Axis.Z;
    }

    public static boolean canAttachAround(BlockState state) {
        return state.getBlock() instanceof EngineExhaustConeBlock
                || state.getBlock() instanceof EngineAfterburnerBlock
                || state.getBlock() instanceof VectorBearingBlock;
    }

    public static BlockPos getCenterPos(BlockPos nozzlePos, BlockState state) {
        return getCenterPos(nozzlePos, state.getValue(AXIS), state.getValue(ANGLE));
    }

    /**
     * This is the inverse of offsetFor, subtracting (a, b) on the plane's two axes. For axis Y,
     * EAST (1,0), a nozzle at (5,64,3) has its centre at (4,64,3).
     */
    public static BlockPos getCenterPos(BlockPos nozzlePos, Direction.Axis axis, RingAngle angle) {
        int a = angle.a();
        int b = angle.b();
        return switch (axis) {
            case X -> nozzlePos.offset(0, -b, -a);
            case Y -> nozzlePos.offset(-a, 0, -b);
            case Z -> nozzlePos.offset(-a, -b, 0);
        };
    }

    private static Direction.Axis rotateAxis(Direction.Axis axis, Rotation rotation) {
        // The Y axis is vertical and unaffected by horizontal rotation, and 180 degrees keeps X
        // and Z. Only a quarter turn swaps X and Z.
        if (axis == Direction.Axis.Y || rotation == Rotation.NONE || rotation == Rotation.CLOCKWISE_180) {
            return axis;
        }
        return axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    /**
     * For axis Z, EAST gives offset (1,0,0); CLOCKWISE_90 turns this into (0,0,1), and on the new
     * X axis a=z=1 and b=y=0, so the result is still EAST. A null mapping keeps the old angle.
     */
    private static RingAngle rotateAngle(RingAngle angle, Direction.Axis oldAxis, Direction.Axis newAxis, Rotation rotation) {
        BlockPos rotatedOffset = rotateOffset(offsetFor(oldAxis, angle), rotation);
        RingAngle rotated = RingAngle.fromOffset(rotatedOffset, newAxis);
        return rotated == null ? angle : rotated;
    }

    /**
     * A mirror only negates one horizontal coordinate, so the axis stays the same. For axis Y,
     * NORTH_EAST (1,0,-1) under LEFT_RIGHT becomes (1,0,1), which is SOUTH_EAST.
     */
    private static RingAngle mirrorAngle(RingAngle angle, Direction.Axis axis, Mirror mirror) {
        BlockPos mirroredOffset = mirrorOffset(offsetFor(axis, angle), mirror);
        RingAngle mirrored = RingAngle.fromOffset(mirroredOffset, axis);
        return mirrored == null ? angle : mirrored;
    }

    /**
     * The plane mapping here (X uses z and y, Y uses x and z, Z uses x and y) must stay in step
     * with getCenterPos and RingAngle.fromOffset.
     */
    private static BlockPos offsetFor(Direction.Axis axis, RingAngle angle) {
        return switch (axis) {
            case X -> new BlockPos(0, angle.b(), angle.a());
            case Y -> new BlockPos(angle.a(), 0, angle.b());
            case Z -> new BlockPos(angle.a(), angle.b(), 0);
        };
    }

    private static BlockPos rotateOffset(BlockPos offset, Rotation rotation) {
        return switch (rotation) {
            case NONE -> offset;
            case CLOCKWISE_90 -> new BlockPos(-offset.getZ(), offset.getY(), offset.getX());
            case CLOCKWISE_180 -> new BlockPos(-offset.getX(), offset.getY(), -offset.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(offset.getZ(), offset.getY(), -offset.getX());
        };
    }

    private static BlockPos mirrorOffset(BlockPos offset, Mirror mirror) {
        return switch (mirror) {
            case NONE -> offset;
            case LEFT_RIGHT -> new BlockPos(offset.getX(), offset.getY(), -offset.getZ());
            case FRONT_BACK -> new BlockPos(-offset.getX(), offset.getY(), offset.getZ());
        };
    }

    public static BlockState withSegment(LevelReader level, BlockPos pos, BlockState state) {
        Direction.Axis axis = state.getValue(AXIS);
        RingAngle angle = state.getValue(ANGLE);
        BlockState centerState = level.getBlockState(getCenterPos(pos, axis, angle));
        // A neighbour along the axis connects only if it is a nozzle with the same axis and the
        // same slot, so nozzles from another ring slot never merge.
        boolean negativeConnected = connectsTo(level, pos.relative(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE)), axis, angle);
        boolean positiveConnected = connectsTo(level, pos.relative(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE)), axis, angle);
        return state.setValue(SEGMENT, Segment.fromConnections(negativeConnected, positiveConnected))
                .setValue(NOZZLE_TYPE, canAttachAround(centerState) ? NozzleType.fromCenter(centerState) : state.getValue(NOZZLE_TYPE));
    }

    private static boolean connectsTo(LevelReader level, BlockPos pos, Direction.Axis axis, RingAngle angle) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof EngineExhaustNozzleBlock
                && state.getValue(AXIS) == axis
                && state.getValue(ANGLE) == angle;
    }

    public enum NozzleType implements StringRepresentable {
        NORMAL("normal"),
        AFTERBURNER("afterburner");

        private final String name;

        NozzleType(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /**
         * Only an afterburner centre gives AFTERBURNER; cones and vector bearings both give
         * NORMAL.
         */
        public static NozzleType fromCenter(BlockState centerState) {
            return centerState.getBlock() instanceof EngineAfterburnerBlock ? AFTERBURNER : NORMAL;
        }
    }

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
         * END_A means the column continues only on the positive side of the axis, and END_B only
         * on the negative side.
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

    /**
     * The a and b values are each in -1..1 and never both zero, so the eight constants cover every
     * possible signum pair.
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
        private final int a;
        private final int b;

        RingAngle(String name, int a, int b) {
            this.name = name;
            this.a = a;
            this.b = b;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public int a() {
            return a;
        }

        public int b() {
            return b;
        }

        /**
         * Signum collapses any distance to a unit step, so on axis Y the offset (3,0,-2) becomes
         * (1,-1), which is NORTH_EAST. The component along the axis is ignored, and an offset
         * purely along the axis returns null.
         */
        public static RingAngle fromOffset(BlockPos offset, Direction.Axis axis) {
            int a;
            int b;
            if (axis == Direction.Axis.X) {
                a = Integer.signum(offset.getZ());
                b = Integer.signum(offset.getY());
            } else if (axis == Direction.Axis.Y) {
                a = Integer.signum(offset.getX());
                b = Integer.signum(offset.getZ());
            } else {
                a = Integer.signum(offset.getX());
                b = Integer.signum(offset.getY());
            }
            if (a == 0 && b == 0) {
                return null;
            }
            for (RingAngle angle : values()) {
                if (angle.a == a && angle.b == b) {
                    return angle;
                }
            }
            return null;
        }

        private static RingAngle fromComponents(int a, int b) {
            for (RingAngle angle : values()) {
                if (angle.a == a && angle.b == b) {
                    return angle;
                }
            }
            return SOUTH;
        }
    }
}
