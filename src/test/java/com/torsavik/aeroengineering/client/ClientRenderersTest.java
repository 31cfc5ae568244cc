/*
 * Checks the mod's client rendering by placing blocks on a fresh client level, pushing update data
 * into their block entities, ticking the level and then drawing them through the helpers at the
 * bottom. Those helpers either run the registered vanilla block-entity renderer into a buffer
 * source or build the registered Flywheel visual, so each test can compare both paths. The drawn
 * vertex positions are turned back into turn angles, tilts and hinge lines by the geometry
 * helpers, which expect each part as a cube of 24 vertices in world coordinates. Every test shares
 * the swapped-in level and the global Flywheel flag that setup and teardown save and restore.
 */
package com.torsavik.aeroengineering.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;
import com.simibubi.create.content.processing.burner.BlazeBurnerRenderer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.block.EngineCombustorBlock;
import com.torsavik.aeroengineering.content.entity.AirToAirMissileEntity;
import com.torsavik.aeroengineering.content.entity.MissileThrusterEntity;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModEntities;
import com.torsavik.aeroengineering.registry.ModItems;
import com.torsavik.aeroengineering.registry.ModMenuTypes;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.MenuEntry;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.instance.OrientedInstance;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;
import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;
import dev.eriksonn.aeronautics.content.blocks.propeller.small.BasePropellerBlock;
import dev.simulated_team.simulated.util.SimMathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Block-entity renderers and visuals, reached as the game's dispatcher reaches them; entity renderers. */
class ClientRenderersTest {
    /**
     * The shared client instance whose level is replaced for each test and put back afterwards.
     */
    private final Minecraft mc = Minecraft.getInstance();
    private ClientLevel level;
    private ClientLevel previousLevel;
    private boolean previousFlywheel;

    /**
     * Builds a new test world, then replaces the client level and turns Flywheel off, so draws use
     * the vanilla renderers unless a test switches Flywheel back on.
     */
    @BeforeEach
    void setUp() {
        AeroTestWorld.newLevel();
        previousLevel = mc.level;
        level = mc.level = new ClientLevel();
        previousFlywheel = VisualizationManager.enabled;
        VisualizationManager.enabled = false;
    }

    /**
     * Restores the global level and Flywheel flag, which would otherwise leak into whatever test
     * runs next.
     */
    @AfterEach
    void tearDown() {
        mc.level = previousLevel;
        VisualizationManager.enabled = previousFlywheel;
    }

    @Test
    void engineFanBladesSpinWithTheFanWithAndWithoutFlywheel() {
        BlockPos pos = new BlockPos(0, 64, 0);
        // The fan faces north, so its spin axis is Z, and it spins at 64 rpm.
        BlockEntity fan = place(pos, ModBlocks.ENGINE_FAN.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.NORTH)
                .setValue(BasePropellerBlock.REVERSED, false), tag -> tag.putFloat("Speed", 64));
        level.tick();
        level.tick();
        level.tick();
        // The blades turn 0.15 degrees per rpm and tick, drawn doubled, plus the 22.5 degree offset of this position.
        List<Vector3f> blades = solid(draw(fan, 0.5F));
        // One cube: 6 faces of 4 vertices.
        assertEquals(24, blades.size());
        assertSpin(70.5, blades, pos, Direction.Axis.Z);

        // With Flywheel on, the vanilla draw must be empty and the instance carries the same turn.
        VisualizationManager.enabled = true;
        assertTrue(draw(fan, 0.5F).buffers.isEmpty());
        VisualizationContext context = visualize(fan, 0.5F);
        assertEquals(Models.partial(ModPartialModels.ENGINE_FAN_PROPELLER), context.created.getFirst().model());
        OrientedInstance propeller = (OrientedInstance) context.created.getFirst().instance();
        // The oriented instance sits at the block's minimum corner, not at its centre.
        assertEquals(new Vector3f(0, 64, 0), new Vector3f(propeller.posX, propeller.posY, propeller.posZ));
        // Undoing the block-state orientation for NORTH leaves only the spin, so the local X unit
        // vector should turn within the XY plane by 70.5 degrees; the zero Z component checks that
        // nothing else rotated it.
        Vector3f spun = new Quaternionf(propeller.rotation).mul(SimMathUtils.getBlockStateOrientation(Direction.NORTH).invert())
                .transform(new Vector3f(1, 0, 0));
        assertEquals(70.5, Math.toDegrees(Math.atan2(spun.y, spun.x)), 1.0E-3);
        assertEquals(0, spun.z, 1.0E-5);
    }

    @Test
    void largeFanAndEnginePropellerAreScaledAndSpun() {
        BlockPos pos = new BlockPos(3, 64, 0);
        // Reversed, facing east (axis X), 32 rpm, with a scroll value that goes into the update
        // data.
        BlockEntity fan = place(pos, ModBlocks.LARGE_ENGINE_FAN.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.EAST)
                .setValue(BasePropellerBlock.REVERSED, true), tag -> {
                    tag.putFloat("Speed", 32);
                    tag.putInt("ScrollValue", 50);
                });
        for (int i = 0; i < 5; i++) {
            level.tick();
        }
        List<Vector3f> blades = solid(draw(fan, 1));
        assertEquals(24, blades.size());
        Vector3f centre = pos.getCenter().toVector3f();
        // Corners of a unit cube lie sqrt(3)/2 from its centre, so at scale 2.0 every blade vertex
        // lies sqrt(3) from the block centre.
        assertTrue(blades.stream().allMatch(v -> Math.abs(v.distance(centre) - Math.sqrt(3)) < 1.0E-4), "scale 2.0");
        assertSpin(70.5, blades, pos, Direction.Axis.X);

        VisualizationManager.enabled = true;
        assertTrue(draw(fan, 1).buffers.isEmpty());
        VisualizationContext context = visualize(fan, 1);
        assertEquals(Models.partial(ModPartialModels.LARGE_ENGINE_FAN_PROPELLER_REVERSED), context.created.getFirst().model());
        Matrix4f pose = ((TransformedInstance) context.created.getFirst().instance()).pose;
        // The instance's cube centre lands on the block centre, so the scale of 2 is applied about
        // the centre rather than about a corner.
        assertEquals(0, centre.distance(pose.transformPosition(new Vector3f(0.5F, 0.5F, 0.5F))), 1.0E-4);
        assertEquals(2.0F, pose.getScale(new Vector3f()).x, 1.0E-5);
        List<Vector3f> corners = new ArrayList<>();
        // The bits of corner give the eight corners of the unit cube (x from bit 0, y from bit 1,
        // z from bit 2), sent through the instance pose to measure its spin.
        for (int corner = 0; corner < 8; corner++) {
            corners.add(pose.transformPosition(new Vector3f(corner & 1, corner >> 1 & 1, corner >> 2 & 1)));
        }
        assertSpin(70.5, corners, pos, Direction.Axis.X);

        // A second block four above the first, checked only for its model and a scale of 1.5.
        BlockEntity propeller = place(pos.above(4), ModBlocks.ENGINE_PROPELLER.getDefaultState()
                .setValue(DirectionalKineticBlock.FACING, Direction.EAST).setValue(BasePropellerBlock.REVERSED, false), tag -> {});
        context = visualize(propeller, 1);
        assertEquals(Models.partial(ModPartialModels.ENGINE_PROPELLER), context.created.getFirst().model());
        assertEquals(1.5F, ((TransformedInstance) context.created.getFirst().instance()).pose.getScale(new Vector3f()).x, 1.0E-5);
    }

    @Test
    void rotorsGearboxShaftAndRadarShaftTurnWithTheKineticAngleUnderFlywheel() {
        VisualizationManager.enabled = true;
        BlockPos compressor = new BlockPos(0, 64, 1);
        BlockPos turbine = new BlockPos(0, 64, 3);
        BlockPos gearbox = new BlockPos(0, 64, 5);
        BlockPos radar = new BlockPos(4, 65, 0);
        // Each of the four blocks gets 32 rpm; the radar faces east and so turns about X, the
        // others turn about Z.
        place(compressor, ModBlocks.ENGINE_COMPRESSOR.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.SOUTH), speed(32));
        place(turbine, ModBlocks.ENGINE_TURBINE.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.SOUTH), speed(32));
        place(gearbox, ModBlocks.ENGINE_GEARBOX.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.NORTH), speed(32));
        place(radar, ModBlocks.AIRBORNE_RADAR.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.EAST), speed(32));
        for (int i = 0; i < 4; i++) {
            level.tick();
        }
        // Create's angle: 0.3 degrees per rpm and tick (4 ticks at 32 rpm), plus 22.5 degrees on even positions.
        List<Vector3f> rotor = solid(draw(level.getBlockEntity(compressor), 0));
        assertEquals(24, rotor.size());
        // The rotors are only checked up to the turn direction, so 60.9 or its mirror 29.1 both
        // pass.
        assertSpinEitherWay(60.9, rotor, compressor, Direction.Axis.Z);
        assertSpinEitherWay(60.9, solid(draw(level.getBlockEntity(turbine), 0)), turbine, Direction.Axis.Z);
        assertSpin(60.9, solid(draw(level.getBlockEntity(gearbox), 0)), gearbox, Direction.Axis.Z);
        List<Vector3f> shaft = solid(draw(level.getBlockEntity(radar), 0));
        assertEquals(24, shaft.size());
        assertSpin(38.4, shaft, radar, Direction.Axis.X);
    }

    @Test
    void combustorShowsTheBlazeByHeatOrAHeatTint() {
        BlockPos pos = new BlockPos(0, 64, 0);
        // Starts at 0 rpm; each loop pass below pushes a new speed.
        BlockEntity combustor = place(pos, ModBlocks.ENGINE_COMBUSTOR.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.NORTH), speed(0));
        float[] speeds = {0, 16, 48, 96};
        HeatLevel[] heat = {HeatLevel.SMOULDERING, HeatLevel.FADING, HeatLevel.KINDLED, HeatLevel.SEETHING};
        // Each speed must draw one solid cube and exactly one blaze at the matching heat level;
        // DRAWN is cleared first so only this draw is counted.
        for (int i = 0; i < speeds.length; i++) {
            sync(pos, speed(speeds[i]));
            BlazeBurnerRenderer.DRAWN.clear();
            assertEquals(24, solid(draw(combustor, 0)).size());
            assertEquals(List.of(heat[i]), BlazeBurnerRenderer.DRAWN);
        }

        // Without the window the blaze is never drawn, and only the even cases (0 and 48 rpm) are
        // checked.
        level.setBlock(pos, combustor.getBlockState().setValue(EngineCombustorBlock.WINDOWED, false), 3);
        // Entries 1 and 3 are never read because the loop steps by 2.
        int[] tint = {0, 0, 0xFF7812, 0x2DAAFF};
        for (int i = 0; i < speeds.length; i += 2) {
            sync(pos, speed(speeds[i]));
            BlazeBurnerRenderer.DRAWN.clear();
            MultiBufferSource.BufferSource buffers = draw(combustor, 0);
            assertTrue(BlazeBurnerRenderer.DRAWN.isEmpty());
            // At 0 rpm no translucent quads are drawn; at 48 rpm one tinted cube is, with the RGB
            // taken from tint[i].
            assertEquals(i == 0 ? 0 : 24, buffers.vertexCount(RenderType.translucent()));
            for (int color : i == 0 ? List.<Integer>of() : buffers.buffers.get(RenderType.translucent()).colors) {
                assertEquals(tint[i], color & 0xFFFFFF);
                // The unsigned shift gives the alpha byte, which must be visible but no more than
                // 230.
                assertTrue((color >>> 24) > 0 && (color >>> 24) <= 230);
            }
        }
    }

    @Test
    void nozzlePetalsTiltInwardAboutTheirHingesWithTheAnimationStrength() {
        BlockPos pos = new BlockPos(0, 64, 0);
        BlockEntity nozzle = place(pos, ModBlocks.AIRFLOW_NOZZLE.getDefaultState(), tag -> {});
        // strength: inner petals' tilts (plain, angled blades), outer petals' tilts
        float[][] cases = {{3, 0, 0, 0, 0}, {9, 6.927F, 7.282F, 0, 0}, {15, 12.7F, 13.35F, 11, 11.4F}};
        for (float[] expected : cases) {
            // 60 ticks are run after each new strength, letting the drawn tilt reach the value
            // that strength gives.
            sync(pos, tag -> tag.putInt("AnimationStrength", (int) expected[0]));
            for (int i = 0; i < 60; i++) {
                level.tick();
            }
            List<Vector3f> petals = solid(draw(nozzle, 1));
            // 32 petal parts of one cube each; parts 0 to 15 are inner, 16 to 31 outer.
            assertEquals(32 * 24, petals.size());
            for (int part = 0; part < 32; part++) {
                List<Vector3f> cube = petals.subList(part * 24, part * 24 + 24);
                // Vertices 1 and 3 minus vertex 0 are taken as the rotated local X and Z axes; Z
                // cross X gives the rotated Y.
                Vector3f ex = cube.get(1).sub(cube.get(0), new Vector3f());
                Vector3f ez = cube.get(3).sub(cube.get(0), new Vector3f());
                Vector3f ey = ez.cross(ex, new Vector3f());
                // A rotation's trace is 1 + 2 cos(angle), so the angle comes from the diagonal of
                // those three axes; min(1, ...) keeps rounding from pushing acos out of range.
                double tilt = Math.toDegrees(Math.acos(Math.min(1, (ex.x + ey.y + ez.z - 1) / 2)));
                float plain = expected[part < 16 ? 1 : 3];
                float angled = expected[part < 16 ? 2 : 4];
                assertTrue(Math.abs(tilt - plain) < 0.01 || Math.abs(tilt - angled) < 0.01, "part " + part + " tilt " + tilt);
                // The hinge is only solved for a real tilt, because at zero tilt the hinge formula
                // divides by zero.
                if (tilt > 0.01) {
                    assertInward(cube, ex, ey, ez, pos, part);
                }
            }
        }
    }

    @Test
    void missileAndThrusterEntitiesAreDrawnAsTheirItems() {
        AirToAirMissileEntity missile = ModEntities.AIR_TO_AIR_MISSILE.get().create(level);
        // Yaw 90 and pitch 30.
        missile.moveTo(0, 70, 0, 90, 30);
        Matrix4f pose = drawEntity(missile, ModItems.AIR_TO_AIR_MISSILE.get());
        // The pose is relative to the entity, so the item's origin sits at half the bounding-box
        // height.
        assertEquals(new Vector3f(0, missile.getBbHeight() / 2, 0), pose.transformPosition(new Vector3f()));
        // The rocket sprite's tip (up-right on the item, up-left after the item-frame display turn) points where the missile flies.
        Vector3f tip = pose.transformDirection(new Vector3f(-1, 1, 0).normalize());
        // Unit vector with horizontal part cos 30 and vertical part sin 30 = 0.5, matching the 30
        // degree pitch.
        Vector3f flight = new Vector3f((float) Math.cos(Math.toRadians(30)), 0.5F, 0);
        assertTrue(tip.distance(flight) < 1.0E-5, "tip " + tip);

        MissileThrusterEntity thruster = ModEntities.MISSILE_THRUSTER.get().create(level);
        thruster.moveTo(0, 70, 0, 0, 0);
        // The thruster's item is drawn 0.45 above the entity's feet.
        assertEquals(new Vector3f(0, 0.45F, 0), drawEntity(thruster, ModItems.MISSILE_THRUSTER.get()).transformPosition(new Vector3f()));
    }

    /**
     * Flag 3 sends the block update and notifies clients; the data is then applied as a client
     * sync, and the block entity is returned for drawing.
     */
    private BlockEntity place(BlockPos pos, BlockState state, Consumer<CompoundTag> data) {
        level.setBlock(pos, state, 3);
        sync(pos, data);
        return level.getBlockEntity(pos);
    }

    /** What the block entity's update packet carries to the client. */
    private void sync(BlockPos pos, Consumer<CompoundTag> data) {
        // Only the keys the consumer puts in are sent, so any field not written keeps the value
        // readClient gives it.
        CompoundTag tag = new CompoundTag();
        data.accept(tag);
        ((SmartBlockEntity) level.getBlockEntity(pos)).readClient(tag, RegistryAccess.BUILTIN);
    }

    /**
     * Builds update data holding only a rotation speed in rpm.
     */
    private static Consumer<CompoundTag> speed(float speed) {
        return tag -> tag.putFloat("Speed", speed);
    }

    /** The block-entity dispatcher (camera at the origin): with Flywheel on, a type with a visual that skips vanilla rendering is not drawn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static MultiBufferSource.BufferSource draw(BlockEntity be, float partialTick) {
        // A type whose visual skips vanilla rendering gets this empty buffer source back, which
        // the Flywheel checks rely on.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        SimpleBlockEntityVisualizer visualizer = SimpleBlockEntityVisualizer.REGISTRY.get(be.getType());
        if (VisualizationManager.supportsVisualization(be.getLevel()) && visualizer != null && visualizer.skipVanillaRender(be)) {
            return buffers;
        }
        BlockEntityRenderer renderer = EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.get(be.getType())
                .create(new BlockEntityRendererProvider.Context());
        PoseStack poseStack = new PoseStack();
        // Translating by the block position makes vertices come out in world coordinates, so
        // helpers can measure them against the block centre; 0xF000F0 is full packed light.
        poseStack.translate(be.getBlockPos().getX(), be.getBlockPos().getY(), be.getBlockPos().getZ());
        renderer.render(be, partialTick, poseStack, buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
        return buffers;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static VisualizationContext visualize(BlockEntity be, float partialTick) {
        // The visual writes its instances into this context, which the tests then read through
        // created.
        VisualizationContext context = new VisualizationContext();
        // Every block type passed here must have a registered visualizer whose visual is dynamic,
        // or these casts fail.
        Object visual = ((SimpleBlockEntityVisualizer) SimpleBlockEntityVisualizer.REGISTRY.get(be.getType())).createVisual(context, be, partialTick);
        ((SimpleDynamicVisual) visual).beginFrame(() -> partialTick);
        return context;
    }

    // Sneak-used, each block's menu opens on the client; its screen leaves the background to the screen it extends,
    // so each frame draws the panel once.
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void menuScreensDrawTheirPanelOnceAFrame() {
        ServerLevel server = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(server);
        List<BlockEntry<?>> blocks = List.of(ModBlocks.AIRBORNE_RADAR, ModBlocks.ENGINE_COMBUSTOR, ModBlocks.ENGINE_EXHAUST_CONE,
                ModBlocks.ENGINE_AFTERBURNER, ModBlocks.VECTOR_BEARING);
        List<MenuEntry<?>> menus = List.of(ModMenuTypes.AIRBORNE_RADAR, ModMenuTypes.ENGINE_COMBUSTOR, ModMenuTypes.ENGINE_EXHAUST_CONE,
                ModMenuTypes.ENGINE_AFTERBURNER, ModMenuTypes.VECTOR_BEARING);
        // Sneaking makes the use open the menu.
        player.setShiftKeyDown(true);
        for (int i = 0; i < blocks.size(); i++) {
            // Blocks are two apart along X so none sits next to another.
            BlockPos pos = new BlockPos(2 * i, 64, 0);
            server.setBlock(pos, blocks.get(i).getDefaultState(), 3);
            AeroTestWorld.use(player, InteractionHand.MAIN_HAND, pos, Direction.UP);
            MenuType<?> type = menus.get(i).get();
            // The client menu reuses the server's container id and the extra data sent when the
            // menu opened.
            AbstractContainerMenu menu = type.create(player.containerMenu.containerId, mc.player.getInventory(), player.lastMenuData);
            Screen screen = (Screen) ((MenuScreens.ScreenConstructor) RegisterMenuScreensEvent.SCREENS.get(type)).create(menu, mc.player.getInventory(), Component.empty());
            // The screen is set before rendering and cleared after, so each block's screen starts
            // from a fresh state.
            mc.setScreen(screen);
            GuiGraphics frame = new GuiGraphics();
            screen.render(frame, 0, 0, 0);
            mc.setScreen(null);
            // A repeated fill or blit would make the set smaller than the list, showing the panel
            // was drawn twice.
            assertEquals(Set.copyOf(frame.fills).size(), frame.fills.size(), blocks.get(i).toString());
            assertEquals(Set.copyOf(frame.blits).size(), frame.blits.size(), blocks.get(i).toString());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Matrix4f drawEntity(Entity entity, Item item) {
        // The item renderer inside this context records each rendered stack and its pose.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        EntityRenderer renderer = EntityRenderersEvent.RegisterRenderers.ENTITY_RENDERERS.get(entity.getType()).create(context);
        // Partial tick 1, full light, and a fresh pose stack, so the returned pose is relative to
        // the entity.
        renderer.render(entity, entity.getYRot(), 1, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0);
        assertEquals(item, context.getItemRenderer().rendered.getLast().getItem());
        return context.getItemRenderer().poses.getLast();
    }

    /**
     * With no solid buffer an empty list is returned, so size checks fail by count rather than
     * with a null error.
     */
    private static List<Vector3f> solid(MultiBufferSource.BufferSource buffers) {
        return buffers.buffers.containsKey(RenderType.solid()) ? buffers.buffers.get(RenderType.solid()).positions : List.of();
    }

    /** The turn (degrees, modulo 90) of a drawn cube about an axis through the block centre, the same for every corner. */
    private static double spin(List<Vector3f> cube, BlockPos pos, Direction.Axis axis) {
        // NaN marks that no corner has been read yet.
        double first = Double.NaN;
        for (Vector3f v : cube) {
            Vector3f d = v.sub(pos.getCenter().toVector3f(), new Vector3f());
            double angle = switch (axis) {
                case X -> Math.atan2(d.z, d.y);
                case Y -> Math.atan2(d.x, d.z);
                case Z -> Math.atan2(d.y, d.x);
            };
            // The angle is shifted by 45 because an unturned cube's corners sit at 45 degrees in
            // the plane; rounding to thousandths lets floorMod fold it into 0 to 90, since a
            // quarter turn looks the same.
            double turn = Math.floorMod(Math.round((Math.toDegrees(angle) - 45) * 1000), 90_000) / 1000.0;
            // Corners of one cube read the same turn, or differ by about 90 when they fall on
            // either side of the wrap.
            assertTrue(Double.isNaN(first) || Math.abs(turn - first) < 0.01 || Math.abs(Math.abs(turn - first) - 90) < 0.01, "not one spin");
            first = Double.isNaN(first) ? turn : first;
        }
        return first;
    }

    private static void assertSpin(double degrees, List<Vector3f> cube, BlockPos pos, Direction.Axis axis) {
        // Off by nearly 0 or nearly 90 counts as a match, because the turn wraps at 90.
        double off = Math.floorMod(Math.round((spin(cube, pos, axis) - degrees) * 1000), 90_000) / 1000.0;
        assertTrue(off < 0.01 || off > 89.99, "spin " + spin(cube, pos, axis) + " instead of " + degrees);
    }

    private static void assertSpinEitherWay(double degrees, List<Vector3f> cube, BlockPos pos, Direction.Axis axis) {
        double spin = spin(cube, pos, axis);
        // Also accepts the mirror value, so 60.9 passes as 60.9 or 29.1.
        assertTrue(Math.abs(spin - degrees) < 0.01 || Math.abs(spin - (90 - degrees % 90)) < 0.01, "spin " + spin);
    }

    /** The petal turns about a hinge line on the block's rim and swings towards the engine axis. */
    private static void assertInward(List<Vector3f> cube, Vector3f ex, Vector3f ey, Vector3f ez, BlockPos pos, int part) {
        // The axis comes from the skew part of the rotation (R minus its transpose); with sin
        // taken non-negative it matches cos from the trace.
        Vector3f axis = new Vector3f(ey.z - ez.y, ez.x - ex.z, ex.y - ey.x).normalize();
        float cos = (ex.x + ey.y + ez.z - 1) / 2;
        float sin = (float) Math.sqrt(1 - cos * cos);
        Vector3f centre = pos.getCenter().toVector3f();
        // v' = R v + d (about the block centre); the hinge h satisfies (I - R) h = d.
        Vector3f corner = new Vector3f(pos.getX(), pos.getY(), pos.getZ()).sub(centre);
        Vector3f rotated = new Vector3f(corner).mul(new Matrix3f(ex, ey, ez));
        Vector3f d = cube.get(0).sub(centre, new Vector3f()).sub(rotated);
        // Solves (I - R) h = d for the hinge point perpendicular to the axis; it divides by 2(1 -
        // cos), so it needs a nonzero tilt.
        Vector3f hinge = d.mul(1 - cos, new Vector3f()).add(axis.cross(d, new Vector3f()).mul(sin)).div(2 * (1 - cos));
        Vector3f radial = new Vector3f(hinge.x, 0, hinge.z);
        // Horizontal distance from the centre between 0.9 and 1.5 puts the hinge on the rim, with
        // the engine axis along Y.
        assertTrue(radial.length() > 0.9 && radial.length() < 1.5, "part " + part + " hinge " + hinge);
        Vector3f swing = new Vector3f();
        cube.forEach(swing::add);
        // The cube's mean vertex relative to the centre; a negative dot with the hinge's radial
        // direction means it moved toward the axis.
        swing.div(cube.size()).sub(centre);
        assertTrue(swing.dot(radial) < 0, "part " + part + " swings outward");
    }
}
