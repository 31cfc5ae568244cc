// Stand-in for Create's ICustomParticleDataWithSprite: makes the particle type and registers its sprite factory.
package com.simibubi.create.foundation.particle;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public interface ICustomParticleDataWithSprite<T extends ParticleOptions> {
    MapCodec<T> getCodec(ParticleType<T> type);

    StreamCodec<? super RegistryFriendlyByteBuf, T> getStreamCodec();

    ParticleEngine.SpriteParticleRegistration<T> getMetaFactory();

    /**
     * This stub's type does not return getCodec or getStreamCodec as its codecs, unlike Create's
     * type, which does.
     */
    default ParticleType<T> createType() {
        return new ParticleType<T>(false) {};
    }

    default void register(ParticleType<T> type, RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(type, getMetaFactory());
    }
}
