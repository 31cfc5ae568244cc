// Stand-in for Minecraft's ProjectileUtil: the nearest entity whose (inflated) box a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB searchBox, Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, from, to, searchBox, filter, 0.3F);
    }
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB searchBox, Predicate<Entity> filter, float inflate) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 hitPos = null;
        for (Entity e : level.getEntities(projectile, searchBox, filter)) {
            AABB box = e.getBoundingBox().inflate(inflate);
            double t = box.clipFraction(from, to);
            if (t < 0) continue;
            Vec3 p = from.lerp(to, t);
            double d = from.distanceToSqr(p);
            if (d < best) { best = d; hit = e; hitPos = p; }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPos);
    }
}
