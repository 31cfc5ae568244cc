package com.torsavik.aeroengineering.content.navigation;

import com.torsavik.aeroengineering.content.item.CoordinateFormItem;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CoordinateFormNavigationTarget implements NavigationTarget {

    /**
     * Navigation target provider for coordinate form stacks.
     */
    @Override
    public @Nullable Vec3 getTarget(NavTableBlockEntity navBE, ItemStack self) {
        CoordinateFormItem.CoordinateData data = CoordinateFormItem.getData(self);
        return data == null ? null : data.position();
    }

    /**
     * Coordinate forms do not declare a specific navigation range by themselves.
     */
    @Override
    public float getMaxRange() {
        return 0;
    }
}
