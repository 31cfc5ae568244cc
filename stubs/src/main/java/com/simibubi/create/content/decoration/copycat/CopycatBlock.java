// Stand-in for Create's CopycatBlock: applying a block item sets the material, a wrench takes it back.
package com.simibubi.create.content.decoration.copycat;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public abstract class CopycatBlock extends Block implements IBE<CopycatBlockEntity>, IWrenchable {
    public CopycatBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<CopycatBlockEntity> getBlockEntityClass() {
        return CopycatBlockEntity.class;
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        return onBlockEntityUse(context.getLevel(), context.getClickedPos(), be -> {
            if (!be.hasCustomMaterial())
                return InteractionResult.PASS;
            Player player = context.getPlayer();
            if (player != null && !player.isCreative())
                player.getInventory().add(be.getConsumedItem().copy());
            be.setMaterial(AllBlocks.COPYCAT_BASE.getDefaultState());
            be.setConsumedItem(ItemStack.EMPTY);
            return InteractionResult.SUCCESS;
        });
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        BlockState material = getAcceptedBlockState(stack, hitResult.getDirection());
        if (material == null)
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        return onBlockEntityUseItemOn(level, pos, be -> {
            if (be.hasCustomMaterial())
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            if (level.isClientSide)
                return ItemInteractionResult.SUCCESS;
            be.setMaterial(prepareMaterial(level, pos, state, player, hand, hitResult, material));
            be.setConsumedItem(stack);
            if (!player.isCreative())
                stack.shrink(1);
            return ItemInteractionResult.SUCCESS;
        });
    }

    public BlockState getAcceptedBlockState(ItemStack stack, Direction face) {
        if (!(stack.getItem() instanceof BlockItem blockItem))
            return null;
        Block block = blockItem.getBlock();
        BlockState material = block.defaultBlockState();
        // Only copycats, block entities and stairs are turned away here; Create also checks its
        // copycat allow and deny block tags and rejects materials whose shape is not a full cube.
        if (!isAcceptedRegardless(material)
            && (block instanceof CopycatBlock || block instanceof EntityBlock || block instanceof StairBlock))
            return null;
        if (material.hasProperty(BlockStateProperties.FACING))
            material = material.setValue(BlockStateProperties.FACING, face);
        if (material.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && face.getAxis() != Direction.Axis.Y)
            material = material.setValue(BlockStateProperties.HORIZONTAL_FACING, face);
        if (material.hasProperty(BlockStateProperties.AXIS))
            material = material.setValue(BlockStateProperties.AXIS, face.getAxis());
        return material;
    }

    public static BlockColor wrappedColor() {
        // Every tint lookup gives -1, meaning no tint; Create's wrapped colour instead returns the
        // tint of the copycat's material block.
        return (state, level, pos, tintIndex) -> -1;
    }

    public boolean isAcceptedRegardless(BlockState material) {
        return false;
    }

    public BlockState prepareMaterial(Level level, BlockPos pos, BlockState state, Player player, InteractionHand hand,
                                     BlockHitResult hitResult, BlockState material) {
        return material;
    }

    public abstract boolean canConnectTexturesToward(BlockAndTintGetter reader, BlockPos fromPos, BlockPos toPos, BlockState state);

    public abstract boolean isIgnoredConnectivitySide(BlockAndTintGetter reader, BlockState state, Direction face,
                                                      BlockPos fromPos, BlockPos toPos);
}
