/*
 * Registers the mod's sound events through a NeoForge deferred register. Every sound is created by
 * one helper that uses its registry name as its sound location and gives it the same fixed hearing
 * range. register must be handed the event bus for these holders to resolve.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.AeroEngineering;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSoundEvents {

    /**
     * This range of 50 blocks applies to every sound registered here, including the missile
     * launch, not only the engine sounds.
     */
    private static final float ENGINE_SOUND_RANGE = 50.0F;

    private static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "aeroengineering");

    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_START = register("engine_start");

    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_SHUTDOWN = register("engine_shutdown");


    public static final DeferredHolder<SoundEvent, SoundEvent> TURBOFAN_IDLE = register("turbofan_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> AFTERBURNING_TURBOFAN_IDLE = register("afterburning_turbofan_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> AFTERBURNER = register("afterburner");

    public static final DeferredHolder<SoundEvent, SoundEvent> MISSILE_LAUNCH = register("missile_launch");

    /**
     * The private constructor stops instances from being created, since every member is static.
     */
    private ModSoundEvents() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // The same name serves as the registry key and, through modloc, as the sound's location,
        // so "afterburner" is used for both.
        return SOUND_EVENTS.register(name, () -> SoundEvent.createFixedRangeEvent(AeroEngineering.modloc(name), ENGINE_SOUND_RANGE));
    }

    public static void register(IEventBus eventBus) {
        // The static holders above exist as soon as the class loads, but they resolve only after
        // this registration has run.
        SOUND_EVENTS.register(eventBus);
    }

}
