/*
 * Checks the mod's startup and event wiring in a test world: common setup (placement helpers,
 * contraption attachment, the helmet counting as goggles), the goggles tooltip mass line, block
 * events refreshing the cached engine structure, client-tick cleanup of engine sounds and the
 * helmet HUD, and config registration. Each test calls AeroTestWorld.newLevel, then drives the
 * code either by using items on blocks or by posting events on NeoForge's bus, and reads back the
 * resulting state. Tests that change static state (mass entries, the client player's head slot, a
 * server config value) put it back in finally blocks so later tests start from the same state.
 */
package com.torsavik.aeroengineering.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.content.block.AirflowNozzleBlock;
import com.torsavik.aeroengineering.content.block.EngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModFluids;
import com.torsavik.aeroengineering.registry.ModItems;
import com.torsavik.aeroengineering.registry.ModNavigationTargets;
import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import dev.ryanhcode.sable.mixinterface.block_properties.BlockStateExtension;
import dev.simulated_team.simulated.index.SimDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.LoaderStandIn;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

class AeroStartupJobsTest {
    /**
     * Anchor for the blocks each test places; in the structure test the fan sits here and the
     * engine core runs south from it.
     */
    private static final BlockPos FAN = new BlockPos(0, 64, 0);

    @Test
    void commonSetupRegistersPlacementHelpersMovementChecksAndTheHelmetAsGoggles() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        level.setBlock(FAN, ModBlocks.ENGINE_COMBUSTOR.getDefaultState().setValue(BlockStateProperties.FACING, Direction.NORTH), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, ModBlocks.ENGINE_CASING.asStack());
        // The click is on the combustor's top face, yet the casing is expected on the east side
        // rather than above, so the placement helper, not plain block placement, decides where it
        // goes.
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, FAN, Direction.UP);
        assertTrue(level.getBlockState(FAN.relative(Direction.EAST)).is(ModBlocks.ENGINE_CASING.get()));
        // Five blocks below keeps the second placement check clear of the combustor and casing
        // just placed.
        level.setBlock(FAN.below(5), ModBlocks.ENGINE_EXHAUST_CONE.getDefaultState().setValue(BlockStateProperties.FACING, Direction.SOUTH), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, ModBlocks.ENGINE_EXHAUST_NOZZLE.asStack());
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, FAN.below(5), Direction.UP);
        assertTrue(level.getBlockState(FAN.below(5).relative(Direction.EAST)).is(ModBlocks.ENGINE_EXHAUST_NOZZLE.get()));

        BlockPos afterburner = FAN.above(5);
        level.setBlock(afterburner, ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.getDefaultState().setValue(EngineAfterburnerBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);
        BlockState nozzle = ModBlocks.AIRFLOW_NOZZLE.getDefaultState().setValue(AirflowNozzleBlock.FACING, Direction.SOUTH);
        level.setBlock(afterburner.relative(Direction.SOUTH), nozzle, Block.UPDATE_ALL);
        // A nozzle facing south, placed south of the afterburner, counts as attached towards the
        // afterburner to its north; flipping it to face north breaks that, so attachment follows
        // the nozzle's facing.
        assertTrue(BlockMovementChecks.isBlockAttachedTowards(nozzle, level, afterburner.relative(Direction.SOUTH), Direction.NORTH));
        assertFalse(BlockMovementChecks.isBlockAttachedTowards(nozzle.setValue(AirflowNozzleBlock.FACING, Direction.NORTH), level, afterburner.relative(Direction.SOUTH), Direction.NORTH));

        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // An empty head slot must not count as goggles, so the later true comes from the helmet
        // itself.
        assertFalse(GogglesItem.isWearingGoggles(player));
        player.setItemSlot(EquipmentSlot.HEAD, ModItems.ENGINE_MONITOR_HELMET.asStack());
        assertTrue(GogglesItem.isWearingGoggles(player));
    }

    @Test
    void gogglesTooltipAddsAMassLineOnlyToModBlocksWithoutAMassEntry() {
        ServerPlayer player = AeroTestWorld.newPlayer(AeroTestWorld.newLevel());
        ItemStack casing = ModBlocks.ENGINE_CASING.asStack();
        player.setItemSlot(EquipmentSlot.HEAD, ModItems.ENGINE_MONITOR_HELMET.asStack());
        // With the helmet worn, a mod block with no mass entry gets exactly one added line: a
        // leading space plus the mass key with 1.0, in dark grey.
        assertEquals(List.of(Component.literal(" ").append(Component.translatable("tooltip.aeroengineering.physics.mass", 1.0D)
                .withStyle(ChatFormatting.DARK_GRAY))), tooltip(casing, player));
        // A vanilla block, a ModItems item and a null player all add nothing.
        assertEquals(List.of(), tooltip(new ItemStack(Items.STONE), player));
        assertEquals(List.of(), tooltip(ModItems.COORDINATE_FORM.asStack(), player));
        assertEquals(List.of(), tooltip(casing, null));
        // MASS_ENTRIES is a shared static map, so the entry is removed in finally even if the
        // assertion fails; while it is present the mass line is suppressed.
        BlockStateExtension.MASS_ENTRIES.put(ModBlocks.ENGINE_CASING.get(), 2.0);
        try {
            assertEquals(List.of(), tooltip(casing, player));
        } finally {
            BlockStateExtension.MASS_ENTRIES.remove(ModBlocks.ENGINE_CASING.get());
        }
        // Without the helmet the casing gets no line, so the line depends on what is worn on the
        // head.
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        assertEquals(List.of(), tooltip(casing, player));
    }

    @Test
    void placeBreakAndNeighbourEventsRefreshTheEngineStructureAtOnce() {
        ServerLevel level = AeroTestWorld.newLevel();
        // Core parts in order from front to back, each placed one block further south of the fan.
        String[] core = {"engine_fan", "engine_compressor", "engine_combustor", "engine_turbine", "engine_exhaust_cone"};
        for (int i = 0; i < core.length; i++) {
            BlockState state = BuiltInRegistries.BLOCK.get(AeroEngineering.modloc(core[i])).defaultBlockState();
            // Facing works out as i=0 fan NORTH, 1 compressor SOUTH, 2 combustor NORTH, 3 turbine
            // SOUTH, and 4 exhaust cone SOUTH because i<4 fails.
            level.setBlock(FAN.relative(Direction.SOUTH, i), state.setValue(BlockStateProperties.FACING, i % 2 == 0 && i < 4 ? Direction.NORTH : Direction.SOUTH), Block.UPDATE_ALL);
        }
        EngineFanBlockEntity fan = (EngineFanBlockEntity) level.getBlockEntity(FAN);
        BlockPos turbinePos = FAN.relative(Direction.SOUTH, 3);
        BlockState turbine = level.getBlockState(turbinePos);
        assertTrue(fan.getCachedStructure().coreComplete());
        // These flags leave out UPDATE_NEIGHBORS, so the level sends no neighbour updates and the
        // cached structure stays as it was until an event is posted.
        int silently = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        level.setBlock(turbinePos, Blocks.AIR.defaultBlockState(), silently);
        // Still complete after the turbine is gone, which shows that only the posted events, not
        // the silent block change, refresh the cache.
        assertTrue(fan.getCachedStructure().coreComplete());
        // The break event arrives after the block is already air, so the refresh reads the world
        // as it now is and finds the core incomplete.
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, turbinePos, turbine, AeroTestWorld.newPlayer(level)));
        assertFalse(fan.getCachedStructure().coreComplete());
        level.setBlock(turbinePos, turbine, silently);
        assertFalse(fan.getCachedStructure().coreComplete());
        // A place event with a null entity is enough to trigger the refresh.
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, turbinePos, turbine, null));
        assertTrue(fan.getCachedStructure().coreComplete());
        level.setBlock(turbinePos, Blocks.AIR.defaultBlockState(), silently);
        // A neighbour-notify event alone, without a break event, also refreshes the cache.
        NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(level, turbinePos, Blocks.AIR.defaultBlockState()));
        assertFalse(fan.getCachedStructure().coreComplete());
    }

    @Test
    void clientTickStopsStaleEngineSoundsAndRefreshesTheHelmetHud() {
        AeroTestWorld.newLevel();
        Minecraft minecraft = Minecraft.getInstance();
        Level client = minecraft.level;
        BlockPos pos = new BlockPos(4000, 80, 4000);
        client.setBlock(pos, ModBlocks.ENGINE_COMBUSTOR.getDefaultState(), Block.UPDATE_ALL);
        CompoundTag started = new CompoundTag();
        // Marking start mode active on the client copy is what makes the combustor begin its
        // looping sound on the next tick.
        started.putBoolean("StartModeActive", true);
        ((EngineCombustorBlockEntity) client.getBlockEntity(pos)).readClient(started, client.registryAccess());
        AeroTestWorld.tick(client, 1);
        // The loop is found by its x, which is the block centre, 4000.5.
        AbstractTickableSoundInstance loop = minecraft.getSoundManager().played.stream().filter(sound -> sound.getX() == pos.getX() + 0.5)
                .map(AbstractTickableSoundInstance.class::cast).findFirst().orElseThrow();
        client.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Even after 41 level ticks with the block gone the loop keeps playing; only the client
        // tick event below stops it.
        AeroTestWorld.tick(client, 41);
        assertFalse(loop.isStopped());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertTrue(loop.isStopped());

        ItemStack helmet = ModItems.ENGINE_MONITOR_HELMET.asStack();
        CompoundTag data = new CompoundTag();
        // A random structure id plus one target at the combustor's position, which is now air.
        data.putString(EngineMonitorHelmetItem.STRUCTURE_ID_TAG, UUID.randomUUID().toString());
        CompoundTag target = new CompoundTag();
        target.put(EngineMonitorHelmetItem.TARGET_POS_TAG, NbtUtils.writeBlockPos(pos));
        ListTag targets = new ListTag();
        targets.add(target);
        data.put(EngineMonitorHelmetItem.TARGETS_TAG, targets);
        helmet.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        // The client player's current head item is saved and put back in finally so other tests
        // see the same player.
        ItemStack worn = minecraft.player.getItemBySlot(EquipmentSlot.HEAD);
        try {
            minecraft.player.setItemSlot(EquipmentSlot.HEAD, helmet);
            // Nothing is drawn before a client tick, because the HUD is only refreshed by the tick
            // handler.
            assertEquals(List.of(), hud());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            // After one tick the HUD text includes the missing key for the target cleared to air
            // above; the supplier prints the drawn lines if the assertion fails.
            assertTrue(String.join("", hud()).contains("hud.aeroengineering.monitor_helmet.missing"), hud()::toString);
            minecraft.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            // Taking the helmet off and ticking once clears the HUD again.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            assertEquals(List.of(), hud());
        } finally {
            minecraft.player.setItemSlot(EquipmentSlot.HEAD, worn);
        }
    }

    @Test
    void configsAreRegisteredAndTheExplosionModeDecidesWhatMissileExplosionsDo() {
        AeroTestWorld.newLevel();
        ModContainer container = LoaderStandIn.MODS.get(AeroEngineering.MODID);
        // Collectors.toMap throws on a repeated type, so this also checks that at most one config
        // is registered per type.
        Map<ModConfig.Type, Object> specs = container.getConfigs().stream().collect(Collectors.toMap(ModConfig::getType, ModConfig::getSpec));
        // Exactly a client and a server spec; any other registered config type would fail the
        // equality.
        assertEquals(Map.of(ModConfig.Type.CLIENT, ModConfigs.CLIENT_SPEC, ModConfig.Type.SERVER, ModConfigs.SERVER_SPEC), specs);
        try {
            ModConfigs.SERVER.missileExplosionMode.set(ModConfigs.MissileExplosionMode.DAMAGE_NO_TERRAIN);
            // DAMAGE_NO_TERRAIN maps to dealing damage without destroying terrain.
            assertEquals(List.of(true, false), List.of(ModConfigs.SERVER.missileExplosionsDealDamage(), ModConfigs.SERVER.missileExplosionsDestroyTerrain()));
        } finally {
            // The config value is static, so it is reset to its default even when the assertion
            // fails.
            ModConfigs.SERVER.missileExplosionMode.set(ModConfigs.SERVER.missileExplosionMode.getDefault());
        }
    }

    private static List<Component> tooltip(ItemStack stack, Player player) {
        // Starts from an empty list so the result holds only the lines that handlers added.
        return NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, new ArrayList<>())).getToolTip();
    }

    private static List<String> hud() {
        // A fresh GuiGraphics per call, so the returned strings are only those drawn during this
        // one render event.
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics.strings.stream().map(GuiGraphics.Text::text).toList();
    }
}
