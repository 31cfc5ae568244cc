/*
 * Finds Sable sub-level structures for missiles to lock onto, reacquire or hit, and reduces each
 * connected chain of sub-levels to one identity and one world-space center. Every search starts
 * from Sable.HELPER.getAllIntersecting over a box and drops removed sub-levels through
 * isAllowedTarget. Candidates are compared by getRadarStructureId, the smallest UUID in the chain.
 * Centers average each valid chain member's plot center after mapping it through that member's
 * logical pose.
 */
package com.torsavik.aeroengineering.content.entity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public final class MissileTargeting {
    private MissileTargeting() {
    }

    // Entities are never accepted as targets.
    public static boolean isAllowedTarget(final Entity target) {
        return false;
    }

    /**
     * Returns the radar id of the nearest allowed structure whose chain center is between 1 and
     * searchRange blocks from origin and inside the direction cone, or null. minimumDirectionDot
     * is a cosine threshold: 0.5 accepts centers within 60 degrees of direction, and -1 accepts
     * all. The chain matching excludedTargetStructureId is skipped.
     */
    @Nullable
    public static UUID findSableStructureTarget(
            final Level level,
            final Vec3 origin,
            final Vec3 direction,
            final double searchRange,
            final double minimumDirectionDot,
            @Nullable final UUID excludedTargetStructureId
    ) {
        final BoundingBox3d searchBounds = new BoundingBox3d(
                origin.x - searchRange, origin.y - searchRange, origin.z - searchRange,
                origin.x + searchRange, origin.y + searchRange, origin.z + searchRange
        );
        // Kept as the exact Vec3.ZERO constant so the identity check below can detect the
        // no-direction case and skip the cone test.
        final Vec3 normalizedDirection = direction.lengthSqr() < 1.0E-6 ? Vec3.ZERO : direction.normalize();
        final double rangeSq = searchRange * searchRange;
        SubLevel bestTarget = null;
        double bestDistanceSq = Double.MAX_VALUE;

        for (final SubLevel subLevel : Sable.HELPER.getAllIntersecting(level, searchBounds)) {
            // The SubLevel overload is chosen here, so only removed sub-levels are dropped;
            // comparing radar ids skips every member of the excluded chain, not just one
            // sub-level.
            if (!MissileTargeting.isAllowedTarget(subLevel)
                    || excludedTargetStructureId != null && excludedTargetStructureId.equals(getRadarStructureId(subLevel))) {
                continue;
            }
            final Vec3 center = MissileTargeting.getSableStructureCenter(subLevel);
            final Vec3 offset = center.subtract(origin);
            final double distanceSq = offset.lengthSqr();
            // The cube query also returns corners outside the sphere: with range 10, rangeSq is
            // 100, so a center at offset (8,8,0) with distanceSq 128 is rejected.
            if (distanceSq < 1.0 || distanceSq > rangeSq) {
                continue;
            }
            if (normalizedDirection != Vec3.ZERO) {
                final double dot = offset.normalize().dot(normalizedDirection);
                if (dot < minimumDirectionDot) {
                    continue;
                }
            }
            if (distanceSq < bestDistanceSq) {
                bestDistanceSq = distanceSq;
                bestTarget = subLevel;
            }
        }

        return bestTarget == null ? null : getRadarStructureId(bestTarget);
    }

    public static boolean isAllowedTarget(@Nullable final SubLevel target) {
        return target != null && !target.isRemoved();
    }

    /**
     * Returns the first allowed sub-level outside the excluded chain whose own bounding box
     * intersects bounds, or null; which one comes first depends on the order getAllIntersecting
     * returns.
     */
    @Nullable
    public static SubLevel findIntersectingSableStructure(
            final Level level,
            final AABB bounds,
            @Nullable final UUID excludedTargetStructureId
    ) {
        final BoundingBox3d searchBounds = new BoundingBox3d(bounds);
        for (final SubLevel subLevel : Sable.HELPER.getAllIntersecting(level, searchBounds)) {
            if (!MissileTargeting.isAllowedTarget(subLevel)
                    || excludedTargetStructureId != null && excludedTargetStructureId.equals(getRadarStructureId(subLevel))) {
                continue;
            }
            if (subLevel.boundingBox().intersects(bounds)) {
                return subLevel;
            }
        }
        return null;
    }

    /**
     * Averages the projected centers of valid chain members, e.g. members centered at (0,64,0) and
     * (10,64,0) give (5,64,0); with no valid member the sub-level's own projected center is used.
     */
    public static Vec3 getSableStructureCenter(final SubLevel subLevel) {
        final List<SubLevel> connectedSubLevels = getValidConnectedChain(subLevel);
        if (!connectedSubLevels.isEmpty()) {
            Vec3 totalCenter = Vec3.ZERO;
            for (final SubLevel connectedSubLevel : connectedSubLevels) {
                totalCenter = totalCenter.add(getProjectedSubLevelCenter(connectedSubLevel));
            }
            return totalCenter.scale(1.0 / connectedSubLevels.size());
        }
        return getProjectedSubLevelCenter(subLevel);
    }

    /**
     * Takes the middle of the plot's integer box, e.g. min 0 and max 15 give 7.5, then maps that
     * plot-space point into the world through the logical pose.
     */
    private static Vec3 getProjectedSubLevelCenter(final SubLevel subLevel) {
        final BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        final Vector3d plotCenter = new Vector3d(
                (bounds.minX() + bounds.maxX()) * 0.5,
                (bounds.minY() + bounds.maxY()) * 0.5,
                (bounds.minZ() + bounds.maxZ()) * 0.5
        );
        final Vector3d logicalCenter = subLevel.logicalPose().transformPosition(plotCenter, new Vector3d());
        return new Vec3(logicalCenter.x, logicalCenter.y, logicalCenter.z);
    }

    /**
     * Among allowed sub-levels in the cube around missilePos whose chain id equals targetId,
     * returns the one with the nearest chain center, or null; ties keep the first found because
     * the comparison is strict.
     */
    @Nullable
    public static SubLevel findSableStructureByRadarId(
            final Level level,
            final Vec3 missilePos,
            final UUID targetId,
            final double searchRange
    ) {
        final BoundingBox3d searchBounds = new BoundingBox3d(
                missilePos.x - searchRange, missilePos.y - searchRange, missilePos.z - searchRange,
                missilePos.x + searchRange, missilePos.y + searchRange, missilePos.z + searchRange
        );
        SubLevel bestTarget = null;
        double bestDistanceSq = Double.MAX_VALUE;

        for (final SubLevel subLevel : Sable.HELPER.getAllIntersecting(level, searchBounds)) {
            if (!MissileTargeting.isAllowedTarget(subLevel)) {
                continue;
            }
            final UUID candidateId = getRadarStructureId(subLevel);
            if (!targetId.equals(candidateId)) {
                continue;
            }
            final double distanceSq = getSableStructureCenter(subLevel).distanceToSqr(missilePos);
            if (distanceSq < bestDistanceSq) {
                bestDistanceSq = distanceSq;
                bestTarget = subLevel;
            }
        }

        return bestTarget;
    }

    /**
     * Gives each valid chain member the same id, the smallest UUID among them; if no member is
     * valid, the sub-level's own UUID is returned.
     */
    public static UUID getRadarStructureId(final SubLevel subLevel) {
        return getValidConnectedChain(subLevel).stream()
                .map(SubLevel::getUniqueId)
                .min(UUID::compareTo)
                .orElse(subLevel.getUniqueId());
    }

    public static List<SubLevel> getValidConnectedChain(final SubLevel subLevel) {
        return SubLevelHelper.getConnectedChain(subLevel).stream()
                .filter(MissileTargeting::isAllowedTarget)
                .toList();
    }
}
