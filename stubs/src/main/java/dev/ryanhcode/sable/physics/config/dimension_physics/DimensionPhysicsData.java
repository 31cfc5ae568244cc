// Stand-in for Sable's DimensionPhysicsData: air pressure falling off exponentially above sea level.
package dev.ryanhcode.sable.physics.config.dimension_physics;

import net.minecraft.world.level.Level;
import org.joml.Vector3dc;

public final class DimensionPhysicsData {
    public static final double SEA_LEVEL = 63.0;
    public static final double SCALE_HEIGHT = 512.0;

    private DimensionPhysicsData() {
    }

    public static double getAirPressure(Level level, Vector3dc pos) {
        return Math.exp(-Math.max(0.0, pos.y() - SEA_LEVEL) / SCALE_HEIGHT);
    }
}
