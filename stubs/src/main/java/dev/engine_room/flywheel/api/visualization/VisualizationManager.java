// Stand-in for Flywheel's VisualizationManager: whether visuals are used is a switch a run sets.
package dev.engine_room.flywheel.api.visualization;

import net.minecraft.world.level.LevelAccessor;

public final class VisualizationManager {
    public static boolean enabled;

    private VisualizationManager() {}

    public static boolean supportsVisualization(LevelAccessor level) {
        return enabled && level != null;
    }
}
