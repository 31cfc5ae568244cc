// Stand-in for Minecraft's Particle: age, lifetime, motion with collision against the client level, removal.
package net.minecraft.client.particle;

import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    private AABB bb;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    private boolean stoppedByCollision;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.bbWidth = 0.2F;
        this.bbHeight = 0.2F;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public abstract ParticleRenderType getRenderType();

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    public void move(double dx, double dy, double dz) {
        if (stoppedByCollision) return;
        double ox = dx, oy = dy, oz = dz;
        if (hasPhysics && (dx != 0 || dy != 0 || dz != 0)) {
            Vec3 moved = Entity.collideBoundingBox(null, new Vec3(dx, dy, dz), bb, level, List.of());
            dx = moved.x;
            dy = moved.y;
            dz = moved.z;
        }
        if (dx != 0 || dy != 0 || dz != 0) {
            setBoundingBox(bb.move(dx, dy, dz));
            setLocationFromBoundingbox();
        }
        if (Math.abs(oy) >= 1.0E-5 && Math.abs(dy) < 1.0E-5) stoppedByCollision = true;
        onGround = oy != dy && oy < 0;
        if (ox != dx) xd = 0;
        if (oz != dz) zd = 0;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = bbWidth / 2;
        setBoundingBox(new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w));
    }

    protected void setLocationFromBoundingbox() {
        x = (bb.minX + bb.maxX) / 2;
        y = bb.minY;
        z = (bb.minZ + bb.maxZ) / 2;
    }

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }

    /**
     * Ignores its arguments in this stub, unlike Minecraft, which stores them as the particle's
     * tint.
     */
    public void setColor(float r, float g, float b) {
    }

    /**
     * Does nothing in this stub; Minecraft stores the value as the particle's transparency.
     */
    protected void setAlpha(float alpha) {}
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    protected int getLightColor(float partialTick) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }
}
