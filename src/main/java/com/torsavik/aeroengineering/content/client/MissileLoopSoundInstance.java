/*
 * Looping sound that follows an entity: the constructor and each tick copy the entity's position
 * into the sound, and setMissileVolume sets the volume from outside. The sound stops itself once
 * the entity is removed or has lived more than MAX_SOUND_TICKS ticks.
 */
package com.torsavik.aeroengineering.content.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

final class MissileLoopSoundInstance extends AbstractTickableSoundInstance {
    // The loop only plays during the first ticks of the missile's life.
    private static final int MAX_SOUND_TICKS = 10;
    private final Entity entity;

    MissileLoopSoundInstance(SoundEvent soundEvent, Entity entity, float volume) {
        super(soundEvent, SoundSource.BLOCKS, RandomSource.create());
        this.entity = entity;
        this.looping = true;
        this.delay = 0;
        this.volume = volume;
        // Fixed pitch of 1.12, slightly above normal; linear attenuation fades the volume with
        // distance.
        this.pitch = 1.12f;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        updatePosition();
    }

    void setMissileVolume(float volume) {
        this.volume = volume;
    }

    void stopMissileSound() {
        stop();
    }

    @Override
    public void tick() {
        // tickCount 11 is the first value that stops it, so the sound covers entity ticks 0 to 10.
        if (entity.isRemoved() || entity.tickCount > MAX_SOUND_TICKS) {
            stop();
            return;
        }

        updatePosition();
    }

    /**
     * Also called from the constructor, so the sound starts at the entity's position before its
     * first tick.
     */
    private void updatePosition() {
        x = entity.getX();
        y = entity.getY();
        z = entity.getZ();
    }
}
