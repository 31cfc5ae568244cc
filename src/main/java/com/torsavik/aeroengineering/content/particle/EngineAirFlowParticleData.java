/*
 * Holds the colour, opacity, size, lifetime and collision flag for an engine air-flow particle,
 * and gives the game two ways to serialize them. One is a map codec with named fields for data
 * forms; the other is a fixed-order binary stream codec for network transfer. The particle type
 * comes from the mod's registry. EngineAirFlowParticle.Factory supplies the sprite factory that
 * renders it. Instances are immutable, and the no-argument constructor builds a pale blue-grey,
 * mostly transparent default.
 */
package com.torsavik.aeroengineering.content.particle;

import com.torsavik.aeroengineering.registry.ModParticleTypes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.simibubi.create.foundation.particle.ICustomParticleDataWithSprite;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class EngineAirFlowParticleData implements ParticleOptions, ICustomParticleDataWithSprite<EngineAirFlowParticleData> {

    /**
     * Each named field maps to its getter. apply passes the decoded values to the seven-argument
     * constructor in the order of the group, so the group order and the constructor's parameter
     * order must stay the same.
     */
    private static final MapCodec<EngineAirFlowParticleData> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Codec.FLOAT.fieldOf("red").forGetter(EngineAirFlowParticleData::red),
        Codec.FLOAT.fieldOf("green").forGetter(EngineAirFlowParticleData::green),
        Codec.FLOAT.fieldOf("blue").forGetter(EngineAirFlowParticleData::blue),
        Codec.FLOAT.fieldOf("alpha").forGetter(EngineAirFlowParticleData::alpha),
        Codec.FLOAT.fieldOf("scale").forGetter(EngineAirFlowParticleData::scale),
        Codec.INT.fieldOf("lifetime").forGetter(EngineAirFlowParticleData::lifetime),
        Codec.BOOL.fieldOf("collision").forGetter(EngineAirFlowParticleData::enableCollision)
    ).apply(instance, EngineAirFlowParticleData::new));

    /**
     * The writer and reader must use the same order and types: five floats, one int, then one
     * boolean, which is 4×5 + 4 + 1 = 25 bytes. Java evaluates constructor arguments left to
     * right, so each read value lands in the matching parameter.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, EngineAirFlowParticleData> STREAM_CODEC = StreamCodec.of(
        (buffer, data) -> {
            buffer.writeFloat(data.red);
            buffer.writeFloat(data.green);
            buffer.writeFloat(data.blue);
            buffer.writeFloat(data.alpha);
            buffer.writeFloat(data.scale);
            buffer.writeInt(data.lifetime);
            buffer.writeBoolean(data.enableCollision);
        },
        buffer -> new EngineAirFlowParticleData(
            buffer.readFloat(),
            buffer.readFloat(),
            buffer.readFloat(),
            buffer.readFloat(),
            buffer.readFloat(),
            buffer.readInt(),
            buffer.readBoolean()
        )
    );

    private final float red;
    private final float green;
    private final float blue;
    private final float alpha;
    private final float scale;
    private final int lifetime;
    private final boolean enableCollision;

    public EngineAirFlowParticleData(float red, float green, float blue, float alpha, float scale, int lifetime, boolean enableCollision) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.scale = scale;
        this.lifetime = lifetime;
        this.enableCollision = enableCollision;
    }

    public EngineAirFlowParticleData() {
        // Defaults are RGB (0.75, 0.82, 0.90), alpha 0.28, scale 0.75, lifetime 20, and collision
        // on.
        this(0.75f, 0.82f, 0.90f, 0.28f, 0.75f, 20, true);
    }

    public float red() {
        return this.red;
    }

    public float green() {
        return this.green;
    }

    public float blue() {
        return this.blue;
    }

    public float alpha() {
        return this.alpha;
    }

    public float scale() {
        return this.scale;
    }

    public int lifetime() {
        return this.lifetime;
    }

    public boolean enableCollision() {
        return this.enableCollision;
    }

    @Override
    public ParticleType<?> getType() {
        // Looks up the registered particle type through the registry holder each time it is
        // called.
        return ModParticleTypes.ENGINE_AIR_FLOW.get();
    }

    @Override
    public ParticleEngine.SpriteParticleRegistration<EngineAirFlowParticleData> getMetaFactory() {
        // This constructor reference builds a Factory from the sprite set the particle engine
        // passes in.
        return EngineAirFlowParticle.Factory::new;
    }

    @Override
    public MapCodec<EngineAirFlowParticleData> getCodec(ParticleType<EngineAirFlowParticleData> particleType) {
        // The particleType argument is ignored, so the same codec is returned for any type.
        return CODEC;
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, EngineAirFlowParticleData> getStreamCodec() {
        return STREAM_CODEC;
    }
}
