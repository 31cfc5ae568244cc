// Stand-in for Minecraft's LevelChunk: a 16x16 column view over its level's blocks and block entities.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk implements BlockGetter {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    @Override public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }
    /**
     * Only this method checks the chunk bounds; getBlockState reads the level at any position,
     * while Minecraft wraps coordinates into the chunk's own sections.
     */
    @Override public BlockEntity getBlockEntity(BlockPos p) { return pos.contains(p) ? level.getBlockEntity(p) : null; }
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> map = new LinkedHashMap<>();
        level.blockEntities().forEach(be -> { if (pos.contains(be.getBlockPos())) map.put(be.getBlockPos(), be); });
        return map;
    }
}
