/*
 * Exposes CreativeModeInventoryScreen's static selectedTab field through a Mixin accessor. The
 * Mixin replaces this method body when it is applied.
 */
package com.torsavik.aeroengineering.mixin;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeModeInventoryScreenAccessor {
    @Accessor("selectedTab")
    static CreativeModeTab aeroengineering$getSelectedTab() {
        throw new AssertionError();
    }
}
