/*
 * Tests the engine monitor helmet item in a fresh test level with a fresh player from
 * AeroTestWorld. Each test places blocks on a sub-level plot or on plain ground and gives the
 * player a new helmet in the main hand. It then drives the helmet through block clicks, or through
 * item use in the air. Results are read back from the stack through getTargets and getStructureId,
 * from the player's chat messages, from tooltip arguments and from the block entity the helmet
 * becomes when placed. The tests cover binding rules, pruning of broken targets during ticks,
 * wearing the helmet as goggles, and a placed helmet keeping and returning its custom data.
 */
package com.torsavik.aeroengineering.helmet;

import static com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem.getStructureId;
import static com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem.getTargets;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.equipment.goggles.GogglesItem;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.blockentity.PilotHelmetSkullBlockEntity;
import com.torsavik.aeroengineering.content.item.CoordinateFormItem;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModItems;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.index.SimBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSkullBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;

class HelmetItemTest {
    /**
     * Clicks the top face of pos with the main hand and returns the interaction result, so tests
     * can assert PASS or FAIL as well as the message sent.
     */
    private static InteractionResult use(ServerPlayer player, BlockPos pos) {
        return AeroTestWorld.use(player, InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    /**
     * Takes the newest chat message as plain text; the asserts compare it with translation keys
     * written as strings.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.messages.getLast().getString();
    }

    /**
     * Returns the very stack put in the hand, so later asserts read the data the item writes onto
     * it while it is used.
     */
    private static ItemStack hold(ServerPlayer player) {
        ItemStack helmet = ModItems.ENGINE_MONITOR_HELMET.asStack();
        player.setItemInHand(InteractionHand.MAIN_HAND, helmet);
        return helmet;
    }

    @Test
    void sneakUseBindsAndUnbindsTargetsOfOneSubLevelUnderItsRules() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        // The plot centre at height 64 is the anchor c: gimbal sensors go at c and one block east,
        // an altitude sensor one block west.
        SubLevel ship = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(0, 64, 0));
        BlockPos c = ship.getPlot().getCenter(64);
        level.setBlock(c, SimBlocks.GIMBAL_SENSOR.defaultBlockState(), 3);
        level.setBlock(c.offset(1, 0, 0), SimBlocks.GIMBAL_SENSOR.defaultBlockState(), 3);
        level.setBlock(c.offset(-1, 0, 0), SimBlocks.ALTITUDE_SENSOR.defaultBlockState(), 3);
        ItemStack helmet = hold(player);

        // Without sneaking the click passes and binds nothing; every binding below needs shift
        // held.
        assertEquals(InteractionResult.PASS, use(player, c));
        assertTrue(getTargets(helmet).isEmpty());
        player.setShiftKeyDown(true);
        use(player, c);
        // The first sneaking click binds the helmet to the ship's sub-level id as well as adding
        // the target.
        assertEquals("message.aeroengineering.monitor_helmet.bound", lastMessage(player));
        assertEquals(ship.getUniqueId(), getStructureId(helmet));
        // A second gimbal sensor is refused while one is bound, but the altitude sensor is
        // accepted; targets keep the order they were added in.
        use(player, c.offset(1, 0, 0));
        assertEquals("message.aeroengineering.monitor_helmet.sensor_slot_full", lastMessage(player));
        use(player, c.offset(-1, 0, 0));
        assertEquals(List.of(c, c.offset(-1, 0, 0)), getTargets(helmet));
        // Clicking a bound target again removes it and leaves the other target in place.
        use(player, c);
        assertEquals("message.aeroengineering.monitor_helmet.removed", lastMessage(player));
        assertEquals(List.of(c.offset(-1, 0, 0)), getTargets(helmet));

        // A sensor on a second sub-level is refused as wrong_structure, because the helmet stays
        // bound to the first ship.
        SubLevel other = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(50, 64, 0));
        BlockPos o = other.getPlot().getCenter(64);
        level.setBlock(o, SimBlocks.GIMBAL_SENSOR.defaultBlockState(), 3);
        use(player, o);
        assertEquals("message.aeroengineering.monitor_helmet.wrong_structure", lastMessage(player));
        // A block on plain ground, outside any sub-level, returns FAIL with not_physicalized.
        BlockPos ground = new BlockPos(5, 64, 5);
        level.setBlock(ground, SimBlocks.GIMBAL_SENSOR.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, use(player, ground));
        assertEquals("message.aeroengineering.monitor_helmet.not_physicalized", lastMessage(player));

        // Twelve combustors 3 blocks apart along x and 4 blocks off c along z; with one target
        // already bound, i = 0..10 raise the list to 12, and the click at i = 11 is refused with
        // full.
        for (int i = 0; i < 12; i++) {
            level.setBlock(c.offset(3 * i, 0, 4), ModBlocks.ENGINE_COMBUSTOR.getDefaultState(), 3);
            use(player, c.offset(3 * i, 0, 4));
        }
        assertEquals("message.aeroengineering.monitor_helmet.full", lastMessage(player));
        assertEquals(12, getTargets(helmet).size());
        // Filling the list leaves the binding on the same ship.
        assertEquals(ship.getUniqueId(), getStructureId(helmet));
    }

    @Test
    void destroyedTargetsArePrunedWhileTheHelmetIsCarried() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        // A navigation table at c and an altitude sensor one block west are bound in that order.
        BlockPos c = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(0, 64, 0)).getPlot().getCenter(64);
        level.setBlock(c, SimBlocks.NAV_TABLE.defaultBlockState(), 3);
        level.setBlock(c.offset(-1, 0, 0), SimBlocks.ALTITUDE_SENSOR.defaultBlockState(), 3);
        ItemStack helmet = hold(player);
        player.setShiftKeyDown(true);
        use(player, c);
        use(player, c.offset(-1, 0, 0));

        // A single tick with the helmet carried is enough to drop the broken target from the list.
        level.removeBlock(c.offset(-1, 0, 0), false);
        AeroTestWorld.tick(level, 1);
        assertEquals(List.of(c), getTargets(helmet));
        // Once the last target is gone, the structure id is cleared too and the custom data
        // component is removed rather than left empty.
        level.removeBlock(c, false);
        AeroTestWorld.tick(level, 1);
        assertNull(getStructureId(helmet));
        assertFalse(helmet.has(DataComponents.CUSTOM_DATA));
    }

    @Test
    void tooltipsShowTheHelmetBindingAndTheFormCoordinates() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        SubLevel ship = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(0, 64, 0));
        BlockPos c = ship.getPlot().getCenter(64);
        level.setBlock(c, SimBlocks.GIMBAL_SENSOR.defaultBlockState(), 3);
        ItemStack helmet = hold(player);
        // An unbound helmet shows one line whose arguments are the count 0 and the cap 12.
        assertArrayEquals(new Object[][] {{0, 12}}, args(tooltip(level, helmet)));
        player.setShiftKeyDown(true);
        use(player, c);
        // After binding, a line carrying the structure id as a string comes first, then the count
        // line with 1 of 12.
        assertArrayEquals(new Object[][] {{ship.getUniqueId().toString()}, {1, 12}}, args(tooltip(level, helmet)));

        ItemStack form = ModItems.COORDINATE_FORM.asStack();
        assertEquals("tooltip.aeroengineering.coordinate_form.unconfigured", tooltip(level, form).getFirst().getString());
        // Coordinates are shown with one decimal, so -50.25 shows as -50.3. The last value -45
        // comes back as 315, so it is wrapped into 0..359; by the same wrap 451 becomes 91, shown
        // as east.
        CoordinateFormItem.setData(form, 100, 80, -50.25, 451);
        assertArrayEquals(new Object[] {"100.0", "80.0", "-50.3"}, args(tooltip(level, form))[0]);
        assertEquals("direction.aeroengineering.east", ((Component) args(tooltip(level, form))[1][0]).getString());
        CoordinateFormItem.setData(form, 0, 0, 0, -45);
        assertArrayEquals(new Object[] {315}, ((TranslatableContents) ((Component) args(tooltip(level, form))[1][0]).getContents()).args());
    }

    /**
     * Collects the lines the item's own appendHoverText adds, using a context built from the level
     * and the normal, non-advanced flag.
     */
    private static List<Component> tooltip(ServerLevel level, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(level), lines, TooltipFlag.NORMAL);
        return lines;
    }

    /**
     * One row of translation arguments per line; every line must have TranslatableContents, or the
     * cast throws ClassCastException.
     */
    private static Object[][] args(List<Component> lines) {
        return lines.stream().map(line -> ((TranslatableContents) line.getContents()).args()).toArray(Object[][]::new);
    }

    @Test
    void useInTheAirWearsTheHelmetWhichCountsAsGoggles() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        ItemStack helmet = hold(player);
        // With the helmet only held in the hand, neither the goggles check nor the mass tooltip
        // line is present.
        assertFalse(GogglesItem.isWearingGoggles(player));
        assertFalse(massLine(player));

        // Using the item in the air moves the whole stack to the head slot and empties the hand;
        // after that Create's goggles check accepts it.
        player.gameMode.useItem(player, level, helmet, InteractionHand.MAIN_HAND);
        assertSame(ModItems.ENGINE_MONITOR_HELMET.get(), player.getItemBySlot(EquipmentSlot.HEAD).getItem());
        assertTrue(player.getMainHandItem().isEmpty());
        assertTrue(GogglesItem.isWearingGoggles(player));
        assertTrue(massLine(player));
    }

    /**
     * Posts a tooltip event for a HUD display stack and reports whether any listener added a line
     * containing the mass key.
     */
    private static boolean massLine(ServerPlayer player) {
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(ModBlocks.HUD_DISPLAY.asStack(), player, lines));
        return lines.stream().anyMatch(line -> line.getString().contains("tooltip.aeroengineering.physics.mass"));
    }

    @Test
    void placedHelmetIsAPilotHelmetSkullKeepingTheHelmetData() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        BlockPos ground = new BlockPos(3, 64, 3);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        BlockPos c = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(0, 64, 0)).getPlot().getCenter(64);
        level.setBlock(c, SimBlocks.GIMBAL_SENSOR.defaultBlockState(), 3);
        ItemStack helmet = hold(player);
        player.setShiftKeyDown(true);
        use(player, c);
        player.setShiftKeyDown(false);
        // The custom data is captured after binding so the skull and the dropped item can be
        // compared with it.
        CustomData data = helmet.get(DataComponents.CUSTOM_DATA);
        // A count of 2 leaves one helmet for the wall placement after the floor placement.
        helmet.setCount(2);
        // A pitch of 90 looks straight down, so the first placement lands as a floor skull on top
        // of the stone.
        player.setXRot(90);

        use(player, ground);
        BlockEntity skull = level.getBlockEntity(ground.above());
        assertSame(ModBlocks.PILOT_HELMET_SKULL.get(), level.getBlockState(ground.above()).getBlock());
        assertInstanceOf(PilotHelmetSkullBlockEntity.class, skull);
        assertEquals(data, skull.collectComponents().get(DataComponents.CUSTOM_DATA));
        // The saved tag names the pilot helmet skull type, and loading it into a newly created
        // block entity must give back the same custom data.
        CompoundTag saved = skull.saveWithFullMetadata(level.registryAccess());
        assertEquals("aeroengineering:pilot_helmet_skull", saved.getString("id"));
        BlockEntity reloaded = ModBlockEntities.PILOT_HELMET_SKULL.get().create(skull.getBlockPos(), skull.getBlockState());
        reloaded.loadWithComponents(saved, level.registryAccess());
        assertEquals(data, reloaded.collectComponents().get(DataComponents.CUSTOM_DATA));

        // Clicking the north face places a wall skull one block north, facing north, and uses up
        // the second helmet.
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, ground, Direction.NORTH);
        assertEquals(ModBlocks.PILOT_HELMET_WALL_SKULL.getDefaultState().setValue(WallSkullBlock.FACING, Direction.NORTH),
                level.getBlockState(ground.offset(0, 0, -1)));
        assertInstanceOf(PilotHelmetSkullBlockEntity.class, level.getBlockEntity(ground.offset(0, 0, -1)));
        assertTrue(helmet.isEmpty());

        // Broken by the player, the skull drops the helmet bound to the same targets.
        player.gameMode.destroyBlock(ground.above());
        // The drop is looked up inside the broken block's bounding box.
        ItemStack dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(ground.above())).getFirst().getItem();
        assertSame(ModItems.ENGINE_MONITOR_HELMET.get(), dropped.getItem());
        assertEquals(data, dropped.get(DataComponents.CUSTOM_DATA));
        assertEquals(List.of(c), getTargets(dropped));
    }
}
