// Stand-in for Ponder's SceneBuildingUtil: positions, selections and vectors in scene space.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final Grid grid = new Grid();
    private final Select select = new Select();
    private final Vectors vector = new Vectors();

    public Grid grid() {
        return grid;
    }

    public Select select() {
        return select;
    }

    public Vectors vector() {
        return vector;
    }

    public static class Grid {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public static class Select {
        public Selection position(BlockPos pos) {
            return Selection.fromTo(pos, pos);
        }

        public Selection fromTo(BlockPos a, BlockPos b) {
            return Selection.fromTo(a, b);
        }

        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            return Selection.fromTo(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2));
        }
    }

    public static class Vectors {
        public Vec3 of(double x, double y, double z) {
            return new Vec3(x, y, z);
        }

        public Vec3 centerOf(int x, int y, int z) {
            return new Vec3(x + .5, y + .5, z + .5);
        }

        public Vec3 centerOf(BlockPos pos) {
            return centerOf(pos.getX(), pos.getY(), pos.getZ());
        }

        public Vec3 topOf(BlockPos pos) {
            return new Vec3(pos.getX() + .5, pos.getY() + 1, pos.getZ() + .5);
        }
    }
}
