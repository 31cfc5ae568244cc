// Stand-in for Sable's entry point: Sable.HELPER finds sub-levels by position or box and projects plot positions.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class Sable {
    public static final Sable HELPER = new Sable();

    private Sable() {
    }

    public @Nullable SubLevel getContaining(Level level, BlockPos pos) {
        return SubLevelContainer.getContainer(level).getContaining(pos.getX() + 0.5, pos.getZ() + 0.5);
    }

    public @Nullable SubLevel getContaining(Level level, Vec3 pos) {
        return SubLevelContainer.getContainer(level).getContaining(pos.x, pos.z);
    }

    public @Nullable SubLevel getContaining(Entity entity) {
        return getContaining(entity.level(), entity.position());
    }

    public List<SubLevel> getAllIntersecting(Level level, BoundingBox3d box) {
        List<SubLevel> result = new ArrayList<>();
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            BoundingBox3d bounds = subLevel.boundingBox();
            if (!subLevel.isRemoved() && bounds != null && bounds.intersects(box)) {
                result.add(subLevel);
            }
        }
        return result;
    }

    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevel subLevel = getContaining(level, pos);
        return subLevel == null ? pos : subLevel.logicalPose().transformPosition(pos);
    }

    public Vector3d projectOutOfSubLevel(Level level, Vector3dc pos) {
        SubLevel subLevel = SubLevelContainer.getContainer(level).getContaining(pos.x(), pos.z());
        Vector3d result = new Vector3d(pos);
        return subLevel == null ? result : subLevel.logicalPose().transformPosition(result);
    }

    // Velocity in m/s of a point (plot or world coordinates); world points outside sub-levels are at rest.
    public Vector3d getVelocity(Level level, Vector3dc pos, Vector3d dest) {
        SubLevel subLevel = SubLevelContainer.getContainer(level).getContaining(pos.x(), pos.z());
        return subLevel == null ? dest.zero() : subLevel.getVelocity(pos, dest);
    }
}
