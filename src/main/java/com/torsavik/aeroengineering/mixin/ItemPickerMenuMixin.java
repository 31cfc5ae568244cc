/*
 * Before vanilla scrolling runs, converts the scroll fraction to a row index using the menu's own
 * method and publishes it as shared static state.
 */
package com.torsavik.aeroengineering.mixin;

import com.torsavik.aeroengineering.content.client.AeroCreativeTabSections;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mirrors the vanilla creative scroll row into AeroCreativeTabSections.
 */
@Mixin(CreativeModeInventoryScreen.ItemPickerMenu.class)
public abstract class ItemPickerMenuMixin {
    @Shadow
    protected abstract int getRowIndexForScroll(float scrollOffs);

    @Inject(method = "scrollTo", at = @At("HEAD"))
    private void aeroengineering$scrollTo(float scrollOffs, CallbackInfo ci) {
        // Because this runs at HEAD, the row is written before the scroll body executes, and every
        // menu instance overwrites the same static field.
        AeroCreativeTabSections.currentRow = getRowIndexForScroll(scrollOffs);
    }
}
