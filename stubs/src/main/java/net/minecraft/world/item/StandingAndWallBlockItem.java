// Stand-in for Minecraft's StandingAndWallBlockItem: places the standing block or the wall block by where the player looks.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Properties properties, Direction attachmentDirection) {
        super(block, properties);
        this.wallBlock = wallBlock;
        this.attachmentDirection = attachmentDirection;
        BY_BLOCK.put(wallBlock, this);
    }

    @Override protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState wallState = wallBlock.getStateForPlacement(context);
        for (Direction d : context.getNearestLookingDirections()) {
            if (d == attachmentDirection.getOpposite()) continue;
            BlockState state = d == attachmentDirection ? getBlock().getStateForPlacement(context) : wallState;
            if (state != null && canPlace(context, state)) return state;
        }
        return null;
    }
}
