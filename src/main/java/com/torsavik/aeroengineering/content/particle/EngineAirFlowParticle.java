/*
 * A client-side particle that starts as a fast jet plume and turns into drifting, rising smoke
 * partway through its life. The factory builds each particle from a spawn velocity plus a data
 * record holding lifetime, scale, alpha, colour and a collision switch. The constructor jitters
 * that velocity and fixes per-particle random values: the transition age, the smoke lift and a
 * sideways spread direction. Each tick scales the stored velocity down, moves in sub-steps, then
 * updates size, spread, friction, alpha and sprite frame, using frames 0 to 5 for plume and 6 to
 * 15 for smoke.
 */
package com.torsavik.aeroengineering.content.particle;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SimpleAnimatedParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EngineAirFlowParticle extends SimpleAnimatedParticle {

    private static final int SHADER_SAFE_LIGHT = LightTexture.pack(8, 15);
    private static final float SHADER_SAFE_ALPHA_MULTIPLIER = 1.85F;
    private static final float SHADER_SAFE_SIZE_MULTIPLIER = 1.12F;
    private static final int PLUME_SPRITE_COUNT = 6;
    private static final int SMOKE_SPRITE_COUNT = 10;
    private static final int TOTAL_SPRITE_COUNT = PLUME_SPRITE_COUNT + SMOKE_SPRITE_COUNT;
    private static final double SPEED_MULTIPLIER = 0.118;
    private static final double PLUME_SPREAD = 0.035;
    private static final double SMOKE_SPREAD = 0.105;
    private static final double PLUME_FRICTION = 0.99;
    private static final double SMOKE_FRICTION = 0.96;
    private static final double SMOKE_BASE_LIFT = 0.02;

    /**
     * The particle's own velocity in spawn units; tick multiplies it by SPEED_MULTIPLIER before
     * moving, so these, not the inherited xd/yd/zd, drive the motion.
     */
    private double dx;
    private double dy;
    private double dz;
    private final float baseAlpha;
    private final float baseSize;
    private final int smokeTransitionAge;
    private final double smokeLift;
    private final Vec3 spreadDirection;
    private final double spreadMagnitude;
    private boolean stoppedByCollision;
    private boolean smoke;

    /**
     * Inverse of the per-tick scaling in tick: for 0.236 blocks per tick, pass 0.236 / 0.118 = 2.0
     * as the spawn velocity.
     */
    public static double inputVelocityForMovement(double movementPerTick) {
        return movementPerTick / SPEED_MULTIPLIER;
    }

    protected EngineAirFlowParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet spriteSet, EngineAirFlowParticleData data) {
        super(level, x, y, z, spriteSet, level.random.nextFloat() * 0.5F);

        this.dx = dx + randomSpread(PLUME_SPREAD);
        this.dy = dy + randomSpread(PLUME_SPREAD);
        this.dz = dz + randomSpread(PLUME_SPREAD);
        // A floor of 8 ticks keeps the transition clamp range of 3 to lifetime - 1 non-empty.
        this.lifetime = Math.max(8, data.lifetime());
        this.quadSize *= data.scale() * 1.45F * SHADER_SAFE_SIZE_MULTIPLIER;
        this.baseSize = this.quadSize;
        // For example, an alpha of 0.3 becomes 0.555, while 0.5 would give 0.925 and is clamped to
        // 0.82.
        this.baseAlpha = Mth.clamp(data.alpha() * SHADER_SAFE_ALPHA_MULTIPLIER, 0.0F, 0.82F);
        this.bbHeight = 0.01F;
        this.bbWidth = 0.01F;
        this.hasPhysics = data.enableCollision();
        this.setColor(data.red(), data.green(), data.blue());
        this.setAlpha(this.baseAlpha);
        this.selectSprite(0);
        // The transition lands near the midpoint, give or take 2: a lifetime of 20 gives 8 to 12.
        this.smokeTransitionAge = Mth.clamp(this.lifetime / 2 + this.random.nextInt(5) - 2, 3, this.lifetime - 1);
        // Lift lies in [0.01, 0.05) and is added to dy on every smoke tick.
        this.smokeLift = SMOKE_BASE_LIFT + (this.random.nextDouble() * 0.04 - 0.01);

        Vec3 initialVelocity = new Vec3(this.dx, this.dy, this.dz);
        // A near-zero velocity has no direction to normalize, so straight up is used instead.
        if (initialVelocity.lengthSqr() < 1.0E-6) {
            initialVelocity = new Vec3(0.0, 1.0, 0.0);
        }

        // Pick a random direction perpendicular to the initial velocity for the later sideways spread
        Vec3 normalizedVelocity = initialVelocity.normalize();
        // Crossing with an axis almost parallel to the velocity would give a near-zero vector, so
        // Y replaces X in that case.
        Vec3 nonParallel = Math.abs(normalizedVelocity.dot(new Vec3(1.0, 0.0, 0.0))) > 0.99
            ? new Vec3(0.0, 1.0, 0.0)
            : new Vec3(1.0, 0.0, 0.0);
        Vec3 u = normalizedVelocity.cross(nonParallel).normalize();
        // u and v are unit vectors perpendicular to the velocity and to each other, so
        // spreadDirection is a unit vector on the circle around the flight axis.
        Vec3 v = normalizedVelocity.cross(u).normalize();
        double angle = this.random.nextDouble() * Math.PI * 2.0;
        this.spreadDirection = u.scale(Math.cos(angle)).add(v.scale(Math.sin(angle)));
        this.spreadMagnitude = 0.1 + this.random.nextDouble() * 0.7;

        // Matching the old position to the spawn point stops the first frame interpolating from
        // elsewhere.
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.setPos(x, y, z);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // The check uses age before the increment, so a lifetime of 8 gives ticks at ages 0 to 7
        // and removal on the next one.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        double moveX = this.dx * SPEED_MULTIPLIER;
        double moveY = this.dy * SPEED_MULTIPLIER;
        double moveZ = this.dz * SPEED_MULTIPLIER;

        // The move uses the velocity left by the previous tick; the changes below take effect next
        // tick.
        this.moveStepped(moveX, moveY, moveZ);

        if (!this.smoke && this.age >= this.smokeTransitionAge) {
            this.smoke = true;
        }

        if (this.smoke) {
            this.dy += this.smokeLift;
        }

        float progress = Mth.clamp((float)this.age / this.lifetime, 0.0F, 1.0F);
        if (!this.smoke) {
            // The plume grows toward 1.65 times its base size; smoke starts near 1.38 times and
            // shrinks by 0.46 times base over the whole life, never below 0.05.
            this.quadSize = this.baseSize + (float)Math.pow(progress, 0.75) * this.baseSize * 0.65F;
        } else {
            this.quadSize = Math.max(0.05F, this.baseSize * 1.38F - progress * this.baseSize * 0.46F);
        }

        // Sideways push starts 5 ticks before smoke. With lifetime 20 and transition 10 it starts
        // at age 5 at 0.8 times spreadMagnitude, falls to about 0.27 times by age 13 and stops
        // from age 17.
        int presmokeAge = this.smokeTransitionAge - 5;
        if (this.age >= presmokeAge && !this.stoppedByCollision) {
            double smokeProgress = (double)(this.age - presmokeAge) / Math.max(1, this.lifetime - presmokeAge);
            double agedSpread = Math.max(0.0, 0.8 - smokeProgress) * this.spreadMagnitude;
            this.dx += this.spreadDirection.x * SMOKE_SPREAD * agedSpread;
            this.dy += this.spreadDirection.y * SMOKE_SPREAD * agedSpread;
            this.dz += this.spreadDirection.z * SMOKE_SPREAD * agedSpread;
        }

        double friction = this.smoke ? SMOKE_FRICTION : PLUME_FRICTION;
        this.dx *= friction;
        this.dy *= friction;
        this.dz *= friction;

        // Alpha fades linearly to 65 percent of its base by the end of life.
        this.setAlpha(this.baseAlpha * (1.0F - progress * 0.35F));
        this.pickSprite();
    }

    /**
     * Splits the move into equal steps of at most 0.5 blocks, so 1.2 becomes 3 steps of 0.4. It
     * stops after the first step that did not move the full amount.
     */
    private void moveStepped(double x, double y, double z) {
        Vec3 totalMove = new Vec3(x, y, z);
        double totalDistance = totalMove.length();
        if (totalDistance <= 0.0) {
            return;
        }

        int steps = (int)Math.ceil(totalDistance / 0.5);
        Vec3 stepMove = totalMove.scale(1.0 / steps);
        for (int i = 0; i < steps; i++) {
            double previousX = this.x;
            double previousY = this.y;
            double previousZ = this.z;
            this.move(stepMove.x, stepMove.y, stepMove.z);
            // Any shortfall means collision clipped the step or the particle is frozen, so later
            // steps are skipped.
            if (Math.abs(this.x - previousX - stepMove.x) > 1.0E-6
                || Math.abs(this.y - previousY - stepMove.y) > 1.0E-6
                || Math.abs(this.z - previousZ - stepMove.z) > 1.0E-6) {
                break;
            }
        }
    }

    @Override
    public void move(double x, double y, double z) {
        if (this.stoppedByCollision) {
            return;
        }

        double originalX = x;
        double originalY = y;
        double originalZ = z;

        if (this.hasPhysics && (x != 0.0 || y != 0.0 || z != 0.0)) {
            // A null entity and no extra shapes mean only the level's block collisions are tested
            // against the tiny bounding box.
            Vec3 collision = Entity.collideBoundingBox(null, new Vec3(x, y, z), this.getBoundingBox(), this.level, List.of());
            x = collision.x;
            y = collision.y;
            z = collision.z;
        }

        if (x != 0.0 || y != 0.0 || z != 0.0) {
            this.setBoundingBox(this.getBoundingBox().move(x, y, z));
            this.setLocationFromBoundingbox();
        }

        // Vertical movement blocked entirely: freeze the particle in place
        if (Math.abs(originalY) >= 1.0E-5 && Math.abs(y) < 1.0E-5) {
            this.stoppedByCollision = true;
        }

        // Only a downward move that was clipped counts as landing.
        this.onGround = originalY != y && originalY < 0.0;

        if (originalX != x) {
            this.xd = 0.0;
        }

        if (originalZ != z) {
            this.zd = 0.0;
        }
    }

    @Override
    public int getLightColor(float partialTick) {
        // A fixed packed light of block 8 and sky 15 is returned regardless of where the particle
        // is.
        return SHADER_SAFE_LIGHT;
    }

    private void selectSprite(int index) {
        // Picks frame index out of 16 spread across the sprite set.
        this.setSprite(this.sprites.get(index, TOTAL_SPRITE_COUNT));
    }

    private void pickSprite() {
        if (!this.smoke) {
            // Plume frames advance over the time before transition: age 5 with transition 10 gives
            // frame 3.
            int plumeFrame = (int)((float)this.age / this.smokeTransitionAge * PLUME_SPRITE_COUNT);
            this.selectSprite(Mth.clamp(plumeFrame, 0, PLUME_SPRITE_COUNT - 1));
            return;
        }

        int smokeAge = this.age - this.smokeTransitionAge;
        int smokeDuration = Math.max(1, this.lifetime - this.smokeTransitionAge);
        // Smoke frames cover the rest of the life: lifetime 20, transition 10 and age 15 give
        // frame 5, which is sprite 11.
        int smokeFrame = (smokeAge * SMOKE_SPRITE_COUNT) / smokeDuration;
        this.selectSprite(PLUME_SPRITE_COUNT + Mth.clamp(smokeFrame, 0, SMOKE_SPRITE_COUNT - 1));
    }

    private double randomSpread(double spread) {
        // Uniform in [-spread, spread).
        return (this.random.nextDouble() * 2.0 - 1.0) * spread;
    }

    public static class Factory implements ParticleProvider<EngineAirFlowParticleData> {
        private final SpriteSet spriteSet;

        public Factory(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(EngineAirFlowParticleData data, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new EngineAirFlowParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet, data);
        }
    }
}
