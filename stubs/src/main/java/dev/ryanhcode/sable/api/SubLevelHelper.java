// Stand-in for Sable's SubLevelHelper: connected chains (no constraints exist here) and moving entities into a plot.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class SubLevelHelper {
    private SubLevelHelper() {
    }

    public static List<SubLevel> getConnectedChain(SubLevel subLevel) {
        return List.of(subLevel);
    }

    public static void pushEntityLocal(SubLevel subLevel, Entity entity) {
        Vec3 world = Sable.HELPER.projectOutOfSubLevel(entity.level(), entity.position());
        Vec3 local = subLevel.logicalPose().transformPositionInverse(world);
        entity.setPos(local.x, local.y, local.z);
    }
}
