// Stand-in for Minecraft's ClientLevel: a client-side Level whose local sounds go to the sound manager and particles to the particle engine, and that shows client copies of server entities.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        this(Level.OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        super.playLocalSound(x, y, z, sound, source, volume, pitch, distanceDelay);
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.create(random.nextLong()), x, y, z));
    }

    @Override
    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double xd, double yd, double zd) {
        super.addParticle(options, force, x, y, z, xd, yd, zd);
        if (Minecraft.getInstance().level == this) Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xd, yd, zd);
    }

    /** A server entity paired with this level as the game's entity tracking does: a copy of its type with its UUID, position, rotation and motion, then its synced values that differ from the defaults. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T track(T server) {
        T copy = (T) server.getType().create(this);
        copy.setUUID(server.getUUID());
        copy.moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        copy.setDeltaMovement(server.getDeltaMovement());
        addFreshEntity(copy);
        copy.getEntityData().assignValues(server.getEntityData().getNonDefaultValues());
        return copy;
    }
}
