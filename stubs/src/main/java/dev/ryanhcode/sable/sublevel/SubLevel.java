// Stand-in for Sable's SubLevel: blocks in a plot of the level, placed in the world by a pose, moving with a velocity.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class SubLevel {
    private final Level level;
    private final UUID uniqueId;
    private final LevelPlot plot;
    private final Pose3d logicalPose = new Pose3d();
    private final Pose3d lastPose = new Pose3d();
    private final Vector3d linearVelocity = new Vector3d();
    private final Vector3d angularVelocity = new Vector3d();
    private final String name;
    protected boolean removed;

    public SubLevel(Level level, UUID uniqueId, LevelPlot plot) {
        this.level = level;
        this.uniqueId = uniqueId;
        this.plot = plot;
        this.name = "Sub-Level " + uniqueId.toString().substring(0, 8);
    }

    public Level getLevel() {
        return level;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public boolean isRemoved() {
        return removed;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public Pose3d logicalPose() {
        return logicalPose;
    }

    public Pose3d lastPose() {
        return lastPose;
    }

    public Vector3d linearVelocity() {
        return linearVelocity;
    }

    public Vector3d angularVelocity() {
        return angularVelocity;
    }

    public Vector3d getVelocity(Vector3dc localPoint, Vector3d dest) {
        Vector3d arm = logicalPose.transformPosition(localPoint, new Vector3d()).sub(logicalPose.position());
        return dest.set(angularVelocity).cross(arm).add(linearVelocity);
    }

    public @Nullable BoundingBox3d boundingBox() {
        BoundingBox3ic b = plot.getBoundingBox();
        if (b == null) {
            return null;
        }
        Vector3d min = new Vector3d(Double.POSITIVE_INFINITY), max = new Vector3d(Double.NEGATIVE_INFINITY), corner = new Vector3d();
        for (int i = 0; i < 8; i++) {
            corner.set((i & 1) == 0 ? b.minX() : b.maxX() + 1, (i & 2) == 0 ? b.minY() : b.maxY() + 1, (i & 4) == 0 ? b.minZ() : b.maxZ() + 1);
            logicalPose.transformPosition(corner);
            min.min(corner);
            max.max(corner);
        }
        return new BoundingBox3d(min.x, min.y, min.z, max.x, max.y, max.z);
    }

    public void step(double timeStep) {
        lastPose.set(logicalPose);
        logicalPose.position().fma(timeStep, linearVelocity);
        double rate = angularVelocity.length();
        if (rate > 1.0E-12) {
            Quaterniond turn = new Quaterniond().fromAxisAngleRad(angularVelocity.x / rate, angularVelocity.y / rate, angularVelocity.z / rate, rate * timeStep);
            logicalPose.orientation().premul(turn).normalize();
        }
    }
}
