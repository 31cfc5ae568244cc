/*
 * Tests the mod's Ponder storyboards. Scenes are built from PonderIndex by schematic path. For
 * engine boards, engineScene also places an engine line into the scene world and sets the
 * combustor's start mode. Tests either inspect the recorded instructions by name and arguments, or
 * run their actions range by range with playThrough and play, checking world state between ranges.
 * Each helper returns the index where the next range must start, so ranges are played forward in
 * order against one scene.
 */
package com.torsavik.aeroengineering.ponder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.block.AirToAirMissilePylonBlock;
import com.torsavik.aeroengineering.content.blockentity.AirflowNozzleBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.LargeEngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.VectorBearingBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.tterrag.registrate.util.entry.BlockEntry;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.createmod.ponder.api.scene.SceneBuilder.Step;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AeroPonderScenesTest {
    /**
     * The engine line runs south from FAN one block per part, so part 2 lands on COMBUSTOR at z =
     * 3 and part 4 on TAIL at z = 5.
     */
    private static final BlockPos FAN = new BlockPos(5, 2, 1), COMBUSTOR = new BlockPos(5, 2, 3), TAIL = new BlockPos(5, 2, 5);

    @Test
    void ponderIndexRegistersNineStoryboardsOverTheModsComponents() {
        AeroTestWorld.newLevel();
        Map<String, Set<String>> components = new TreeMap<>();
        // Only entries whose schematic is in the mod's namespace count. Each component must be a
        // registered item or block, and components are grouped into sorted sets keyed by schematic
        // path.
        PonderIndex.registerAll().stream().filter(e -> e.schematic().getNamespace().equals(AeroEngineering.MODID)).forEach(e -> {
            assertTrue(BuiltInRegistries.ITEM.containsKey(e.component()) || BuiltInRegistries.BLOCK.containsKey(e.component()), e.component()::toString);
            components.computeIfAbsent(e.schematic().getPath(), k -> new TreeSet<>()).add(e.component().getPath());
        });
        // Nine storyboards in all; the basic engine lists 14 components, and the four other engine
        // boards must list exactly the same set.
        assertEquals(9, components.size());
        Set<String> engineParts = components.get("engine/basic_turbofan_engine");
        assertEquals(14, engineParts.size());
        assertTrue(engineParts.containsAll(Set.of("engine_fan", "large_engine_fan", "vector_bearing", "airflow_nozzle", "engine_gearbox")));
        for (String board : List.of("high_bypass", "afterburning", "vector_afterburning", "variable_airflow_afterburning"))
            assertEquals(engineParts, components.get("engine/" + board + "_turbofan_engine"));
        assertEquals(Set.of("engine_monitor_helmet"), components.get("pilot_helmet"));
        assertEquals(Set.of("airborne_radar", "missile_assembly_station"), components.get("airborne_radar"));
        assertEquals(Set.of("airborne_radar", "hud_display"), components.get("hud_display"));
        assertEquals(Set.of("missile_assembly_station"), components.get("missile_assembly_station"));
    }

    /**
     * Each row gives the schematic path, the base plate size, and the number of text steps.
     */
    @ParameterizedTest
    @CsvSource({"engine/basic_turbofan_engine, 8, 16", "engine/high_bypass_turbofan_engine, 8, 16",
            "engine/afterburning_turbofan_engine, 8, 16", "engine/vector_afterburning_turbofan_engine, 8, 16",
            "engine/variable_airflow_afterburning_turbofan_engine, 8, 20", "pilot_helmet, 8, 15",
            "airborne_radar, 7, 15", "hud_display, 9, 12", "missile_assembly_station, 8, 8"})
    void sceneRecordsItsTitlePlateAndTexts(String path, int plate, int texts) {
        List<Step> steps = scene(path).instructions;
        // For "pilot_helmet", indexOf returns -1, so substring(0) keeps the whole path; for
        // "engine/x" only "x" is kept.
        String id = path.substring(path.indexOf('/') + 1);
        assertEquals(List.of("title", id), List.of(steps.get(0).name(), steps.get(0).args().get(0)));
        // The first configureBasePlate step must carry the arguments 0, 0 and the plate size.
        assertEquals(List.of(0, 0, plate), steps.stream().filter(named("configureBasePlate")).findFirst().orElseThrow().args());
        List<Object> sceneTexts = steps.stream().filter(named("text")).map(s -> s.args().get(0)).toList();
        assertEquals(texts, sceneTexts.size());
        // Each text must be shown exactly once, by either showText or showOutlineWithText.
        assertEquals(texts, steps.stream().filter(named("showText").or(named("showOutlineWithText"))).count());
        assertEquals("markAsFinished", steps.getLast().name());
    }

    /**
     * Rows give path, intake block and tail block; an empty last field arrives as null, so the
     * variable-airflow scene places only four parts.
     */
    @ParameterizedTest
    @CsvSource({"engine/basic_turbofan_engine, engine_fan, engine_exhaust_cone", "engine/high_bypass_turbofan_engine, large_engine_fan, engine_exhaust_cone",
            "engine/afterburning_turbofan_engine, engine_fan, engine_afterburner", "engine/vector_afterburning_turbofan_engine, engine_fan, vector_bearing",
            "engine/variable_airflow_afterburning_turbofan_engine, engine_fan, "})
    void engineSceneFuelsAndRunsTheEngineThenBlowsItsAirflow(String path, String intake, String tail) {
        PonderScene scene = engineScene(path, intake, tail, true);
        Level world = scene.getWorld();
        EngineCombustorBlockEntity combustor = (EngineCombustorBlockEntity) world.getBlockEntity(COMBUSTOR);
        // Plays through the step that sets a block at (4, 2, 2); at that point it must be a
        // gearbox.
        int next = playThrough(scene, 0, named("setBlock").and(s -> s.args().get(0).equals(new BlockPos(4, 2, 2))));
        assertTrue(world.getBlockState(new BlockPos(4, 2, 2)).is(ModBlocks.ENGINE_GEARBOX.get()));
        // Running on through the first redstone particles removes the gearbox and leaves the
        // combustor with 200 fluid, signal 15 and the fan at speed 64.
        next = playThrough(scene, next, named("createRedstoneParticles"));
        assertTrue(world.getBlockState(new BlockPos(4, 2, 2)).isAir());
        assertEquals(200, combustor.getStoredFluid().getAmount());
        assertEquals(15, combustor.getRedstoneStrength());
        assertEquals(64, ((KineticBlockEntity) world.getBlockEntity(FAN)).getSpeed());
        // The predicate never matches, so the scene plays to its end, where signal and fan speed
        // are back to 0.
        playThrough(scene, next, s -> false);
        assertEquals(0, combustor.getRedstoneStrength());
        assertEquals(0, ((KineticBlockEntity) world.getBlockEntity(FAN)).getSpeed());
    }

    @Test
    void highBypassSceneResizesTheLargeFan() {
        PonderScene scene = engineScene("engine/high_bypass_turbofan_engine", "large_engine_fan", "engine_exhaust_cone", false);
        LargeEngineFanBlockEntity fan = (LargeEngineFanBlockEntity) scene.getWorld().getBlockEntity(FAN);
        // Plays through the first modifyBlockEntity step that targets the large fan, at which
        // point the propeller scale is 1.5; by the end it is 2.0.
        int next = playThrough(scene, 0, named("modifyBlockEntity").and(s -> s.args().get(1).equals("LargeEngineFanBlockEntity")));
        assertEquals(1.5f, fan.getPropellerScale());
        playThrough(scene, next, s -> false);
        assertEquals(2.0f, fan.getPropellerScale());
        List<Level.AddedParticle> airflow = scene.getWorld().particles;
        // More than 1000 particles exist. Southbound ones (zd > 0) sit at z ≥ 6 and northbound
        // ones at z ≤ 7, and both directions occur.
        assertTrue(airflow.size() > 1000 && airflow.stream().allMatch(p -> p.zd() > 0 ? p.z() >= 6 : p.z() <= 7));
        assertTrue(airflow.stream().anyMatch(p -> p.zd() < 0) && airflow.stream().anyMatch(p -> p.zd() > 0));
    }

    @Test
    void vectorSceneLimitsTheBearingAndTiltsTheExhaustWithTheNozzle() {
        PonderScene scene = engineScene("engine/vector_afterburning_turbofan_engine", "engine_fan", "vector_bearing", false);
        List<Step> rotations = scene.instructions.stream().filter(named("rotateSection")).toList();
        // The second argument of each rotateSection step is the angle, so the bearing swings 25,
        // -25, 0 and back to -25.
        assertEquals(List.of(25.0, -25.0, 0.0, -25.0), rotations.stream().map(s -> s.args().get(1)).toList());
        // Scans back from the end for the last addInstruction step; the scene must contain one, or
        // the index runs below 0 and get throws.
        int last = scene.instructions.size() - 1;
        while (!scene.instructions.get(last).name().equals("addInstruction"))
            last--;
        play(scene, 0, last);
        // Everything before that step is played first, which must leave the bearing's limit at 25.
        assertEquals(25, ((VectorBearingBlockEntity) scene.getWorld().getBlockEntity(TAIL)).getMaxAngle());
        int before = scene.getWorld().particles.size();
        play(scene, last, scene.instructions.size());
        // Summing the velocities of only the particles added by the final range and normalizing
        // gives the mean exhaust direction. Its vertical part must be near sin 25° ≈ 0.423, with
        // no sideways part.
        Vec3 mean = scene.getWorld().particles.subList(before, scene.getWorld().particles.size()).stream()
                .map(p -> new Vec3(p.xd(), p.yd(), p.zd())).reduce(Vec3.ZERO, Vec3::add).normalize();
        assertEquals(Math.sin(Math.toRadians(25)), Math.abs(mean.y), 0.05);
        assertEquals(0, mean.x, 0.05);
    }

    @Test
    void variableAirflowSceneDrivesTheNozzleWithTheCombustorSignal() {
        PonderScene scene = engineScene("engine/variable_airflow_afterburning_turbofan_engine", "engine_fan", null, true);
        Level world = scene.getWorld();
        EngineCombustorBlockEntity combustor = (EngineCombustorBlockEntity) world.getBlockEntity(COMBUSTOR);
        int next = 0;
        // For each signal N, plays through the text starting "Signal strength N" and then the next
        // idle. The combustor must then read N, the tail must be the airflow afterburner, and the
        // nozzle south of it must render within 1 of N.
        for (int signal : new int[] {3, 9, 15}) {
            next = playThrough(scene, next, named("text").and(s -> ((String) s.args().get(0)).startsWith("Signal strength " + signal)));
            next = playThrough(scene, next, named("idle"));
            assertEquals(signal, combustor.getRedstoneStrength());
            assertTrue(world.getBlockState(TAIL).is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get()));
            AirflowNozzleBlockEntity nozzle = (AirflowNozzleBlockEntity) world.getBlockEntity(TAIL.relative(Direction.SOUTH));
            assertEquals(signal, nozzle.getRenderedAnimationStrength(1), 1);
        }
        playThrough(scene, next, s -> false);
        // After the whole scene the nozzle has relaxed to 0 within 0.01.
        assertEquals(0, ((AirflowNozzleBlockEntity) world.getBlockEntity(TAIL.relative(Direction.SOUTH))).getRenderedAnimationStrength(1), 0.01);
    }

    @Test
    void missileStationSceneLoadsTheStationWhenTheLeverIsThrown() {
        PonderScene scene = scene("missile_assembly_station");
        BlockPos station = new BlockPos(4, 2, 4);
        // Before the first showText the station is unloaded on light gray concrete. After the
        // whole scene it is loaded, faces north, and the block above is powered.
        int next = playThrough(scene, 0, named("showText"));
        assertFalse(scene.getWorld().getBlockState(station).getValue(AirToAirMissilePylonBlock.LOADED));
        assertTrue(scene.getWorld().getBlockState(new BlockPos(4, 1, 4)).is(Blocks.LIGHT_GRAY_CONCRETE));
        playThrough(scene, next, s -> false);
        assertTrue(scene.getWorld().getBlockState(station).getValue(AirToAirMissilePylonBlock.LOADED));
        assertEquals(Direction.NORTH, scene.getWorld().getBlockState(station).getValue(AirToAirMissilePylonBlock.FACING));
        assertTrue(scene.getWorld().getBlockState(station.above()).getValue(BlockStateProperties.POWERED));
    }

    @Test
    void radarSceneSpinsTheRadarFromTheMotorAndStopsIt() {
        PonderScene scene = scene("airborne_radar");
        // After the first setKineticSpeed step the radar at (3, 2, 3) turns at 64 beside a missile
        // station; by the end it has stopped.
        int next = playThrough(scene, 0, named("setKineticSpeed"));
        KineticBlockEntity radar = (KineticBlockEntity) scene.getWorld().getBlockEntity(new BlockPos(3, 2, 3));
        assertEquals(64, radar.getSpeed());
        assertTrue(scene.getWorld().getBlockState(new BlockPos(5, 1, 3)).is(ModBlocks.MISSILE_ASSEMBLY_STATION.get()));
        playThrough(scene, next, s -> false);
        assertEquals(0, radar.getSpeed());
    }

    @Test
    void hudDisplaySceneBuildsTheCockpitWithFallbacksAndMovesTheContacts() {
        PonderScene scene = scene("hud_display");
        // Plays the full scene in one call, since only its final state is checked.
        scene.play();
        Level world = scene.getWorld();
        assertEquals(Direction.SOUTH, world.getBlockState(new BlockPos(4, 2, 5)).getValue(BlockStateProperties.HORIZONTAL_FACING));
        assertTrue(world.getBlockState(new BlockPos(4, 2, 5)).is(ModBlocks.HUD_DISPLAY.get()));
        // Where an expected block id is registered, exactly that block must be placed; where it is
        // not, the assert requires some other block, and it must still not be air.
        for (Map.Entry<BlockPos, String> block : Map.of(new BlockPos(4, 1, 6), "create:white_seat", new BlockPos(2, 1, 6), "simulated:navigation_table",
                new BlockPos(6, 1, 6), "simulated:gimbal_sensor").entrySet()) {
            BlockState placed = world.getBlockState(block.getKey());
            assertEquals(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(block.getValue())),
                    BuiltInRegistries.BLOCK.getKey(placed.getBlock()).toString().equals(block.getValue()), block::getValue);
            assertFalse(placed.isAir());
        }
        Step move = scene.instructions.stream().filter(named("moveSection")).findFirst().orElseThrow();
        // The first moveSection step shifts its section by 1.25 along z.
        assertEquals(new Vec3(0, 0, 1.25), move.args().get(1));
    }

    private static Predicate<Step> named(String name) {
        return step -> step.name().equals(name);
    }

    private static PonderScene scene(String path) {
        AeroTestWorld.newLevel();
        // Builds a new level for every scene and takes the entry whose schematic equals the mod
        // location of path; orElseThrow fails the test when none matches.
        return PonderIndex.registerAll().stream().filter(e -> e.schematic().equals(AeroEngineering.modloc(path))).findFirst().orElseThrow().build();
    }

    // The engine schematics are not in the repository: the engine core stands in for them (the tail unless the scene sets
    // it), its combustor saved started or not (a started one makes the fan blow its own particles too).
    private static PonderScene engineScene(String path, String intake, String tail, boolean started) {
        PonderScene scene = scene(path);
        Level world = scene.getWorld();
        // Index 4 is skipped when tail is null.
        String[] parts = {intake, "engine_compressor", "engine_combustor", "engine_turbine", tail};
        for (int i = 0; i < (tail == null ? 4 : 5); i++) {
            BlockState state = BuiltInRegistries.BLOCK.get(AeroEngineering.modloc(parts[i])).defaultBlockState();
            // Even indexes below 4 (intake and combustor) face north; compressor, turbine and tail
            // face south, so i = 4 faces south even though it is even.
            world.setBlock(FAN.relative(Direction.SOUTH, i), state.setValue(BlockStateProperties.FACING, i % 2 == 0 && i < 4 ? Direction.NORTH : Direction.SOUTH), 3);
        }
        // The loaded tag holds only StartModeActive, and that value decides whether the combustor
        // starts with the scene.
        CompoundTag combustor = new CompoundTag();
        combustor.putBoolean("StartModeActive", started);
        world.getBlockEntity(COMBUSTOR).loadWithComponents(combustor, world.registryAccess());
        return scene;
    }

    // Plays the recorded steps from index `from` through the first one matching `until` (or to the end); returns the next index.
    private static int playThrough(PonderScene scene, int from, Predicate<Step> until) {
        int to = from;
        // Stops at the first matching step, or at the size when nothing matches.
        while (to < scene.instructions.size() && !until.test(scene.instructions.get(to)))
            to++;
        // Adding 1 includes the matching step, and min keeps the end within the list when there
        // was no match.
        return play(scene, from, Math.min(to + 1, scene.instructions.size()));
    }

    private static int play(PonderScene scene, int from, int to) {
        // Steps without an action are only records and are skipped; the others run in list order
        // against the scene.
        scene.instructions.subList(from, to).stream().filter(step -> step.action() != null).forEach(step -> step.action().accept(scene));
        return to;
    }
}
