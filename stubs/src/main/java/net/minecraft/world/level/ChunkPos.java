// Stand-in for Minecraft's ChunkPos.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }
    public long toLong() { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static long asLong(int x, int z) { return new ChunkPos(x, z).toLong(); }
    public boolean contains(BlockPos pos) { return pos.getX() >> 4 == x && pos.getZ() >> 4 == z; }
}
