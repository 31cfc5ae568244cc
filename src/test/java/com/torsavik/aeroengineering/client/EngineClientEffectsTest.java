/*
 * Checks the engine's client-side sounds, afterburner flame and exhaust particles on a fresh
 * client level. Each test lays engine blocks, pushes server-style sync tags into block entities
 * through readClient, and runs a hand-built client tick. It then inspects the sounds the
 * SoundManager recorded as played, the particle engine's list and the vertices a block entity
 * renderer writes. setUp swaps mc.level for a new ClientLevel and remembers the level and
 * afterburner config so tearDown can put them back. Both clear the shared particle list so
 * particles from one test never show up in another.
 */
package com.torsavik.aeroengineering.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.config.ModConfigs.AfterburnerEffect;
import com.torsavik.aeroengineering.content.particle.EngineAirFlowParticleData;
import com.torsavik.aeroengineering.content.render.AeroEngineeringRenderTypes;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModParticleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Engine sounds, afterburner flame and exhaust particles on a client level, fed the way the server syncs block entities. */
class EngineClientEffectsTest {
    /**
     * The engine runs south from the fan along z, so the combustor sits at z = 2 and the tail at z
     * = 4. Sound positions and the tail block entity are looked up through these constants.
     */
    private static final BlockPos FAN = new BlockPos(0, 64, 0);
    private static final BlockPos COMBUSTOR = FAN.relative(Direction.SOUTH, 2);
    private static final BlockPos TAIL = FAN.relative(Direction.SOUTH, 4);
    /** The 16 frames the mod's particle description (particles/engine_air_flow.json) names, first plume to last smoke. */
    private static final List<TextureAtlasSprite> SPRITES = IntStream.range(0, 16)
            .mapToObj(i -> new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath("aeroengineering", "engine_air_flow_" + i))).toList();
    private final Minecraft mc = Minecraft.getInstance();
    private final SoundManager sounds = mc.getSoundManager();
    /**
     * previousLevel and previousEffect hold what setUp replaced on the shared Minecraft instance
     * and the client config, so tearDown can restore them after every test.
     */
    private ClientLevel level;
    private ClientLevel previousLevel;
    private AfterburnerEffect previousEffect;

    @BeforeEach
    void setUp() {
        AeroTestWorld.newLevel();
        previousLevel = mc.level;
        // The chained assignment installs the same ClientLevel on mc and in the field, so code
        // reading mc.level works on the level the test ticks.
        level = mc.level = new ClientLevel();
        previousEffect = ModConfigs.CLIENT.afterburnerEffect.get();
        mc.particleEngine.particles.clear();
    }

    @AfterEach
    void tearDown() {
        mc.level = previousLevel;
        ModConfigs.CLIENT.afterburnerEffect.set(previousEffect);
        mc.particleEngine.particles.clear();
    }

    @Test
    void combustorStartsSwapsAndStopsItsLoopAndStaleLoopsAreDropped() {
        engine(ModBlocks.ENGINE_EXHAUST_CONE.getDefaultState().setValue(DirectionalBlock.FACING, Direction.SOUTH), false);
        // mark records how many sounds were already played. Later slices of sounds.played then
        // hold only what the following steps started; here two ticks must add nothing while the
        // combustor was never synced as started.
        int mark = sounds.played.size();
        ticks(2);
        assertEquals(mark, sounds.played.size());

        // A start at power 15 must produce exactly two sounds in one tick: the one-shot start and
        // the looping idle. Both are at the combustor's block centre with volume 0.37125.
        combustor(true, 15);
        ticks(1);
        List<SoundInstance> played = sounds.played.subList(mark, sounds.played.size());
        assertEquals(2, played.size());
        assertSound(played.get(0), "engine_start", 0.37125F, false, COMBUSTOR);
        SoundInstance loop = played.get(1);
        assertSound(loop, "turbofan_idle", 0.37125F, true, COMBUSTOR);
        assertEquals(SoundInstance.Attenuation.LINEAR, loop.getAttenuation());

        // Dropping power to 5 re-syncs the same loop instance, whose volume falls to 0.18375
        // without a new sound being played; isActive confirms it kept running.
        combustor(true, 5);
        ticks(1);
        assertEquals(0.18375F, loop.getVolume(), 1.0E-6);
        assertTrue(sounds.isActive(loop));

        // An afterburner as the tail makes it an afterburning turbofan: the loop is swapped.
        mark = sounds.played.size();
        // Swapping the tail changes the engine type. Within one tick the old loop stops and
        // exactly one new loop (mark + 1) starts, carrying over the current volume 0.18375.
        level.setBlock(TAIL, ModBlocks.ENGINE_AFTERBURNER.getDefaultState().setValue(DirectionalBlock.FACING, Direction.SOUTH), 3);
        ticks(1);
        assertTrue(((TickableSoundInstance) loop).isStopped());
        assertEquals(mark + 1, sounds.played.size());
        loop = sounds.played.getLast();
        assertSound(loop, "afterburning_turbofan_idle", 0.18375F, true, COMBUSTOR);

        // The shutdown one-shot is checked at volume 1.0 even though the last synced power was 5,
        // so its volume does not follow power.
        combustor(false, 0);
        ticks(1);
        assertTrue(((TickableSoundInstance) loop).isStopped());
        assertSound(sounds.played.getLast(), "engine_shutdown", 1.0F, false, COMBUSTOR);

        // A combustor no longer ticking (broken, out of range) is silenced 40 ticks after it was last seen.
        combustor(true, 15);
        ticks(1);
        loop = sounds.played.getLast();
        // Removing the block means the loop is no longer fed. It must survive 40 ticks and stop on
        // the 41st, which pins the timeout boundary exactly.
        level.removeBlock(COMBUSTOR, false);
        ticks(40);
        assertFalse(((TickableSoundInstance) loop).isStopped());
        ticks(1);
        assertTrue(((TickableSoundInstance) loop).isStopped());
    }

    @Test
    void afterburnerLoopPlaysOnlyWhileTheAfterburnerBurns() {
        // Power 14 with an afterburner signal of 12 starts only the idle loop; the afterburner
        // loop waits for power 15.
        afterburningEngine(14, 12);
        int mark = sounds.played.size();
        ticks(1);
        assertEquals(List.of("afterburning_turbofan_idle"), names(mark));

        // Only a combustor at full power lights the afterburner.
        combustor(true, 15);
        ticks(1);
        assertEquals(List.of("afterburning_turbofan_idle", "afterburner"), names(mark));
        // The afterburner loop is positioned at the tail, not the combustor, and starts at 0.26775
        // for signal 12.
        SoundInstance afterburner = sounds.played.getLast();
        assertSound(afterburner, "afterburner", 0.26775F, true, TAIL);

        afterburner(15);
        ticks(1);
        assertEquals(0.3155625F, afterburner.getVolume(), 1.0E-6);
        // Signal 0 stops the afterburner loop without starting anything, so the played list still
        // holds only the two loops.
        afterburner(0);
        ticks(1);
        assertTrue(((TickableSoundInstance) afterburner).isStopped());
        assertEquals(2, names(mark).size());
    }

    @Test
    void afterburnerFlameIsDrawnAsTheClientConfigChooses() {
        afterburningEngine(15, 15);
        ModConfigs.CLIENT.afterburnerEffect.set(AfterburnerEffect.PARTICLES);
        ticks(1);
        // In PARTICLES mode the renderer writes no buffers at all; the flame exists only as
        // particles using one of the 16 exhaust frames.
        assertTrue(drawFlame().buffers.isEmpty());
        assertTrue(mc.particleEngine.particles.stream().anyMatch(p -> p instanceof TextureSheetParticle s && SPRITES.contains(s.getSprite())));

        ModConfigs.CLIENT.afterburnerEffect.set(AfterburnerEffect.RENDERED);
        // Particles are cleared and two ticks run, so an empty list proves RENDERED mode emits no
        // new flame particles.
        mc.particleEngine.particles.clear();
        ticks(2);
        assertTrue(mc.particleEngine.particles.isEmpty());
        MultiBufferSource.BufferSource buffers = drawFlame();
        // The vertex counts per render type pin the mesh size of the beam and the nozzle glow.
        assertEquals(528, buffers.vertexCount(AeroEngineeringRenderTypes.afterburnerBeam()));
        assertEquals(768, buffers.vertexCount(AeroEngineeringRenderTypes.afterburnerNozzleGlow()));
        List<Vector3f> beam = buffers.buffers.get(AeroEngineeringRenderTypes.afterburnerBeam()).positions;
        // The flame leaves the nozzle along the output (south) over about 7 blocks, around the engine axis.
        double length = beam.stream().mapToDouble(v -> v.z).max().orElseThrow() - 0.5;
        // drawFlame uses a fresh PoseStack, so positions are in the tail block's local space and
        // 0.5 is its centre on each axis. The length is measured from that centre, and the radial
        // check keeps every vertex within 1.2 of the x/y centre line.
        assertTrue(length > 6.9 && length < 7.5, "flame length " + length);
        assertTrue(beam.stream().allMatch(v -> v.z >= 0.49 && Math.hypot(v.x - 0.5, v.y - 0.5) < 1.2));

        // No tick runs between switching to TEXTURED and drawing, so the renderer must read the
        // config at draw time.
        ModConfigs.CLIENT.afterburnerEffect.set(AfterburnerEffect.TEXTURED);
        buffers = drawFlame();
        assertEquals(48, buffers.vertexCount(AeroEngineeringRenderTypes.afterburnerTexturedTail()));
        assertEquals(4, buffers.vertexCount(AeroEngineeringRenderTypes.afterburnerTexturedCap()));
        // At full signal the textured tail is 13.5 blocks long.
        length = buffers.buffers.get(AeroEngineeringRenderTypes.afterburnerTexturedTail()).positions.stream().mapToDouble(v -> v.z).max().orElseThrow() - 0.5;
        assertEquals(13.5, length, 0.2);

        // Signal 0 leaves every flame mode with nothing to draw.
        afterburner(0);
        ticks(1);
        assertTrue(drawFlame().buffers.isEmpty());
    }

    @Test
    void exhaustParticleFliesSlowsTurnsToSmokeAndExpires() {
        assertTrue(mc.particleEngine.providers.containsKey(ModParticleTypes.ENGINE_AIR_FLOW.get()));
        // The particle spawns at x = 0.5 with x velocity 10 and no collision. The first entry of x
        // is the spawn centre, so x.get(i) - x.get(i - 1) is the move made during tick i.
        level.addParticle(new EngineAirFlowParticleData(1, 1, 1, 0.3F, 1, 20, false), true, 0.5, 80, 0.5, 10, 0, 0);
        TextureSheetParticle particle = (TextureSheetParticle) mc.particleEngine.particles.getFirst();
        assertEquals(SPRITES.getFirst(), particle.getSprite());
        List<Double> x = new ArrayList<>(List.of(particle.getBoundingBox().getCenter().x));
        List<Float> size = new ArrayList<>(List.of(particle.getQuadSize(0)));
        for (int i = 0; i < 20; i++) {
            ticks(1);
            x.add(particle.getBoundingBox().getCenter().x);
            size.add(particle.getQuadSize(0));
        }
        // 0.118 blocks per tick per unit of speed, then the plume's friction 0.99 and the smoke's 0.96.
        assertEquals(1.18, x.get(1) - x.get(0), 0.006);
        double last = x.get(20) - x.get(19);
        assertTrue(last > 0.6 && last < 0.85, "last step " + last);
        float largest = size.stream().max(Float::compare).orElseThrow();
        // The quad grows during the first five ticks and, by tick 20, has shrunk below 95% of its
        // peak.
        assertTrue(size.get(5) > size.get(0) && size.get(20) < largest * 0.95F);
        // The particle is still alive after 20 ticks and gone from the engine's list after the
        // 21st.
        assertTrue(particle.isAlive());
        ticks(1);
        assertFalse(mc.particleEngine.particles.contains(particle));

        // With collision, a particle stopped vertically by a block stays where it is.
        level.setBlock(new BlockPos(0, 81, 0), Blocks.STONE.defaultBlockState(), 3);
        level.addParticle(new EngineAirFlowParticleData(1, 1, 1, 0.3F, 1, 20, true), true, 0.5, 80.3, 0.5, 5, 10, 0);
        Particle blocked = mc.particleEngine.particles.getLast();
        ticks(3);
        var frozen = blocked.getBoundingBox();
        ticks(3);
        // The box after six ticks equals the one after three, so the particle stopped moving
        // entirely. maxY <= 81 keeps it under the stone, and x < 2.0 shows the sideways motion
        // stopped as well.
        assertEquals(frozen, blocked.getBoundingBox());
        assertTrue(frozen.maxY <= 81.0 && frozen.getCenter().x < 2.0);
    }

    /** The client's tick: level, particles, sounds, then the mod's client tick listeners. */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // One iteration is one client tick. Pre and Post events bracket the level, particle
            // and sound ticks, so the mod's listeners see the state from before and after them.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            level.tick();
            mc.particleEngine.tick();
            sounds.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** Fan facing north, compressor, combustor, turbine and tail southwards; casing rings and a nozzle ring around the tail if complete. */
    private void engine(BlockState tail, boolean complete) {
        // The fan and combustor face north while the compressor and turbine face south; the tail
        // state is passed in with its own facing.
        level.setBlock(FAN, ModBlocks.ENGINE_FAN.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.NORTH), 3);
        level.setBlock(FAN.relative(Direction.SOUTH), ModBlocks.ENGINE_COMPRESSOR.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.SOUTH), 3);
        level.setBlock(COMBUSTOR, ModBlocks.ENGINE_COMBUSTOR.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.NORTH), 3);
        level.setBlock(FAN.relative(Direction.SOUTH, 3), ModBlocks.ENGINE_TURBINE.getDefaultState().setValue(DirectionalKineticBlock.FACING, Direction.SOUTH), 3);
        level.setBlock(TAIL, tail, 3);
        // complete is part of the loop condition, so an incomplete engine gets no rings at all.
        // Rings at d = 0..3 are casing and the ring at d = 4, around the tail, is nozzle.
        for (int d = 0; complete && d <= 4; d++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // Skipping dx = dy = 0 leaves the core block. offset(dx, dy, 0) keeps each
                    // ring in the x/y plane around the z axis, 8 blocks per ring.
                    if (dx != 0 || dy != 0) {
                        level.setBlock(FAN.relative(Direction.SOUTH, d).offset(dx, dy, 0), (d < 4 ? ModBlocks.ENGINE_CASING : ModBlocks.ENGINE_EXHAUST_NOZZLE).getDefaultState(), 3);
                    }
                }
            }
        }
    }

    private void afterburningEngine(int power, int afterburnerSignal) {
        // The engine is complete with an afterburner tail. The combustor is started, the fan is
        // given Speed 64, and the afterburner signal is sent last.
        engine(ModBlocks.ENGINE_AFTERBURNER.getDefaultState().setValue(DirectionalBlock.FACING, Direction.SOUTH), true);
        combustor(true, power);
        sync(FAN, tag -> tag.putFloat("Speed", 64));
        afterburner(afterburnerSignal);
    }

    private void combustor(boolean started, int power) {
        // StartModeActive and RedstoneStrength are the only combustor keys sent; a sync with false
        // and 0 is what triggers shutdown.
        sync(COMBUSTOR, tag -> {
            tag.putBoolean("StartModeActive", started);
            tag.putInt("RedstoneStrength", power);
        });
    }

    private void afterburner(int signal) {
        sync(TAIL, tag -> {
            // Every afterburner sync carries a Frequencies compound with a stone stack in Slot0
            // alongside ReceivedStrength.
            CompoundTag frequencies = new CompoundTag();
            frequencies.put("Slot0", new ItemStack(Items.STONE).saveOptional(RegistryAccess.BUILTIN));
            tag.put("Frequencies", frequencies);
            tag.putInt("ReceivedStrength", signal);
        });
    }

    /** What the block entity's update packet carries to the client. */
    private void sync(BlockPos pos, Consumer<CompoundTag> data) {
        // The tag starts empty, so only the keys the consumer writes reach readClient. The cast
        // expects a SmartBlockEntity to be present at pos.
        CompoundTag tag = new CompoundTag();
        data.accept(tag);
        ((SmartBlockEntity) level.getBlockEntity(pos)).readClient(tag, RegistryAccess.BUILTIN);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private MultiBufferSource.BufferSource drawFlame() {
        var be = level.getBlockEntity(TAIL);
        // The renderer is looked up by block entity type and created fresh for each draw. Raw
        // types let it accept the block entity without naming its class.
        BlockEntityRenderer renderer = EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.get(be.getType())
                .create(new BlockEntityRendererProvider.Context());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // The partial tick 0.5 goes in along with an empty PoseStack and a new BufferSource, so
        // the returned buffers hold only this single draw.
        renderer.render(be, 0.5F, new PoseStack(), buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
        return buffers;
    }

    private List<String> names(int from) {
        // Returns the location paths of sounds played since from, in play order, without the
        // namespace.
        return sounds.played.subList(from, sounds.played.size()).stream().map(s -> s.getLocation().getPath()).toList();
    }

    private static void assertSound(SoundInstance sound, String name, float volume, boolean looping, BlockPos at) {
        // Every mod sound must be in the aeroengineering namespace at pitch 1.0, with its position
        // equal to the given block's centre.
        assertEquals(ResourceLocation.fromNamespaceAndPath("aeroengineering", name), sound.getLocation());
        assertEquals(volume, sound.getVolume(), 1.0E-6);
        assertEquals(1.0F, sound.getPitch());
        assertEquals(looping, sound.isLooping());
        assertEquals(at.getCenter(), new Vec3(sound.getX(), sound.getY(), sound.getZ()));
    }
}
