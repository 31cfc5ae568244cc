// Stand-in for Create's BearingContraption: the structure in front of a bearing, the bearing itself left in place.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class BearingContraption extends Contraption {
    protected Direction facing = Direction.UP;
    protected boolean isWindmill;

    public BearingContraption() {
    }

    public BearingContraption(boolean isWindmill, Direction facing) {
        this.isWindmill = isWindmill;
        this.facing = facing;
    }

    @Override
    public boolean assemble(Level level, BlockPos pos) throws AssemblyException {
        // This stub only searches the structure from the block in front of the bearing and fails
        // when nothing was found; Create's assemble also counts sails and throws when a windmill
        // has too few.
        if (!searchMovedStructure(level, pos.relative(facing), null))
            return false;
        return !blocks.isEmpty();
    }

    @Override
    protected boolean isAnchoringBlockAt(BlockPos pos) {
        return pos.equals(anchor.relative(facing.getOpposite()));
    }

    public Direction getFacing() {
        return facing;
    }

    @Override
    public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag tag = super.writeNBT(registries, spawnPacket);
        tag.putInt("Facing", facing.get3DDataValue());
        tag.putBoolean("Windmill", isWindmill);
        return tag;
    }

    @Override
    public void readNBT(Level level, CompoundTag tag, boolean spawnData) {
        facing = Direction.from3DDataValue(tag.getInt("Facing"));
        isWindmill = tag.getBoolean("Windmill");
        super.readNBT(level, tag, spawnData);
    }
}
