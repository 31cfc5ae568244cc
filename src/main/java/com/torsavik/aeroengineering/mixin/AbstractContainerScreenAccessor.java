/*
 * Generates getters for the screen's protected left and top pixel offsets, so code outside the
 * screen class hierarchy can read where the container is drawn.
 */
package com.torsavik.aeroengineering.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the protected leftPos and topPos fields.
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("leftPos")
    int aeroengineering$getLeftPos();

    @Accessor("topPos")
    int aeroengineering$getTopPos();
}
