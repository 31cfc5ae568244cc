// Stand-in for Simulated's SimMathUtils: the rotation taking a model built along +Y to a block's facing.
package dev.simulated_team.simulated.util;

import net.minecraft.core.Direction;
import org.joml.Quaternionf;

public final class SimMathUtils {
    private SimMathUtils() {
    }

    public static Quaternionf getBlockStateOrientation(Direction facing) {
        return new Quaternionf().rotationTo(0.0f, 1.0f, 0.0f, facing.getStepX(), facing.getStepY(), facing.getStepZ());
    }
}
