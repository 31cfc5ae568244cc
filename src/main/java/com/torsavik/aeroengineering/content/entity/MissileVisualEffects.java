/*
 * Ticks missile engine sound and draws exhaust particles on the client, and plays a launch sound
 * from the server. tickClientFlightEffects is the per-tick entry point: after the sound hook it
 * calls spawnTailFlame only when the missile has a facing and is moving. spawnTailFlame builds a
 * frame around the reversed axis and emits a tapering cone of particles behind the tail. Each
 * particle also carries a capped share of the missile's own motion.
 */
package com.torsavik.aeroengineering.content.entity;

import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineSoundHooks;
import com.torsavik.aeroengineering.content.particle.EngineAirFlowParticle;
import com.torsavik.aeroengineering.registry.ModSoundEvents;

import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class MissileVisualEffects {
    private static final int PARTICLES_PER_TICK = 7;
    private static final double TAIL_FLAME_DIAMETER = 1.0;
    private static final double TAIL_FLAME_RADIUS = TAIL_FLAME_DIAMETER * 0.5;
    private static final double TAIL_FLAME_LENGTH = 2.35;
    private static final double TAIL_FLAME_SPEED = 4.2;
    /**
     * Upper bound, in blocks per tick, on the missile motion added to each particle's velocity.
     */
    private static final double MAX_INHERITED_PARTICLE_MOVEMENT_PER_TICK = 2.5;

    private MissileVisualEffects() {
    }

    /**
     * Runs only on the server; with a null player no listener is left out of the broadcast.
     */
    static void playLaunchSound(final Level level, final Vec3 pos) {
        if (level.isClientSide()) {
            return;
        }
        level.playSound(null, pos.x, pos.y, pos.z, ModSoundEvents.MISSILE_LAUNCH.get(), SoundSource.BLOCKS, 1.35F, 1.18F);
    }

    /**
     * Returns early off the client; the sound hook ticks even when stationary, but the flame needs
     * a non-zero forward to normalize and non-zero motion.
     */
    static void tickClientFlightEffects(
            final Entity missile,
            final Vec3 center,
            final Vec3 forward,
            final double halfLength
    ) {
        final Level level = missile.level();
        if (!level.isClientSide()) {
            return;
        }
        EngineSoundHooks.tickMissile(missile);
        if (forward.lengthSqr() < 1.0E-6 || missile.getDeltaMovement().lengthSqr() < 1.0E-6) {
            return;
        }
        spawnTailFlame(missile, center, forward.normalize(), halfLength);
    }

    private static void spawnTailFlame(
            final Entity missile,
            final Vec3 center,
            final Vec3 axis,
            final double halfLength
    ) {
        final Level level = missile.level();
        final RandomSource random = level.getRandom();
        final Vec3 backward = axis.reverse();
        // The flame root sits halfLength behind center, at the missile's tail.
        final Vec3 flameRoot = center.add(backward.scale(halfLength));
        final Vec3 side = MissileVisualEffects.perpendicular(backward);
        // backward, side and up form an orthonormal frame, so particles can be placed on a circle
        // around the exhaust axis.
        final Vec3 up = backward.cross(side).normalize();
        final Vec3 inheritedMovement = MissileVisualEffects.clampMovement(missile.getDeltaMovement());
        final EngineFanBlockEntity.ParticleProfile particleProfile =
                EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(true, true, true, 15);

        for (int i = 0; i < PARTICLES_PER_TICK; i++) {
            // Stratified depth: particle i falls in its own 1/7 slice, e.g. i=3 with random 0.5
            // gives 0.5, so the flame is covered evenly from root to tip.
            final double depth = (i + random.nextDouble()) / PARTICLES_PER_TICK;
            final double radiusRatio = particleProfile.radiusRatio(random, depth);
            // The radius narrows from 0.5 at the root to 0.17 at the tip, scaled by the profile's
            // ratio.
            final double radius = radiusRatio * Mth.lerp(depth, TAIL_FLAME_RADIUS, TAIL_FLAME_RADIUS * 0.34);
            final double angle = (Math.PI * 2.0) * random.nextDouble();
            final double cos = Math.cos(angle);
            final double sin = Math.sin(angle);
            final Vec3 position = flameRoot
                    .add(backward.scale(TAIL_FLAME_LENGTH * depth))
                    .add(side.scale(cos * radius))
                    .add(up.scale(sin * radius));
            // Lateral speed ranges from 0.054 to 0.12; along the (-sin, cos) directions below it
            // is tangent to the circle, so the exhaust swirls.
            final double lateralSpeed = 0.12 * (0.45 + random.nextDouble() * 0.55);
            // Backward speed falls from 4.2 at the root to about 3.44 at the tip.
            final Vec3 velocity = backward.scale(TAIL_FLAME_SPEED * (1.0 - depth * 0.18))
                    .add(side.scale(-sin * lateralSpeed))
                    .add(up.scale(cos * lateralSpeed))
                    .add(MissileVisualEffects.inputVelocityForMovement(inheritedMovement));
            // The true argument forces the particle to spawn beyond the usual distance limit.
            level.addParticle(
                    particleProfile.createData(random, radiusRatio, depth),
                    true,
                    position.x,
                    position.y,
                    position.z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );
        }
    }

    private static Vec3 perpendicular(final Vec3 axis) {
        // A near-vertical axis would make the cross product with world up almost zero, so world X
        // is used as the reference instead.
        final Vec3 reference = Math.abs(axis.y) < 0.95 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        return axis.cross(reference).normalize();
    }

    private static Vec3 clampMovement(final Vec3 movement) {
        final double maxSqr = MAX_INHERITED_PARTICLE_MOVEMENT_PER_TICK * MAX_INHERITED_PARTICLE_MOVEMENT_PER_TICK;
        // E.g. motion of length 5 is rescaled to length 2.5 in the same direction; shorter motion
        // passes through unchanged.
        if (movement.lengthSqr() > maxSqr) {
            return movement.normalize().scale(MAX_INHERITED_PARTICLE_MOVEMENT_PER_TICK);
        }
        return movement;
    }

    /**
     * Converts each axis of the clamped motion separately through the air flow particle's
     * conversion.
     */
    private static Vec3 inputVelocityForMovement(final Vec3 movement) {
        return new Vec3(
                EngineAirFlowParticle.inputVelocityForMovement(movement.x),
                EngineAirFlowParticle.inputVelocityForMovement(movement.y),
                EngineAirFlowParticle.inputVelocityForMovement(movement.z)
        );
    }
}
