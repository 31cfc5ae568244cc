// Stand-in for Sable's BlockSubLevelCollisionShape: the shape Sable's collider would use (no collider here).
package dev.ryanhcode.sable.api.block;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockSubLevelCollisionShape {
    VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state);
}
