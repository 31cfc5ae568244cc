// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, their plots, and the per-tick step.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class SubLevelContainer {
    public static final double TIME_STEP = 1.0 / 20.0;
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    protected final Level level;
    private final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();
    private int plotCount;

    protected SubLevelContainer(Level level) {
        this.level = level;
    }

    public static SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, l -> l instanceof ServerLevel server ? new ServerSubLevelContainer(server) : new SubLevelContainer(l));
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) getContainer((Level) level);
    }

    public @Nullable SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    public List<SubLevel> getAllSubLevels() {
        return List.copyOf(subLevels.values());
    }

    public @Nullable SubLevel getContaining(double x, double z) {
        for (SubLevel subLevel : subLevels.values()) {
            if (subLevel.getPlot().contains(x, z)) {
                return subLevel;
            }
        }
        return null;
    }

    // A new empty sub-level whose pose puts the centre of its plot (at the anchor's height) onto the anchor block.
    public SubLevel allocateSubLevel(BlockPos worldAnchor) {
        LevelPlot plot = new LevelPlot(level, plotCount++);
        SubLevel subLevel = create(UUID.randomUUID(), plot);
        BlockPos center = plot.getCenter(worldAnchor.getY());
        subLevel.logicalPose().rotationPoint().set(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
        subLevel.logicalPose().position().set(worldAnchor.getX() + 0.5, worldAnchor.getY() + 0.5, worldAnchor.getZ() + 0.5);
        subLevel.lastPose().set(subLevel.logicalPose());
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    protected SubLevel create(UUID id, LevelPlot plot) {
        return new SubLevel(level, id, plot);
    }

    // Physics step: drops removed sub-levels, then each one applies its forces and moves its pose by its velocity.
    public void tick() {
        subLevels.values().removeIf(SubLevel::isRemoved);
        for (SubLevel subLevel : new ArrayList<>(subLevels.values())) {
            subLevel.step(TIME_STEP);
        }
    }
}
