// Stand-in for Sable's SubLevelAssemblyHelper: moves blocks and block entities into the plot of a new sub-level.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class SubLevelAssemblyHelper {
    private static final int MOVE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_MOVE_BY_PISTON; // no drops, no neighbour updates

    private record Move(BlockPos from, BlockPos to, BlockState state, @Nullable CompoundTag data) {
    }

    private SubLevelAssemblyHelper() {
    }

    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Collection<BlockPos> blocks, BoundingBox3i bounds) {
        ServerSubLevel subLevel = SubLevelContainer.getContainer(level).allocateSubLevel(anchor);
        BlockPos offset = subLevel.getPlot().getCenter(anchor.getY()).subtract(anchor);
        subLevel.getPlot().expandBoundingBox(new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ()).offset(offset));
        subLevel.getPlot().expandBoundingBox(new BlockPos(bounds.maxX(), bounds.maxY(), bounds.maxZ()).offset(offset));
        List<Move> moves = new ArrayList<>();
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                BlockEntity be = level.getBlockEntity(pos);
                moves.add(new Move(pos.immutable(), pos.offset(offset), state, be == null ? null : be.saveWithoutMetadata(level.registryAccess())));
            }
        }
        for (Move move : moves) {
            level.setBlock(move.to, move.state, MOVE_FLAGS);
            BlockEntity be = move.data == null ? null : level.getBlockEntity(move.to);
            if (be != null) {
                be.loadWithComponents(move.data, level.registryAccess());
                be.setChanged();
            }
            subLevel.getPlot().expandBoundingBox(move.to);
        }
        for (Move move : moves) {
            level.removeBlockEntity(move.from);
            level.setBlock(move.from, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        }
        for (Move move : moves) {
            if (move.state.getBlock() instanceof BlockSubLevelAssemblyListener listener) {
                listener.afterMove(level, level, move.state, move.from, move.to);
            }
        }
        return subLevel;
    }
}
