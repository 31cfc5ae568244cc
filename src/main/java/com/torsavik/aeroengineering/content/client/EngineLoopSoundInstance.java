/*
 * Plays a looping block-centred sound at a fixed position; callers adjust its volume through
 * setEngineVolume and end it with stopEngineSound.
 */
package com.torsavik.aeroengineering.content.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

final class EngineLoopSoundInstance extends AbstractTickableSoundInstance {
    EngineLoopSoundInstance(SoundEvent soundEvent, BlockPos pos, float volume) {
        super(soundEvent, SoundSource.BLOCKS, RandomSource.create());
        this.looping = true;
        this.delay = 0;
        this.volume = volume;
        this.pitch = 1.0f;
        // Adding 0.5 centres the sound in the block, so a block at (3, 64, -2) plays from (3.5,
        // 64.5, -1.5).
        this.x = pos.getX() + 0.5;
        this.y = pos.getY() + 0.5;
        this.z = pos.getZ() + 0.5;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
    }

    /**
     * The empty tick leaves position and volume unchanged each tick, so only the two methods below
     * alter playback.
     */
    @Override
    public void tick() {
    }

    void setEngineVolume(float volume) {
        this.volume = volume;
    }

    void stopEngineSound() {
        this.stop();
    }
}
