// Stand-in for Minecraft's Direction: the six faces in vanilla order with vanilla normals and rotation tables.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    private static final Direction[] VALUES = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int data3d, oppositeIndex, data2d;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int opposite, int data2d, AxisDirection axisDirection, Axis axis, int x, int y, int z) {
        this.data3d = data3d; this.oppositeIndex = opposite; this.data2d = data2d;
        this.axisDirection = axisDirection; this.axis = axis; this.normal = new Vec3i(x, y, z);
    }

    public int get3DDataValue() { return data3d; }
    public static Direction from3DDataValue(int i) { return VALUES[Math.abs(i % VALUES.length)]; }
    public static Direction from2DDataValue(int i) { return BY_2D[Math.abs(i % BY_2D.length)]; }
    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public float toYRot() { return (data2d & 3) * 90; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public Axis getAxis() { return axis; }
    public Direction getOpposite() { return VALUES[oppositeIndex]; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Vec3i getNormal() { return normal; }
    public Vector3f step() { return new Vector3f(getStepX(), getStepY(), getStepZ()); }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String getSerializedName() { return getName(); }
    @Override public String toString() { return getName(); }

    public Quaternionf getRotation() {
        return switch (this) {
            case DOWN -> new Quaternionf().rotationX((float) Math.PI);
            case UP -> new Quaternionf();
            case NORTH -> new Quaternionf().rotationXYZ((float) Math.PI / 2, 0, (float) Math.PI);
            case SOUTH -> new Quaternionf().rotationX((float) Math.PI / 2);
            case WEST -> new Quaternionf().rotationXYZ((float) Math.PI / 2, 0, (float) Math.PI / 2);
            case EAST -> new Quaternionf().rotationXYZ((float) Math.PI / 2, 0, -(float) Math.PI / 2);
        };
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST; case EAST -> NORTH; case SOUTH -> EAST; case WEST -> SOUTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }
    public Direction getClockWise(Axis a) {
        return switch (a) {
            case X -> this == WEST || this == EAST ? this : switch (this) { case UP -> NORTH; case NORTH -> DOWN; case DOWN -> SOUTH; default -> UP; };
            case Y -> this == UP || this == DOWN ? this : getClockWise();
            case Z -> this == NORTH || this == SOUTH ? this : switch (this) { case UP -> EAST; case EAST -> DOWN; case DOWN -> WEST; default -> UP; };
        };
    }
    public Direction getCounterClockWise(Axis a) {
        return switch (a) {
            case X -> this == WEST || this == EAST ? this : switch (this) { case UP -> SOUTH; case SOUTH -> DOWN; case DOWN -> NORTH; default -> UP; };
            case Y -> this == UP || this == DOWN ? this : getCounterClockWise();
            case Z -> this == NORTH || this == SOUTH ? this : switch (this) { case UP -> WEST; case WEST -> DOWN; case DOWN -> EAST; default -> UP; };
        };
    }

    public static Direction get(AxisDirection ad, Axis axis) { return fromAxisAndDirection(axis, ad); }
    public static Direction fromAxisAndDirection(Axis axis, AxisDirection ad) {
        return switch (axis) {
            case X -> ad == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> ad == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> ad == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }
    public static Direction getNearest(Vec3 v) { return getNearest(v.x, v.y, v.z); }
    public static Direction getNearest(double x, double y, double z) { return getNearest((float) x, (float) y, (float) z); }
    public static Direction getNearest(float x, float y, float z) {
        Direction best = NORTH;
        float max = Float.MIN_VALUE;
        for (Direction d : VALUES) {
            float dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > max) { max = dot; best = d; }
        }
        return best;
    }

    public static Direction[] orderedByNearest(Entity entity) {
        // Uses Math.sin and a sort by dot product, where Minecraft uses its table-based Mth.sin
        // and picks the faces through comparison branches.
        float pitch = entity.getViewXRot(1) * (float) (Math.PI / 180), yaw = -entity.getViewYRot(1) * (float) (Math.PI / 180);
        float ps = (float) Math.sin(pitch), pc = (float) Math.cos(pitch), ys = (float) Math.sin(yaw), yc = (float) Math.cos(yaw);
        Vec3 look = new Vec3(ys * pc, -ps, yc * pc);
        Direction[] sorted = VALUES.clone();
        Arrays.sort(sorted, java.util.Comparator.comparingDouble(d -> -(look.x * d.getStepX() + look.y * d.getStepY() + look.z * d.getStepZ())));
        return sorted;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X, Y, Z;
        public static final Axis[] VALUES = values();
        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        public String getName() { return name().toLowerCase(Locale.ROOT); }
        @Override public String getSerializedName() { return getName(); }
        @Override public String toString() { return getName(); }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
    }

    /**
     * toString gives the constant name here, not the descriptive text that Minecraft's
     * AxisDirection returns.
     */
    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
        public int getStep() { return step; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return List.of(faces).iterator(); }
        @Override public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
    }
}
