/*
 * Forwards combustor, afterburner and missile ticks to static consumers that can be swapped at
 * runtime, so the tick call sites stay fixed whatever handlers are installed. Each tick method
 * passes its argument to the consumer stored at that moment, and before any install call those
 * consumers ignore it.
 */
package com.torsavik.aeroengineering.content.engine;

import com.torsavik.aeroengineering.content.blockentity.EngineAfterburnerBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

public final class EngineSoundHooks {
    // No-op defaults until the client installs its hooks
    private static Consumer<EngineCombustorBlockEntity> combustorTick = blockEntity -> {};
    private static Consumer<EngineAfterburnerBlockEntity> afterburnerTick = blockEntity -> {};
    private static Consumer<Entity> missileTick = entity -> {};

    private EngineSoundHooks() {
    }

    /**
     * Replaces only the combustor and afterburner hooks; any missile hook installed earlier stays
     * in place.
     */
    public static void installClientHooks(Consumer<EngineCombustorBlockEntity> combustorHook, Consumer<EngineAfterburnerBlockEntity> afterburnerHook) {
        combustorTick = combustorHook;
        afterburnerTick = afterburnerHook;
    }

    /**
     * Reuses the two-hook overload, then sets the missile hook as well.
     */
    public static void installClientHooks(Consumer<EngineCombustorBlockEntity> combustorHook, Consumer<EngineAfterburnerBlockEntity> afterburnerHook, Consumer<Entity> missileHook) {
        installClientHooks(combustorHook, afterburnerHook);
        missileTick = missileHook;
    }

    public static void tickCombustor(EngineCombustorBlockEntity blockEntity) {
        combustorTick.accept(blockEntity);
    }

    public static void tickAfterburner(EngineAfterburnerBlockEntity blockEntity) {
        afterburnerTick.accept(blockEntity);
    }

    public static void tickMissile(Entity entity) {
        missileTick.accept(entity);
    }
}
