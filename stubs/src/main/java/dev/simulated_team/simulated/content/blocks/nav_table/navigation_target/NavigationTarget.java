// Stand-in for Simulated's NavigationTarget: what an item held by a navigation table points at.
package dev.simulated_team.simulated.content.blocks.nav_table.navigation_target;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface NavigationTarget {
    @Nullable Vec3 getTarget(NavTableBlockEntity navBE, ItemStack self);

    // 0 when the target declares no range.
    float getMaxRange();
}
