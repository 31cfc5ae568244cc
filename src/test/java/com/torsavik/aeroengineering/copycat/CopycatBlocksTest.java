/*
 * Checks copycat blocks on a server test level through a player's item use. Placing a copycat
 * gives it a default material. Using a block item on it swaps in that block as a custom material
 * and consumes the stack, and a wrench restores the default and returns the item. Further tests
 * cover which slab placements double a slab, how neighbouring stairs form a corner, and the
 * adjustable sails' yellow default, which follows the sail's facing or axis.
 */
package com.torsavik.aeroengineering.copycat;

import static com.torsavik.aeroengineering.AeroTestWorld.newLevel;
import static com.torsavik.aeroengineering.AeroTestWorld.newPlayer;
import static com.torsavik.aeroengineering.AeroTestWorld.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.torsavik.aeroengineering.content.block.AdjustableCopycatSailBlock;
import com.torsavik.aeroengineering.content.block.AdjustableCopycatSymmetricSailBlock;
import com.torsavik.aeroengineering.content.block.CopycatEngineCasingSlabBlock;
import com.torsavik.aeroengineering.content.block.CopycatEngineCasingStairsBlock;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.tterrag.registrate.util.entry.BlockEntry;

import dev.simulated_team.simulated.index.SimBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.StairsShape;

import org.junit.jupiter.api.Test;

class CopycatBlocksTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    /**
     * The stack replaces whatever is in the main hand before the use, so each call works with
     * exactly the given item.
     */
    private static void useWith(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(HAND, stack);
        use(player, HAND, pos, face);
    }

    @Test
    void copycatCasingAndNozzleTakeAMaterialAndTheWrenchGivesItBack() {
        ServerLevel level = newLevel();
        ServerPlayer player = newPlayer(level);
        level.setBlockAndUpdate(BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        // Each pair holds a copycat block and the material it must show before any custom material
        // is set.
        List<List<BlockEntry<?>>> kinds = List.of(List.of(ModBlocks.COPYCAT_ENGINE_CASING, ModBlocks.COPYCAT_CASING_BASE),
                List.of(ModBlocks.COPYCAT_ENGINE_NOZZLE_STAIRS, ModBlocks.COPYCAT_NOZZLE_BASE));
        for (List<BlockEntry<?>> kind : kinds) {
            BlockPos pos = BlockPos.ZERO.above();
            // Both kinds are placed at the same spot, so the previous kind is removed first for
            // the placement to land.
            level.removeBlock(pos, false);
            // Using the item on the top face of the stone at ZERO places the copycat one block up,
            // at pos.
            useWith(player, kind.get(0).asStack(), BlockPos.ZERO, Direction.UP);
            CopycatBlockEntity copycat = (CopycatBlockEntity) level.getBlockEntity(pos);
            assertEquals(kind.get(1).getDefaultState(), copycat.getMaterial());
            assertFalse(copycat.hasCustomMaterial());

            // A single gold block is used, so an empty hand afterwards shows the copycat consumed
            // it.
            useWith(player, new ItemStack(Items.GOLD_BLOCK), pos, Direction.UP);
            assertEquals(Blocks.GOLD_BLOCK.defaultBlockState(), copycat.getMaterial());
            assertTrue(copycat.hasCustomMaterial() && player.getMainHandItem().isEmpty());

            useWith(player, AllItems.WRENCH.asStack(), pos, Direction.UP);
            assertEquals(kind.get(1).getDefaultState(), copycat.getMaterial());
            assertFalse(copycat.hasCustomMaterial());
            assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(Items.GOLD_BLOCK)));
            // The inventory is emptied so the next kind's check can only find the gold block its
            // own wrench use returned.
            player.getInventory().items.replaceAll(stack -> ItemStack.EMPTY);
        }
    }

    @Test
    void slabsDoubleOnlyFromTheOpenFaceWithTheSameSlabAndStairsTurnCorners() {
        ServerLevel level = newLevel();
        ServerPlayer player = newPlayer(level);
        BlockPos floor = BlockPos.ZERO, slab = floor.above();
        level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        // A slab placed on top of a block faces DOWN, so its open face is UP.
        useWith(player, ModBlocks.COPYCAT_ENGINE_CASING_SLAB.asStack(), floor, Direction.UP);
        assertEquals(Direction.DOWN, level.getBlockState(slab).getValue(CopycatEngineCasingSlabBlock.FACING));
        // The slab is used on its north face, then a nozzle slab on its open face. Both land as
        // new blocks beside or above, and the slab stays single.
        useWith(player, ModBlocks.COPYCAT_ENGINE_CASING_SLAB.asStack(), slab, Direction.NORTH);
        useWith(player, ModBlocks.COPYCAT_ENGINE_NOZZLE_SLAB.asStack(), slab, Direction.UP);
        assertFalse(level.getBlockState(slab).getValue(CopycatEngineCasingSlabBlock.DOUBLE));
        assertEquals(ModBlocks.COPYCAT_ENGINE_CASING_SLAB.get(), level.getBlockState(slab.relative(Direction.NORTH)).getBlock());
        assertEquals(ModBlocks.COPYCAT_ENGINE_NOZZLE_SLAB.get(), level.getBlockState(slab.above()).getBlock());
        // Only the same casing slab used on the open UP face turns it into a double slab.
        useWith(player, ModBlocks.COPYCAT_ENGINE_CASING_SLAB.asStack(), slab, Direction.UP);
        assertTrue(level.getBlockState(slab).getValue(CopycatEngineCasingSlabBlock.DOUBLE));

        BlockPos stairs = new BlockPos(5, 1, 0);
        level.setBlockAndUpdate(stairs.below(), Blocks.STONE.defaultBlockState());
        // Yaw 0 looks south and -90 looks east. The second stair is placed against the north face
        // of the first and faces east, which turns the first one into an inner-left corner.
        player.setYRot(0);
        useWith(player, ModBlocks.COPYCAT_ENGINE_CASING_STAIRS.asStack(), stairs.below(), Direction.UP);
        player.setYRot(-90);
        useWith(player, ModBlocks.COPYCAT_ENGINE_CASING_STAIRS.asStack(), stairs, Direction.NORTH);
        assertEquals(Direction.EAST, level.getBlockState(stairs.relative(Direction.NORTH)).getValue(CopycatEngineCasingStairsBlock.FACING));
        assertEquals(StairsShape.INNER_LEFT, level.getBlockState(stairs).getValue(CopycatEngineCasingStairsBlock.SHAPE));
    }

    @Test
    void adjustableSailsShowAYellowSailTurnedWithTheFrameUntilGivenAnother() {
        ServerLevel level = newLevel();
        ServerPlayer player = newPlayer(level);
        BlockPos pos = BlockPos.ZERO;
        // A top sail placed facing east must default to the yellow dyed sail with the same facing,
        // without counting as a custom material.
        level.setBlockAndUpdate(pos, ModBlocks.ADJUSTABLE_COPYCAT_SAIL_TOP.getDefaultState().setValue(AdjustableCopycatSailBlock.FACING, Direction.EAST));
        CopycatBlockEntity sail = (CopycatBlockEntity) level.getBlockEntity(pos);
        BlockState yellow = AllBlocks.DYED_SAILS.get(DyeColor.YELLOW).getDefaultState();
        assertEquals(yellow.setValue(BlockStateProperties.FACING, Direction.EAST), sail.getMaterial());
        assertFalse(sail.hasCustomMaterial());
        useWith(player, new ItemStack(Items.GOLD_BLOCK), pos, Direction.UP);
        assertEquals(Blocks.GOLD_BLOCK.defaultBlockState(), sail.getMaterial());
        assertTrue(sail.hasCustomMaterial());
        // The wrench restores the yellow default with the facing still east, so the default
        // follows the frame after a reset too.
        useWith(player, AllItems.WRENCH.asStack(), pos, Direction.UP);
        assertEquals(yellow.setValue(BlockStateProperties.FACING, Direction.EAST), sail.getMaterial());

        BlockPos symmetric = pos.above(2);
        // The symmetric sail takes the yellow symmetric sail as its default and copies its own
        // axis, Z here, onto it.
        level.setBlockAndUpdate(symmetric, ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL_BOTTOM.getDefaultState()
                .setValue(AdjustableCopycatSymmetricSailBlock.AXIS, Direction.Axis.Z));
        assertEquals(SimBlocks.DYED_SYMMETRIC_SAILS.get(DyeColor.YELLOW).getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.Z),
                ((CopycatBlockEntity) level.getBlockEntity(symmetric)).getMaterial());
    }
}
