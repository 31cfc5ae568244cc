/*
 * Registers the engine air flow particle type through a NeoForge deferred register and, on the
 * client, attaches its particle provider. register must be given the event bus so the type exists
 * before registerFactories runs. registerFactories then reads that registered type.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.content.particle.EngineAirFlowParticleData;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticleTypes {

    /**
     * The namespace is written as a literal here instead of being taken from AeroEngineering.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister
            .create(Registries.PARTICLE_TYPE, "aeroengineering");

    public static final DeferredHolder<ParticleType<?>, ParticleType<EngineAirFlowParticleData>> ENGINE_AIR_FLOW =
            PARTICLE_TYPES.register("engine_air_flow", () -> new EngineAirFlowParticleData().createType());

    public static void register(IEventBus eventBus) {
        // Until this is called, no entry from PARTICLE_TYPES reaches the game registry, and
        // ENGINE_AIR_FLOW.get() would fail.
        PARTICLE_TYPES.register(eventBus);
    }

    /**
     * This is marked client-only, so it must be reached only from client-side code handling the
     * particle provider event.
     */
    @OnlyIn(Dist.CLIENT)
    public static void registerFactories(RegisterParticleProvidersEvent event) {
        // A fresh data instance is used only to link the already registered type to its provider.
        new EngineAirFlowParticleData().register(ENGINE_AIR_FLOW.get(), event);
    }
}
