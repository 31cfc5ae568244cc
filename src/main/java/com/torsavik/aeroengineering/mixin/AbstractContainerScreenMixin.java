/*
 * Hides slots that the section renderer marks as header positions, but only on the creative
 * inventory screen while the mod's tab is selected. Both injections run at the head of vanilla
 * methods and repeat the same two guards before asking the renderer about the slot's x/y. One
 * skips drawing the slot, and the other makes hover tests fail, so header cells neither render nor
 * react to the pointer.
 */
package com.torsavik.aeroengineering.mixin;

import com.torsavik.aeroengineering.content.client.AeroCreativeTabSectionRenderer;
import com.torsavik.aeroengineering.registry.ModCreativeTabs;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public class AbstractContainerScreenMixin {
    @Shadow
    protected Slot hoveredSlot;

    /**
     * Cancelling at HEAD skips the whole vanilla slot draw, item and highlight included, for
     * header positions.
     */
    @Inject(method = "renderSlot", at = @At("HEAD"), cancellable = true)
    private void aeroengineering$skipCreativeSectionHeaderSlots(GuiGraphics graphics, Slot slot, CallbackInfo ci) {
        if (!((Object) this instanceof CreativeModeInventoryScreen screen)) {
            return;
        }

        // The selected tab is read through a static accessor, so this reflects the creative
        // screen's current tab rather than anything stored on this instance.
        CreativeModeTab selectedTab = CreativeModeInventoryScreenAccessor.aeroengineering$getSelectedTab();
        if (selectedTab != ModCreativeTabs.AERO_ENGINEERING_TAB.get()) {
            return;
        }

        if (AeroCreativeTabSectionRenderer.isSectionHeaderSlot(screen, slot.x, slot.y)) {
            // Clearing the reference keeps a header slot that was already recorded as hovered from
            // keeping that state while it is not drawn.
            if (this.hoveredSlot == slot) {
                this.hoveredSlot = null;
            }
            ci.cancel();
        }
    }

    /**
     * Other screens, other tabs and non-header slots fall through to the original hover test
     * unchanged.
     */
    @Inject(method = "isHovering(Lnet/minecraft/world/inventory/Slot;DD)Z", at = @At("HEAD"), cancellable = true)
    private void aeroengineering$ignoreCreativeSectionHeaderHover(Slot slot, double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof CreativeModeInventoryScreen screen)) {
            return;
        }

        CreativeModeTab selectedTab = CreativeModeInventoryScreenAccessor.aeroengineering$getSelectedTab();
        if (selectedTab != ModCreativeTabs.AERO_ENGINEERING_TAB.get()) {
            return;
        }

        if (AeroCreativeTabSectionRenderer.isSectionHeaderSlot(screen, slot.x, slot.y)) {
            // Forcing false makes vanilla treat the pointer as outside the slot, regardless of the
            // mouse coordinates.
            cir.setReturnValue(false);
        }
    }
}
