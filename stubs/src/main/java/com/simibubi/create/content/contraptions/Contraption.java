// Stand-in for Create's Contraption: search of attached blocks, removal, placement through a StructureTransform, NBT.
package com.simibubi.create.content.contraptions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public abstract class Contraption {
    /**
     * Fixed here; Create reads this limit from its server config.
     */
    public static final int MAX_BLOCKS = 2048;
    public BlockPos anchor;
    public boolean stalled;
    protected final Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();

    public abstract boolean assemble(Level level, BlockPos pos) throws AssemblyException;

    public boolean searchMovedStructure(Level level, BlockPos pos, @Nullable Direction forcedDirection) throws AssemblyException {
        Queue<BlockPos> frontier = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        anchor = pos;
        frontier.add(pos);
        if (!addToInitialFrontier(level, pos, forcedDirection, frontier))
            return false;
        while (!frontier.isEmpty())
            moveBlock(level, forcedDirection, frontier, visited);
        return true;
    }

    protected boolean addToInitialFrontier(Level level, BlockPos pos, @Nullable Direction forcedDirection, Queue<BlockPos> frontier)
        throws AssemblyException {
        return true;
    }

    protected boolean isAnchoringBlockAt(BlockPos pos) {
        return pos.equals(anchor);
    }

    protected void moveBlock(Level level, @Nullable Direction forcedDirection, Queue<BlockPos> frontier, Set<BlockPos> visited)
        throws AssemblyException {
        BlockPos pos = frontier.poll();
        if (!visited.add(pos) || isAnchoringBlockAt(pos))
            return;
        if (!level.isLoaded(pos))
            throw AssemblyException.unloadedChunk(pos);
        BlockState state = level.getBlockState(pos);
        // Create also throws here for blocks it cannot move; this stub has no such check.
        if (!BlockMovementChecks.isMovementNecessary(state, level, pos))
            return;
        for (Direction offset : Direction.values()) {
            BlockPos offsetPos = pos.relative(offset);
            if (visited.contains(offsetPos) || isAnchoringBlockAt(offsetPos))
                continue;
            BlockState neighbour = level.getBlockState(offsetPos);
            if (offset == forcedDirection || SuperGlueEntity.isGlued(level, pos, offset)
                || BlockMovementChecks.isBlockAttachedTowards(neighbour, level, offsetPos, offset.getOpposite()))
                frontier.add(offsetPos);
        }
        addBlock(level, pos, state);
        if (blocks.size() > MAX_BLOCKS)
            throw AssemblyException.structureTooLarge();
    }

    protected void addBlock(Level level, BlockPos pos, BlockState state) {
        BlockPos local = pos.subtract(anchor);
        BlockEntity be = level.getBlockEntity(pos);
        CompoundTag nbt = null;
        if (be != null) {
            nbt = be.saveWithFullMetadata(level.registryAccess());
            nbt.remove("x");
            nbt.remove("y");
            nbt.remove("z");
        }
        blocks.put(local, new StructureBlockInfo(local, state, nbt));
    }

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public void onEntityCreated(AbstractContraptionEntity entity) {
    }

    /**
     * Every position becomes air here; Create leaves water where a waterlogged block stood.
     */
    public void removeBlocksFromWorld(Level level, BlockPos offset) {
        for (StructureBlockInfo info : blocks.values()) {
            BlockPos pos = info.pos().offset(anchor).offset(offset);
            level.removeBlockEntity(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_MOVE_BY_PISTON | Block.UPDATE_ALL);
        }
    }

    public void addBlocksToWorld(Level level, StructureTransform transform) {
        for (StructureBlockInfo info : blocks.values()) {
            BlockPos target = transform.apply(info.pos());
            // Any non-air block is broken here; Create drops the moved block instead when the
            // target is unbreakable.
            if (!level.getBlockState(target).isAir())
                level.destroyBlock(target, true);
            level.setBlock(target, transform.apply(info.state()), Block.UPDATE_MOVE_BY_PISTON | Block.UPDATE_ALL);
            BlockEntity be = level.getBlockEntity(target);
            if (be == null)
                continue;
            if (info.nbt() != null) {
                CompoundTag tag = info.nbt().copy();
                tag.putInt("x", target.getX());
                tag.putInt("y", target.getY());
                tag.putInt("z", target.getZ());
                be.loadWithComponents(tag, level.registryAccess());
            }
            transform.apply(be);
        }
    }

    public void addPassengersToWorld(Level level, StructureTransform transform, List<Entity> passengers) {
    }

    /**
     * Does nothing here; Create stops the movement behaviour of each actor.
     */
    public void stop(Level level) {
    }

    /**
     * Always false here; Create checks its actors for block-breaking ones such as drills.
     */
    public boolean containsBlockBreakers() {
        return false;
    }

    @Nullable
    public BlockPos getBearingPosOf(UUID subContraptionEntityId) {
        return null;
    }

    public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag tag = new CompoundTag();
        // Type is a Java class name and blocks a flat list; Create writes a registered type id and
        // a block palette.
        tag.putString("Type", getClass().getName());
        ListTag list = new ListTag();
        for (StructureBlockInfo info : blocks.values()) {
            CompoundTag block = new CompoundTag();
            block.put("Pos", NbtUtils.writeBlockPos(info.pos()));
            block.put("State", NbtUtils.writeBlockState(info.state()));
            if (info.nbt() != null)
                block.put("Data", info.nbt());
            list.add(block);
        }
        tag.put("Blocks", list);
        tag.put("Anchor", NbtUtils.writeBlockPos(anchor));
        tag.putBoolean("Stalled", stalled);
        return tag;
    }

    public void readNBT(Level level, CompoundTag tag, boolean spawnData) {
        blocks.clear();
        anchor = NbtUtils.readBlockPos(tag, "Anchor").orElse(BlockPos.ZERO);
        stalled = tag.getBoolean("Stalled");
        ListTag list = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag block = list.getCompound(i);
            BlockPos pos = NbtUtils.readBlockPos(block, "Pos").orElse(BlockPos.ZERO);
            blocks.put(pos, new StructureBlockInfo(pos, NbtUtils.readBlockState(block.getCompound("State")),
                block.contains("Data") ? block.getCompound("Data") : null));
        }
    }

    public static Contraption fromNBT(Level level, CompoundTag tag, boolean spawnData) {
        Contraption contraption;
        try {
            // Create looks the type up by id; here an unknown class gives a placeholder that
            // cannot assemble.
            contraption = (Contraption) Class.forName(tag.getString("Type")).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            contraption = new Contraption() {
                @Override
                public boolean assemble(Level l, BlockPos pos) {
                    return false;
                }
            };
        }
        contraption.readNBT(level, tag, spawnData);
        return contraption;
    }
}
