/*
 * Places folding landing gear bearings through real player right-clicks and checks the whole
 * cycle. First the facing and retraction come from placement and from the wrench, and a sneaking
 * click changes the retraction. Then a motor folds a glued leg up to 90 degrees, and stopping it
 * swings the leg back, puts the blocks back and sends a disassembly packet. A plain click while
 * folded lays the blocks down in their folded spot.
 */
package com.torsavik.aeroengineering.bearing;

import static com.torsavik.aeroengineering.AeroTestWorld.newLevel;
import static com.torsavik.aeroengineering.AeroTestWorld.newPlayer;
import static com.torsavik.aeroengineering.AeroTestWorld.tick;
import static com.torsavik.aeroengineering.AeroTestWorld.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.AeroTestWorld.Motor;
import com.torsavik.aeroengineering.content.block.FoldingLandingGearBearingBlock;
import com.torsavik.aeroengineering.content.contraption.FoldingLandingGearContraptionEntity;
import com.torsavik.aeroengineering.content.network.FoldingLandingGearDisassemblyPacket;
import com.torsavik.aeroengineering.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class FoldingLandingGearTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    // The player, turned by yaw and pitch, places a gear bearing against the given face of a stone block.
    private static BlockPos place(ServerLevel level, ServerPlayer player, BlockPos support, Direction face, float yaw, float pitch) {
        // Stone goes down first so there is a face to place against. The rotation is set before
        // the click because placement reads it, and the hand is emptied afterwards so later clicks
        // place nothing. The gear lands on the neighbour of the clicked face.
        level.setBlockAndUpdate(support, Blocks.STONE.defaultBlockState());
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.setItemInHand(HAND, ModBlocks.FOLDING_LANDING_GEAR_BEARING.asStack());
        use(player, HAND, support, face);
        player.setItemInHand(HAND, ItemStack.EMPTY);
        return support.relative(face);
    }

    private static Direction retraction(ServerLevel level, BlockPos gear) {
        return level.getBlockState(gear).getValue(FoldingLandingGearBearingBlock.RETRACTION_DIRECTION);
    }

    private static FoldingLandingGearDisassemblyPacket lastPacket() {
        // Takes the most recently delivered packet and fails the test unless it is a disassembly
        // packet.
        return assertInstanceOf(FoldingLandingGearDisassemblyPacket.class, PacketDistributor.DELIVERED.getLast());
    }

    @Test
    void gearFoldsTowardItsRetractionWhileTurningAndReturnsWhenStopped() {
        ServerLevel level = newLevel();
        ServerPlayer player = newPlayer(level);
        // Clicking the east face of stone at (5,0,0) while yawed 90 puts the gear at (6,0,0),
        // facing EAST with retraction UP.
        BlockPos wallGear = place(level, player, new BlockPos(5, 0, 0), Direction.EAST, 90, 0);
        assertEquals(Direction.EAST, level.getBlockState(wallGear).getValue(FoldingLandingGearBearingBlock.FACING));
        assertEquals(Direction.UP, retraction(level, wallGear));
        // A wrench click on the gear's north face turns it to face DOWN with retraction NORTH.
        player.setItemInHand(HAND, AllItems.WRENCH.asStack());
        use(player, HAND, wallGear, Direction.NORTH);
        player.setItemInHand(HAND, ItemStack.EMPTY);
        assertEquals(Direction.DOWN, level.getBlockState(wallGear).getValue(FoldingLandingGearBearingBlock.FACING));
        assertEquals(Direction.NORTH, retraction(level, wallGear));

        // Clicking the underside of stone at (0,3,0) while pitched -90 puts the gear at (0,2,0),
        // with the leg at (0,1,0) and the foot at (0,0,0).
        BlockPos gear = place(level, player, new BlockPos(0, 3, 0), Direction.DOWN, -90, -90);
        BlockPos leg = gear.below(), foot = leg.below();
        assertEquals(Direction.DOWN, level.getBlockState(gear).getValue(FoldingLandingGearBearingBlock.FACING));
        assertEquals(Direction.EAST, retraction(level, gear));
        level.setBlockAndUpdate(leg, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(foot, Blocks.GOLD_BLOCK.defaultBlockState());
        // The glue box from (0,0,0) to (1,2,1) covers both the leg and the foot, so both are
        // carried as one body.
        level.addFreshEntity(new SuperGlueEntity(level, new AABB(0, 0, 0, 1, 2, 1)));
        // A sneaking empty-hand click changes the retraction from EAST to NORTH and sends the
        // player exactly one message.
        player.setShiftKeyDown(true);
        use(player, HAND, gear, Direction.EAST);
        assertEquals(Direction.NORTH, retraction(level, gear));
        assertEquals(1, player.messages.size());

        // The motor sits above the gear and turns at 32 rpm; 12 ticks is enough to reach the full
        // 90 degrees and lift both blocks out of the world.
        Motor motor = AeroTestWorld.motor(level, gear.above(), Direction.Axis.Y, 32);
        tick(level, 12);
        FoldingLandingGearContraptionEntity entity =
                level.getEntitiesOfClass(FoldingLandingGearContraptionEntity.class, new AABB(leg)).getFirst();
        assertEquals(90, entity.getAngle(1));
        assertTrue(level.getBlockState(leg).isAir() && level.getBlockState(foot).isAir());
        // A second click while the gear is turning leaves the retraction unchanged at NORTH.
        use(player, HAND, gear, Direction.EAST);
        assertEquals(Direction.NORTH, retraction(level, gear));

        motor.turn(0);
        tick(level, 10);
        // The angle falls from 90 to 60 over 10 ticks, which is 3 degrees per tick, so the next 20
        // ticks are more than enough to reach 0.
        assertEquals(60, entity.getAngle(1));
        tick(level, 20);
        assertTrue(entity.isRemoved());
        assertEquals(Blocks.STONE, level.getBlockState(leg).getBlock());
        assertEquals(Blocks.GOLD_BLOCK, level.getBlockState(foot).getBlock());
        // Back at rest the leg and foot are in their old places, and the packet reports a progress
        // of 0.
        assertEquals(0, lastPacket().progress());

        motor.turn(32);
        tick(level, 12);
        player.setShiftKeyDown(false);
        // A non-sneaking click while folded lays the blocks down at their folded position: the leg
        // stays at (0,1,0), the gold foot lands one block north of it, and the old foot position
        // is left empty.
        use(player, HAND, gear, Direction.EAST);
        assertEquals(Blocks.STONE, level.getBlockState(leg).getBlock());
        assertEquals(Blocks.GOLD_BLOCK, level.getBlockState(leg.relative(Direction.NORTH)).getBlock());
        assertTrue(level.getBlockState(foot).isAir());
        FoldingLandingGearDisassemblyPacket folded = lastPacket();
        // The packet carries the fold angle of 90, the facing DOWN and the retraction NORTH.
        assertEquals(90, folded.progress());
        assertEquals(Direction.DOWN, folded.facing());
        assertEquals(Direction.NORTH, folded.retractionDirection());
    }
}
