/*
 * Checks the engine monitor helmet's HUD, its target manager, its flight layout editor and the HUD
 * display block against a test rig on a sub-level. The helmet is a plain item whose custom data
 * names a structure id and a list of target positions. Ticks and render events are posted on the
 * NeoForge bus, and the strings, fills and blits captured in GuiGraphics or the font are
 * inspected. Where a test edits settings on the client, it holds a matching helmet on a server
 * player and checks that saving reaches that copy. Each test changes the client's level, head slot
 * and screen, and the after-each hook sets them back.
 */
package com.torsavik.aeroengineering.helmet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.block.AirborneRadarBlock;
import com.torsavik.aeroengineering.content.block.HudDisplayBlock;
import com.torsavik.aeroengineering.content.blockentity.HudDisplayBlockEntity;
import com.torsavik.aeroengineering.content.client.EngineMonitorHelmetHudScreen;
import com.torsavik.aeroengineering.content.client.FlightHudLayoutScreen;
import com.torsavik.aeroengineering.content.item.CoordinateFormItem;
import com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModItems;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.util.AbstractDirectionalAxisBlock;
import dev.simulated_team.simulated.index.SimBlocks;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class HelmetHudTest {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Colors used to split captured strings into target titles, entry lines and red error lines.
     * The strings helper treats 0 as matching every color.
     */
    private static final int TITLE = 0xFFFFFFFF, TEXT = 0xFFD9ECFF, RED = 0xFFFF7D7D;

    // A sub-level rolled 10 degrees, moving 5 m/s east: gimbal, altitude, velocity (axis east), nav table, combustor, radar.
    private record Rig(SubLevel ship, BlockPos gimbal, BlockPos altitude, BlockPos velocity, BlockPos nav, BlockPos combustor, BlockPos radar) {}

    /**
     * Places each sensor next to the plot centre at height 100, with the radar one block above it.
     * The nav table sits one block north and the combustor one block south.
     */
    private static Rig rig(Level level) {
        SubLevel ship = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(0, 100, 0));
        BlockPos c = ship.getPlot().getCenter(100);
        Rig rig = new Rig(ship, c, c.offset(1, 0, 0), c.offset(-1, 0, 0), c.offset(0, 0, -1), c.offset(0, 0, 1), c.offset(0, 1, 0));
        level.setBlock(rig.gimbal, SimBlocks.GIMBAL_SENSOR.defaultBlockState(), 3);
        level.setBlock(rig.altitude, SimBlocks.ALTITUDE_SENSOR.defaultBlockState(), 3);
        level.setBlock(rig.velocity, SimBlocks.VELOCITY_SENSOR.defaultBlockState().setValue(AbstractDirectionalAxisBlock.FACING, Direction.UP)
                .setValue(AbstractDirectionalAxisBlock.AXIS_ALONG_FIRST_COORDINATE, true), 3);
        level.setBlock(rig.nav, SimBlocks.NAV_TABLE.defaultBlockState(), 3);
        level.setBlock(rig.combustor, ModBlocks.ENGINE_COMBUSTOR.getDefaultState(), 3);
        level.setBlock(rig.radar, ModBlocks.AIRBORNE_RADAR.getDefaultState(), 3);
        // The gimbal sits at the centre and is not passed here; the other five positions are added
        // to the plot's bounding box.
        for (BlockPos pos : List.of(rig.velocity, rig.altitude, rig.nav, rig.combustor, rig.radar)) ship.getPlot().expandBoundingBox(pos);
        // A rotation about Z gives the 10 degree roll that the HUD reads as "ROLL +10.0".
        ship.logicalPose().orientation().rotationZ(Math.toRadians(10));
        ship.linearVelocity().set(5, 0, 0);
        return rig;
    }

    /**
     * Builds the helmet's custom data by hand: MonitorStructureId holds the sub-level id as a
     * string, and MonitorTargets holds one compound per position with a Pos entry. The targets
     * keep the order of the arguments.
     */
    private static ItemStack helmet(UUID structure, BlockPos... targets) {
        ListTag list = new ListTag();
        for (BlockPos pos : targets) {
            CompoundTag target = new CompoundTag();
            target.put("Pos", NbtUtils.writeBlockPos(pos));
            list.add(target);
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("MonitorStructureId", structure.toString());
        tag.put("MonitorTargets", list);
        ItemStack stack = ModItems.ENGINE_MONITOR_HELMET.asStack();
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * The value returned by newLevel is unused. The new ClientLevel replaces the client's level,
     * and the after-each hook restores the player's own level.
     */
    private static ClientLevel clientLevel() {
        AeroTestWorld.newLevel();
        return MC.level = new ClientLevel();
    }

    /**
     * The client tick is posted before the render event so that the HUD state is refreshed for
     * this frame before it is drawn.
     */
    private static GuiGraphics frame() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }

    private static List<String> strings(GuiGraphics graphics, int color) {
        return graphics.strings.stream().filter(t -> color == 0 || t.color() == color).map(GuiGraphics.Text::text).toList();
    }

    /**
     * KeyMapping.click queues a press of H, and the player tick is what handles it. The result is
     * whatever screen that opened, or null.
     */
    private static Screen pressH() {
        KeyMapping.click(GLFW.GLFW_KEY_H);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(MC.player));
        return MC.screen;
    }

    /**
     * Only visible widgets are matched, so hidden controls with the same message are skipped. The
     * cast assumes every child of the screen is a widget.
     */
    private static void click(String message) {
        AbstractWidget widget = MC.screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.visible && w.getMessage().getString().equals(message)).findFirst().orElseThrow();
        MC.screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }

    @AfterEach
    void leaveTheClientAsFound() {
        MC.setScreen(null);
        MC.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        MC.level = (ClientLevel) MC.player.level();
    }

    @Test
    void helmetHudDrawsTargetSectionsAndTheFlightInstruments() {
        ClientLevel level = clientLevel();
        Rig rig = rig(level);
        // A gimbal on a second sub-level is also listed on the helmet. It belongs to a different
        // structure than the helmet's, so it is expected to show the invalid_structure error.
        SubLevel other = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(60, 100, 0));
        BlockPos stray = other.getPlot().getCenter(100);
        level.setBlock(stray, SimBlocks.GIMBAL_SENSOR.defaultBlockState(), 3);
        ItemStack form = ModItems.COORDINATE_FORM.asStack();
        CoordinateFormItem.setData(form, 100, 80, -50, 90);
        ((NavTableBlockEntity) level.getBlockEntity(rig.nav)).setHeldItem(form);
        // The radar turns and sees a craft dead ahead (east, level with the nav table): the aim reticle locks onto it.
        CompoundTag turning = new CompoundTag();
        // Speed 64 makes the radar count as turning, which the LOCK readout below depends on.
        turning.putFloat("Speed", 64);
        ((SmartBlockEntity) level.getBlockEntity(rig.radar)).readClient(turning, RegistryAccess.BUILTIN);
        // A single stone block on its own sub-level, placed east of the rig, is the craft the
        // radar sees dead ahead.
        SubLevel ahead = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(120, 100, -1));
        level.setBlock(ahead.getPlot().getCenter(100), Blocks.STONE.defaultBlockState(), 3);
        ahead.getPlot().expandBoundingBox(ahead.getPlot().getCenter(100));
        // Besides the rig's six blocks, the helmet lists an empty position at 7, 7, 7 and the
        // stray gimbal. These two produce the two red messages, in that order.
        MC.player.setItemSlot(EquipmentSlot.HEAD, helmet(rig.ship.getUniqueId(), rig.gimbal, rig.altitude, rig.velocity, rig.nav,
                rig.combustor, rig.radar, new BlockPos(7, 7, 7), stray));

        GuiGraphics graphics = frame();
        List<String> all = strings(graphics, 0);
        // HDG 090 follows from the rig moving along +x (east), and TGT comes from the coordinate
        // form held by the nav table.
        assertTrue(all.containsAll(List.of("ROLL +10.0", "PITCH +0.0", "HDG 090", "ALT", "SPD", "4.9", "TGT 100 80 -50", "LOCK")), all::toString);
        assertTrue(all.stream().anyMatch(s -> s.startsWith("APP 090") && s.contains("DES")), all::toString);
        String titles = String.join("", strings(graphics, TITLE));
        assertTrue(titles.contains("block.aeroengineering.engine_combustor") && titles.contains("block.simulated.gimbal_sensor"), titles);
        String lines = String.join("", strings(graphics, TEXT));
        assertTrue(lines.contains("label.facing") && lines.contains("label.fluid_buffer") && lines.contains("simulated.gimbal_sensor.angles"));
        // Red lines appear in target order: missing for the empty position, then invalid_structure
        // for the stray gimbal.
        assertEquals("hud.aeroengineering.monitor_helmet.missinghud.aeroengineering.monitor_helmet.invalid_structure",
                String.join("", strings(graphics, RED)));

        MC.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // With the head slot empty, the HUD draws nothing at all.
        assertTrue(frame().strings.isEmpty());
    }

    @Test
    void hudManagerSavesTargetSettingsOnTheServerHelmetAndTheHudFollows() {
        ServerLevel server = AeroTestWorld.newLevel();
        ServerPlayer serverPlayer = AeroTestWorld.newPlayer(server);
        // Separate rigs are built for the server and the client, since saves are checked on the
        // server's helmet and radar and the HUD reads the client's blocks.
        Rig serverRig = rig(server);
        Rig rig = rig(clientLevel());
        ItemStack helmet = helmet(rig.ship.getUniqueId(), rig.combustor, rig.velocity);
        serverPlayer.setItemSlot(EquipmentSlot.HEAD, helmet.copy());
        // With nothing on the client player's head, H opens no screen.
        assertNull(pressH());
        MC.player.setItemSlot(EquipmentSlot.HEAD, helmet);

        assertInstanceOf(EngineMonitorHelmetHudScreen.class, pressH());
        // Clicking the facing entry turns it off for the combustor target; the saved set below
        // lacks "facing".
        click("tooltip.aeroengineering.label.facing");
        // Named and then scrolled down its entry column before saving: the edits are kept.
        EditBox name = (EditBox) MC.screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        MC.screen.mouseClicked(name.getX() + 1, name.getY() + 1, 0);
        "Engine".chars().forEach(ch -> MC.screen.charTyped((char) ch, 0));
        // Scrolling the entry column before saving is checked not to lose the typed name.
        MC.screen.mouseScrolled(name.getX() + 1, name.getY() + 60, 0, -1);
        click("screen.aeroengineering.monitor_helmet_hud.save");
        // Switches the editor to the velocity sensor target. Its name box is looked up again
        // because the children are rebuilt.
        click("block.simulated.velocity_sensor");
        name = (EditBox) MC.screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        MC.screen.mouseClicked(name.getX() + 1, name.getY() + 1, 0);
        "Speed".chars().forEach(ch -> MC.screen.charTyped((char) ch, 0));
        click("screen.aeroengineering.monitor_helmet_hud.invert_velocity");
        click("screen.aeroengineering.monitor_helmet_hud.save");

        ItemStack saved = serverPlayer.getItemBySlot(EquipmentSlot.HEAD);
        // The combustor keeps its other five entries after facing was switched off.
        assertEquals(Set.of("fluid", "fluid_buffer", "internal_redstone", "engine_start_mode", "fuel_consumption"),
                EngineMonitorHelmetItem.getEnabledEntryIds(saved, rig.combustor));
        assertEquals("Engine", EngineMonitorHelmetItem.getTargetName(saved, rig.combustor));
        assertEquals("Speed", EngineMonitorHelmetItem.getTargetName(saved, rig.velocity));
        assertTrue(EngineMonitorHelmetItem.shouldInvertVelocity(saved, rig.velocity));
        // Saving the inverted velocity also reaches the server rig's radar, which stores
        // InvertVelocitySensorForward in its saved data.
        assertTrue(server.getBlockEntity(serverRig.radar).saveWithoutMetadata(server.registryAccess()).getBoolean("InvertVelocitySensorForward"));

        MC.setScreen(null);
        MC.player.setItemSlot(EquipmentSlot.HEAD, saved.copy());
        GuiGraphics graphics = frame();
        // Inverting the sensor's forward direction turns the east-moving heading of 090 around to
        // 270.
        assertTrue(strings(graphics, 0).contains("HDG 270"));
        // The custom name replaces the block name as the target's title.
        assertTrue(String.join("", strings(graphics, TITLE)).contains("Speed"));
        String lines = String.join("", strings(graphics, TEXT));
        assertTrue(lines.contains("label.fluid_buffer") && !lines.contains("label.facing"), lines);
    }

    @Test
    void layoutEditorMovesAnElementWhichTheHudManagerCarriesToTheServer() {
        ServerLevel server = AeroTestWorld.newLevel();
        ServerPlayer serverPlayer = AeroTestWorld.newPlayer(server);
        rig(server);
        Rig rig = rig(clientLevel());
        ItemStack helmet = helmet(rig.ship.getUniqueId(), rig.gimbal);
        serverPlayer.setItemSlot(EquipmentSlot.HEAD, helmet.copy());
        MC.player.setItemSlot(EquipmentSlot.HEAD, helmet);

        pressH();
        click("screen.aeroengineering.flight_hud_layout.edit");
        Screen layout = assertInstanceOf(FlightHudLayoutScreen.class, MC.screen);
        // A render before clicking gives the layout screen its element positions to hit-test
        // against.
        layout.render(new GuiGraphics(), 0, 0, 0);
        // The screen centre is where the attitude element is picked; the offsets checked below are
        // stored under "attitude".
        int x = layout.width / 2, y = layout.height / 2;
        layout.mouseClicked(x, y, 0);
        // The drag is 40 right and 500 up, but the saved Y offset is -300, so the editor limits
        // how far the element moves up.
        layout.mouseDragged(x + 40, y - 500, 0, 40, -500);
        layout.mouseReleased(x + 40, y - 500, 0);
        click("screen.aeroengineering.flight_hud_layout.save");
        assertNull(MC.screen);
        // These offsets are read from the client helmet. The server copy only gets them once the
        // HUD manager saves, which is checked below.
        assertEquals(40, EngineMonitorHelmetItem.getHudElementOffsetX(helmet, "attitude"));
        assertEquals(-300, EngineMonitorHelmetItem.getHudElementOffsetY(helmet, "attitude"));

        pressH();
        click("screen.aeroengineering.monitor_helmet_hud.save");
        assertEquals(40, EngineMonitorHelmetItem.getHudElementOffsetX(serverPlayer.getItemBySlot(EquipmentSlot.HEAD), "attitude"));

        MC.setScreen(null);
        GuiGraphics graphics = frame();
        // The horizon line is found by its fill starting at x -110, y 0. Its translation is
        // compared with the translations of the readouts.
        Vector3f horizon = graphics.fills.stream().filter(f -> f.x1() == -110 && f.y1() == 0).findFirst().orElseThrow().pose().getTranslation(new Vector3f());
        for (String readout : List.of("ROLL", "PITCH")) {
            Vector3f at = graphics.strings.stream().filter(t -> t.text().startsWith(readout)).findFirst().orElseThrow().pose().getTranslation(new Vector3f());
            // ROLL and PITCH are drawn with the same translation as the horizon, so they move
            // together with the attitude element.
            assertEquals(horizon.x, at.x, 1.0E-3, readout);
            assertEquals(horizon.y, at.y, 1.0E-3, readout);
        }

        // An element hidden and then deselected can still be picked again where it stands, to show it again.
        pressH();
        click("screen.aeroengineering.flight_hud_layout.edit");
        layout = MC.screen;
        layout.render(new GuiGraphics(), 0, 0, 0);
        // Selects the element at its spot on the edit screen, hides it with the visible toggle,
        // and clicks a corner to deselect it.
        layout.mouseClicked(x, y - 90, 0);
        click("screen.aeroengineering.flight_hud_layout.visible");
        layout.mouseClicked(5, 5, 0);
        layout.render(new GuiGraphics(), 0, 0, 0);
        // After a fresh render, clicking the same spot must select the hidden element again, which
        // brings back its visible toggle.
        layout.mouseClicked(x, y - 90, 0);
        assertTrue(layout.children().stream().map(AbstractWidget.class::cast)
                .anyMatch(w -> w.getMessage().getString().equals("screen.aeroengineering.flight_hud_layout.visible")));
    }

    @SuppressWarnings("unchecked")
    @Test
    void hudDisplayTakesTheHelmetDataAndRendersItsInstruments() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        Rig rig = rig(level);
        BlockPos ground = new BlockPos(0, 64, 3);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, ModBlocks.HUD_DISPLAY.asStack());
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, ground, Direction.UP);
        BlockPos pos = ground.above();
        // Placed on top of the ground block, the display is expected to face north.
        assertEquals(Direction.NORTH, level.getBlockState(pos).getValue(HudDisplayBlock.FACING));
        HudDisplayBlockEntity display = (HudDisplayBlockEntity) level.getBlockEntity(pos);

        ItemStack helmet = ModItems.ENGINE_MONITOR_HELMET.asStack();
        player.setItemInHand(InteractionHand.MAIN_HAND, helmet);
        // Shift-using the helmet on the gimbal and the combustor adds them to its custom data,
        // which the display copies below.
        player.setShiftKeyDown(true);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, rig.gimbal, Direction.UP);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, rig.combustor, Direction.UP);
        player.setShiftKeyDown(false);
        // A plain use on the display binds nothing; only a shift-use does.
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        assertTrue(display.getMonitorData().isEmpty());
        player.setShiftKeyDown(true);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        assertEquals("message.aeroengineering.hud_display.bound", player.messages.getLast().getString());
        // The display keeps an exact copy of the helmet's custom data tag.
        assertEquals(helmet.get(DataComponents.CUSTOM_DATA).copyTag(), display.getMonitorData());

        // A fresh entity reading the update tag stands for the client's copy, so the renderer is
        // checked against synced data.
        HudDisplayBlockEntity synced = ModBlockEntities.HUD_DISPLAY.get().create(pos, display.getBlockState());
        synced.setLevel(level);
        synced.readClient(display.getUpdateTag(level.registryAccess()), level.registryAccess());
        BlockEntityRenderer<HudDisplayBlockEntity> renderer = (BlockEntityRenderer<HudDisplayBlockEntity>) EntityRenderersEvent.RegisterRenderers
                .BLOCK_ENTITY_RENDERERS.get(ModBlockEntities.HUD_DISPLAY.get()).create(new BlockEntityRendererProvider.Context());
        MC.font.drawn.clear();
        // 0xF000F0 is the packed value for full block and sky light.
        renderer.render(synced, 0, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0, 0);
        List<String> drawn = MC.font.drawn.stream().map(d -> d.text()).toList();
        assertTrue(drawn.containsAll(List.of("ROLL +10.0", "E1", "S", "P")), drawn::toString);
        assertFalse(drawn.contains("hud.aeroengineering.hud_display.empty"));

        // A display that was never bound draws only the empty message.
        HudDisplayBlockEntity blank = ModBlockEntities.HUD_DISPLAY.get().create(pos, display.getBlockState());
        blank.setLevel(level);
        MC.font.drawn.clear();
        renderer.render(blank, 0, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0, 0);
        assertEquals(List.of("hud.aeroengineering.hud_display.empty"), MC.font.drawn.stream().map(d -> d.text()).toList());

        // On a craft turned a quarter (its west face now south) and moved off its plot, with a turning radar, a display
        // facing the pilot shows a craft to the north where the pilot sees it through the screen: on its centre line.
        SubLevel craft = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(0, 120, 40));
        BlockPos screen = craft.getPlot().getCenter(120), radar = screen.below();
        level.setBlock(screen, ModBlocks.HUD_DISPLAY.getDefaultState().setValue(HudDisplayBlock.FACING, Direction.WEST), 3);
        level.setBlock(radar, ModBlocks.AIRBORNE_RADAR.getDefaultState().setValue(AirborneRadarBlock.FACING, Direction.NORTH), 3);
        // The motor south of the radar turns it at speed 64 about the Z axis, so the radar counts
        // as turning.
        AeroTestWorld.motor(level, radar.relative(Direction.SOUTH), Direction.Axis.Z, 64);
        List.of(screen, radar, radar.relative(Direction.SOUTH)).forEach(craft.getPlot()::expandBoundingBox);
        // A 90 degree turn about Y carries the craft's west face to the south, as the comment
        // above describes.
        craft.logicalPose().orientation().rotationY(Math.toRadians(90));
        SubLevel ahead = SubLevelContainer.getContainer(level).allocateSubLevel(new BlockPos(0, 114, -40));
        level.setBlock(ahead.getPlot().getCenter(114), Blocks.STONE.defaultBlockState(), 3);
        ahead.getPlot().expandBoundingBox(ahead.getPlot().getCenter(114));
        HudDisplayBlockEntity onCraft = (HudDisplayBlockEntity) level.getBlockEntity(screen);
        // Only the radar is listed as a target, so LOCK can only come from the radar's view
        // through the turned display.
        onCraft.setMonitorData(helmet(craft.getUniqueId(), radar).get(DataComponents.CUSTOM_DATA).copyTag());
        MC.font.drawn.clear();
        renderer.render(onCraft, 0, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0, 0);
        assertTrue(MC.font.drawn.stream().anyMatch(d -> d.text().equals("LOCK")), () -> MC.font.drawn.stream().map(d -> d.text()).toList().toString());
    }
}
