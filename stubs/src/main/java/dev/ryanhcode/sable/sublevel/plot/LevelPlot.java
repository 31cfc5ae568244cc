// Stand-in for Sable's LevelPlot: a square region of chunks, far from the world, where a sub-level's blocks live.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public class LevelPlot {
    public static final int ORIGIN_CHUNK = 1_250_000;
    public static final int SIZE_CHUNKS = 64;

    private final Level level;
    private final int minChunkX, minChunkZ;
    private @Nullable BoundingBox3i bounds;

    public LevelPlot(Level level, int index) {
        this.level = level;
        this.minChunkX = ORIGIN_CHUNK + index * SIZE_CHUNKS;
        this.minChunkZ = ORIGIN_CHUNK;
    }

    public boolean contains(double x, double z) {
        int cx = (int) Math.floor(x) >> 4, cz = (int) Math.floor(z) >> 4;
        return cx >= minChunkX && cx < minChunkX + SIZE_CHUNKS && cz >= minChunkZ && cz < minChunkZ + SIZE_CHUNKS;
    }

    public BlockPos getCenter(int y) {
        return new BlockPos((minChunkX + SIZE_CHUNKS / 2) << 4, y, (minChunkZ + SIZE_CHUNKS / 2) << 4);
    }

    public AABB getRegion() {
        return new AABB(minChunkX << 4, -4096, minChunkZ << 4, (minChunkX + SIZE_CHUNKS) << 4, 4096, (minChunkZ + SIZE_CHUNKS) << 4);
    }

    public @Nullable BoundingBox3ic getBoundingBox() {
        return bounds;
    }

    public void expandBoundingBox(BlockPos pos) {
        if (bounds == null) {
            bounds = new BoundingBox3i(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
        } else {
            bounds.expandTo(pos.getX(), pos.getY(), pos.getZ());
        }
    }

    public List<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> chunks = new ArrayList<>();
        if (bounds != null) {
            for (int cx = bounds.minX() >> 4; cx <= bounds.maxX() >> 4; cx++) {
                for (int cz = bounds.minZ() >> 4; cz <= bounds.maxZ() >> 4; cz++) {
                    chunks.add(new PlotChunkHolder(level.getChunk(cx, cz)));
                }
            }
        }
        return chunks;
    }
}
