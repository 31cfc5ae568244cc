package com.torsavik.aeroengineering.content.contraption;

import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.Contraption;

import java.util.Collection;
import java.util.Queue;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

// The glued or attached missile body below a missile pylon. The pylon is the anchor and stays in place, so the
// body's local positions are relative to it.
public class MissileContraption extends Contraption {
    public MissileContraption() {
    }

    @Override
    public boolean assemble(Level level, BlockPos pos) throws AssemblyException {
        if (!searchMovedStructure(level, pos, null)) {
            return false;
        }
        return !blocks.isEmpty();
    }

    @Override
    protected boolean addToInitialFrontier(Level level, BlockPos pos, @Nullable Direction forcedDirection,
                                           Queue<BlockPos> frontier) throws AssemblyException {
        frontier.add(pos.below());
        return true;
    }

    // World positions of the body's blocks in search order, the block under the pylon first.
    public Collection<BlockPos> getOriginalBlockPositions() {
        return blocks.keySet().stream().map(local -> local.offset(anchor)).toList();
    }

    // Stops the body's actors so the snapshot the thruster keeps holds them at rest.
    public void prepareForMissileSnapshot(Level level) {
        stop(level);
    }
}
