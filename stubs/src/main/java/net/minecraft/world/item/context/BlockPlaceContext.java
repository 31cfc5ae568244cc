// Stand-in for Minecraft's BlockPlaceContext: getClickedPos is the cell the block goes into (the clicked block itself only if replaceable).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) { this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult()); }
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        relativePos = hit.getBlockPos().relative(hit.getDirection());
        replaceClicked = true;
        replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced(this);
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }
    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this); }
    public boolean replacingClickedOnBlock() { return replaceClicked; }
    /**
     * Without a player this stub falls back to the first direction; Minecraft reads the player's
     * view without a null check.
     */
    public Direction getNearestLookingDirection() { return getPlayer() == null ? Direction.values()[0] : Direction.orderedByNearest(getPlayer())[0]; }
    public Direction[] getNearestLookingDirections() {
        Direction[] dirs = getPlayer() == null ? Direction.values() : Direction.orderedByNearest(getPlayer());
        if (replaceClicked) return dirs;
        Direction face = getClickedFace();
        int i = 0;
        while (i < dirs.length && dirs[i] != face.getOpposite()) i++;
        if (i > 0) { System.arraycopy(dirs, 0, dirs, 1, i); dirs[0] = face.getOpposite(); }
        return dirs;
    }
}
