// Stand-in for Ponder's Selection: a set of scene positions.
package net.createmod.ponder.api.scene;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class Selection implements Iterable<BlockPos> {
    private final Set<BlockPos> positions = new LinkedHashSet<>();

    public static Selection fromTo(BlockPos a, BlockPos b) {
        Selection s = new Selection();
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                    s.positions.add(new BlockPos(x, y, z));
        return s;
    }

    /**
     * This removes positions from this selection itself; Ponder's box selections return a new
     * compound and stay unchanged.
     */
    public Selection substract(Selection other) {
        positions.removeAll(other.positions);
        return this;
    }

    public boolean test(BlockPos pos) {
        return positions.contains(pos);
    }

    @Override
    public Iterator<BlockPos> iterator() {
        return positions.iterator();
    }

    @Override
    public String toString() {
        return "Selection" + positions;
    }
}
