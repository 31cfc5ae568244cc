package com.torsavik.aeroengineering.content.contraption;

import com.torsavik.aeroengineering.content.block.EngineNozzleLike;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.bearing.BearingContraption;

import java.util.Queue;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

// Anchored at the vector bearing itself: carries the nozzle ring around it and everything attached to the block at
// +FACING (the afterburner and the rings behind it), leaving the bearing in place.
public class VectorBearingContraption extends BearingContraption {
    // Used when the contraption is rebuilt from NBT
    public VectorBearingContraption() {
    }

    public VectorBearingContraption(Direction facing) {
        super(false, facing);
    }

    @Override
    public boolean assemble(Level level, BlockPos pos) throws AssemblyException {
        // A failed search or a search that finds nothing both refuse assembly, so no empty
        // contraption is ever built.
        if (!searchMovedStructure(level, pos, null)) {
            return false;
        }
        return !blocks.isEmpty();
    }

    @Override
    protected boolean addToInitialFrontier(Level level, BlockPos pos, @Nullable Direction forcedDirection,
                                           Queue<BlockPos> frontier) throws AssemblyException {
        // The search starts at the block in front of the bearing and at its nozzle ring.
        frontier.add(pos.relative(facing));
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) {
                    continue;
                }
                // The ring lies in the plane across the facing axis. a and b sweep the eight cells
                // around the bearing, and the centre is skipped.
                BlockPos ringPos = switch (facing.getAxis()) {
                    case X -> pos.offset(0, b, a);
                    case Y -> pos.offset(a, 0, b);
                    case Z -> pos.offset(a, b, 0);
                };
                // Only nozzle-like blocks in the ring are moved. Anything else around the bearing
                // stays where it is.
                if (level.getBlockState(ringPos).getBlock() instanceof EngineNozzleLike) {
                    frontier.add(ringPos);
                }
            }
        }
        return true;
    }

    /**
     * Only the bearing's own position counts as the anchor, so it is the one block the search
     * never collects and it stays in the world.
     */
    @Override
    protected boolean isAnchoringBlockAt(BlockPos pos) {
        return pos.equals(anchor);
    }
}
