/*
 * Keeps client-side engine and missile sounds in step with the block entities and entities that
 * report in each tick. tickCombustor and tickMissile look up or create a state object for each
 * key, play or retune a looping sound, and stamp the current game time. The combustor path also
 * drives the afterburner of the engine's fan. clientTick sweeps all three maps and stops and drops
 * any state not stamped within STALE_TICKS. tickCombustor, tickMissile and clientTick check the
 * level first, so when the level object changes, every loop is stopped and the maps are emptied.
 */
package com.torsavik.aeroengineering.content.client;

import com.torsavik.aeroengineering.content.block.EngineCombustorBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineAfterburnerBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.registry.ModSoundEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class EngineSoundManager {
    // Sound states not refreshed within this many ticks are stopped and dropped.
    private static final long STALE_TICKS = 40L;
    /**
     * Combustor states keyed by immutable block position. An entry exists even while the combustor
     * is off, with a null loop, so the next on/off edge can be detected.
     */
    private static final Map<BlockPos, CombustorSoundState> COMBUSTORS = new HashMap<>();
    /**
     * Afterburner states are keyed by the fan's position, not by the position where the sound
     * plays.
     */
    private static final Map<BlockPos, AfterburnerSoundState> AFTERBURNERS = new HashMap<>();
    /**
     * Missile states keyed by entity UUID; each holds the one loop created when that missile was
     * first seen.
     */
    private static final Map<UUID, MissileSoundState> MISSILES = new HashMap<>();
    /**
     * The level the maps belong to. ensureLevel compares it by identity, and it is null after
     * clear.
     */
    private static ClientLevel trackedLevel;

    private EngineSoundManager() {
    }

    /**
     * On first sight this records the state and starts the running loop with no start one-shot, so
     * an engine already running when seen just begins looping. On later calls, an on/off change
     * plays the start or shutdown one-shot, a changed running sound restarts the loop, and
     * otherwise only the loop volume is retuned. Non-client levels return at once.
     */
    public static void tickCombustor(EngineCombustorBlockEntity combustor) {
        ClientLevel level = clientLevel(combustor.getLevel());
        if (level == null) {
            return;
        }

        // immutable() gives a stable map key; a mutable position used as a HashMap key could
        // change after insertion.
        BlockPos pos = combustor.getBlockPos().immutable();
        boolean active = combustor.isStartModeActive();
        SoundEvent runningSound = getRunningSound(combustor);
        // Redstone 15 gives 0.09 + 0.75*15/40 = 0.37125; redstone 0 gives 0.09.
        float volume = getScaledVolume(combustor.getRedstoneStrength());
        long gameTime = level.getGameTime();

        CombustorSoundState state = COMBUSTORS.get(pos);
        if (state == null) {
            state = new CombustorSoundState(active, null, runningSound, gameTime);
            COMBUSTORS.put(pos, state);
            if (active) {
                state.loop = playLoop(runningSound, pos, volume);
            }
            // Runs even on first sight, so the afterburner state is created in the same tick. This
            // resolves to the private EngineFanBlockEntity overload because getEngineFan returns
            // that type.
            tickAfterburner(getEngineFan(combustor));
            return;
        }

        // Refreshing the stamp keeps clientTick from treating this combustor as stale.
        state.lastSeenTick = gameTime;
        if (active != state.active) {
            state.active = active;
            if (active) {
                playOneShot(level, pos, ModSoundEvents.ENGINE_START.get(), volume);
                // The running sound is re-read on start because the engine type may have changed
                // while the combustor was off.
                state.runningSound = runningSound;
                state.loop = playLoop(runningSound, pos, volume);
            } else {
                stop(state.loop);
                state.loop = null;
                // Shutdown always plays at volume 1.0, not at the redstone-scaled volume.
                playOneShot(level, pos, ModSoundEvents.ENGINE_SHUTDOWN.get(), 1.0f);
            }
        } else if (active) {
            // Compared by reference, so a switch between the two idle sounds stops the old loop
            // and starts the new one without a start one-shot.
            if (state.runningSound != runningSound) {
                stop(state.loop);
                state.runningSound = runningSound;
                state.loop = playLoop(runningSound, pos, volume);
            } else if (state.loop != null) {
                state.loop.setEngineVolume(volume);
            }
        }
        tickAfterburner(getEngineFan(combustor));
    }

    public static void tickAfterburner(EngineAfterburnerBlockEntity afterburner) {
    }

    public static void tickMissile(Entity missile) {
        ClientLevel level = clientLevel(missile.level());
        if (level == null || missile.isRemoved()) {
            return;
        }

        UUID key = missile.getUUID();
        float volume = getMissileVolume(missile);
        long gameTime = level.getGameTime();

        MissileSoundState state = MISSILES.get(key);
        if (state == null) {
            state = new MissileSoundState(playMissileLoop(missile, volume), gameTime);
            MISSILES.put(key, state);
            return;
        }

        state.lastSeenTick = gameTime;
        if (state.loop != null) {
            state.loop.setMissileVolume(volume);
        }
    }

    /**
     * Mirrors the combustor logic for the fan's afterburner, without start or shutdown one-shots.
     * Strength is scaled like redstone and then multiplied by 0.85, so 15 gives 0.37125*0.85 ≈
     * 0.3156. A null fan (no intake, or no fan there) and non-client levels are ignored, which
     * leaves any existing afterburner state to go stale.
     */
    private static void tickAfterburner(EngineFanBlockEntity fan) {
        if (fan == null || !(fan.getLevel() instanceof ClientLevel level)) {
            return;
        }

        BlockPos key = fan.getBlockPos().immutable();
        // Only read when a loop is started; the state stays keyed by the fan even if this position
        // differs.
        BlockPos soundPos = fan.getAfterburnerEffectPosition();
        boolean active = fan.areAfterburnerParticlesActive();
        float volume = getScaledVolume(fan.getAfterburnerEffectStrength()) * 0.85f;
        long gameTime = level.getGameTime();

        AfterburnerSoundState state = AFTERBURNERS.get(key);
        if (state == null) {
            state = new AfterburnerSoundState(active, null, gameTime);
            AFTERBURNERS.put(key, state);
            if (active) {
                state.loop = playLoop(ModSoundEvents.AFTERBURNER.get(), soundPos, volume);
            }
            return;
        }

        state.lastSeenTick = gameTime;
        if (active != state.active) {
            state.active = active;
            if (active) {
                state.loop = playLoop(ModSoundEvents.AFTERBURNER.get(), soundPos, volume);
            } else {
                stop(state.loop);
                state.loop = null;
            }
        } else if (active && state.loop != null) {
            state.loop.setEngineVolume(volume);
        }
    }

    /**
     * Locates the intake from the combustor's FACING through EngineStructure and returns the fan
     * there. Returns null when there is no intake or the block entity at the intake is not a fan.
     */
    private static EngineFanBlockEntity getEngineFan(EngineCombustorBlockEntity combustor) {
        Direction front = combustor.getBlockState().getValue(EngineCombustorBlock.FACING);
        BlockPos intake = EngineStructure.findIntakeFromCombustor(combustor.getLevel(), combustor.getBlockPos(), front);
        if (intake == null || !(combustor.getLevel().getBlockEntity(intake) instanceof EngineFanBlockEntity fan)) {
            return null;
        }

        return fan;
    }

    /**
     * With no level loaded, everything is cleared. Otherwise this is where states that stopped
     * reporting are stopped and removed.
     */
    public static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            clear();
            return;
        }

        // Catches a level swap even if no engine or missile has ticked in the new level yet.
        ensureLevel(minecraft.level);
        long gameTime = minecraft.level.getGameTime();
        // An entry last seen at tick 100 survives through tick 140 (difference 40) and is stopped
        // and removed at tick 141.
        COMBUSTORS.entrySet().removeIf(entry -> {
            if (gameTime - entry.getValue().lastSeenTick <= STALE_TICKS) {
                return false;
            }
            stop(entry.getValue().loop);
            return true;
        });
        AFTERBURNERS.entrySet().removeIf(entry -> {
            if (gameTime - entry.getValue().lastSeenTick <= STALE_TICKS) {
                return false;
            }
            stop(entry.getValue().loop);
            return true;
        });
        MISSILES.entrySet().removeIf(entry -> {
            if (gameTime - entry.getValue().lastSeenTick <= STALE_TICKS) {
                return false;
            }
            stop(entry.getValue().loop);
            return true;
        });
    }

    /**
     * Returns null for non-client levels, so the tick methods do nothing there. A client level is
     * first checked against trackedLevel.
     */
    private static ClientLevel clientLevel(Level level) {
        if (level instanceof ClientLevel clientLevel) {
            ensureLevel(clientLevel);
            return clientLevel;
        }
        return null;
    }

    private static void ensureLevel(ClientLevel level) {
        if (trackedLevel != level) {
            // clear() sets trackedLevel to null, so the assignment must come after it.
            clear();
            trackedLevel = level;
        }
    }

    private static void clear() {
        // Loops are stopped before the maps are emptied; once their entries are dropped, they
        // could no longer be reached to stop.
        COMBUSTORS.values().forEach(state -> stop(state.loop));
        AFTERBURNERS.values().forEach(state -> stop(state.loop));
        MISSILES.values().forEach(state -> stop(state.loop));
        COMBUSTORS.clear();
        AFTERBURNERS.clear();
        MISSILES.clear();
        trackedLevel = null;
    }

    /**
     * Picks the idle loop from the cached engine structure at the intake. The three
     * afterburner-capable types get the afterburning idle; every other type, and a missing intake,
     * get the plain turbofan idle.
     */
    private static SoundEvent getRunningSound(EngineCombustorBlockEntity combustor) {
        Direction front = combustor.getBlockState().getValue(EngineCombustorBlock.FACING);
        BlockPos intake = EngineStructure.findIntakeFromCombustor(combustor.getLevel(), combustor.getBlockPos(), front);

        if (intake == null) {
            return ModSoundEvents.TURBOFAN_IDLE.get();
        }

        EngineStructure.EngineType type = EngineStructure.getCached(combustor.getLevel(), intake, combustor.getLevel().getBlockState(intake)).engineType();
        return (type == EngineStructure.EngineType.AFTERBURNING_TURBOFAN
            || type == EngineStructure.EngineType.VARIABLE_AIRFLOW_AFTERBURNING_TURBOFAN
            || type == EngineStructure.EngineType.VECTORING_TURBOFAN)
            ? ModSoundEvents.AFTERBURNING_TURBOFAN_IDLE.get()
            : ModSoundEvents.TURBOFAN_IDLE.get();
    }

    // Maps redstone strength 0..15 onto a quiet base volume plus a small linear boost.
    private static float getScaledVolume(int redstoneStrength) {
        // Out-of-range input is clamped, so -3 acts as 0 and 20 as 15; the result stays within
        // 0.09..0.37125.
        int strength = Math.clamp(redstoneStrength, 0, 15);
        return 0.09f + 0.75f * strength / 40.0f;
    }

    /**
     * Registers the instance with the sound manager and returns it, so the state can adjust its
     * volume or stop it later.
     */
    private static EngineLoopSoundInstance playLoop(SoundEvent sound, BlockPos pos, float volume) {
        EngineLoopSoundInstance instance = new EngineLoopSoundInstance(sound, pos, volume);
        Minecraft.getInstance().getSoundManager().play(instance);
        return instance;
    }

    private static MissileLoopSoundInstance playMissileLoop(Entity missile, float volume) {
        MissileLoopSoundInstance instance = new MissileLoopSoundInstance(ModSoundEvents.AFTERBURNER.get(), missile, volume);
        Minecraft.getInstance().getSoundManager().play(instance);
        return instance;
    }

    /**
     * Speed is scaled against 6: a stationary missile gives 0.35, speed 3 gives 0.35 + 0.65*0.5 =
     * 0.675, and speed 6 or more gives 1.0.
     */
    private static float getMissileVolume(Entity missile) {
        double speed = missile.getDeltaMovement().length();
        float speedFactor = Mth.clamp((float) (speed / 6.0), 0.0f, 1.0f);
        return 0.35f + 0.65f * speedFactor;
    }

    /**
     * Plays at the block centre with pitch 1.0 and no distance delay; as a local sound it is heard
     * only on this client.
     */
    private static void playOneShot(ClientLevel level, BlockPos pos, SoundEvent sound, float volume) {
        level.playLocalSound(
            pos.getX() + 0.5,
            pos.getY() + 0.5,
            pos.getZ() + 0.5,
            sound,
            SoundSource.BLOCKS,
            volume,
            1.0f,
            false
        );
    }

    /**
     * Null-safe because inactive states keep a null loop.
     */
    private static void stop(EngineLoopSoundInstance instance) {
        if (instance != null) {
            instance.stopEngineSound();
        }
    }

    private static void stop(MissileLoopSoundInstance instance) {
        if (instance != null) {
            instance.stopMissileSound();
        }
    }

    /**
     * runningSound remembers which idle loop is playing, so a change of engine type can be
     * detected.
     */
    private static final class CombustorSoundState {
        private boolean active;
        private EngineLoopSoundInstance loop;
        private SoundEvent runningSound;
        private long lastSeenTick;

        private CombustorSoundState(boolean active, EngineLoopSoundInstance loop, SoundEvent runningSound, long lastSeenTick) {
            this.active = active;
            this.loop = loop;
            this.runningSound = runningSound;
            this.lastSeenTick = lastSeenTick;
        }
    }

    private static final class AfterburnerSoundState {
        private boolean active;
        private EngineLoopSoundInstance loop;
        private long lastSeenTick;

        private AfterburnerSoundState(boolean active, EngineLoopSoundInstance loop, long lastSeenTick) {
            this.active = active;
            this.loop = loop;
            this.lastSeenTick = lastSeenTick;
        }
    }

    /**
     * loop is final because a missile state never changes its sound. The instance stops itself
     * after its first ticks, while the entry stays until it goes stale.
     */
    private static final class MissileSoundState {
        private final MissileLoopSoundInstance loop;
        private long lastSeenTick;

        private MissileSoundState(MissileLoopSoundInstance loop, long lastSeenTick) {
            this.loop = loop;
            this.lastSeenTick = lastSeenTick;
        }
    }
}
