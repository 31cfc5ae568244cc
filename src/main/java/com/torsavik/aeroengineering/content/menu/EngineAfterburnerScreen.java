/*
 * Client-side screen for the engine afterburner menu. It blits a 176 by 166 background texture,
 * then overlays one status box whose colour depends on whether the menu reports an active signal.
 * The labels show the received strength and an active or inactive word, so each frame reflects the
 * menu's current values with no input handling of its own.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.AeroEngineering;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class EngineAfterburnerScreen extends AbstractContainerScreen<EngineAfterburnerMenu> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 166;
    private static final ResourceLocation BACKGROUND =
            AeroEngineering.modloc("textures/gui/engine_afterburner.png");

    public EngineAfterburnerScreen(EngineAfterburnerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        this.inventoryLabelY = 73;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;
        // The texture size is passed as the image size, so the PNG is expected to be exactly 176
        // by 166 and is drawn 1:1 from its top-left corner.
        graphics.blit(BACKGROUND, left, top, 0.0F, 0.0F, this.imageWidth, this.imageHeight,
                this.imageWidth, this.imageHeight);

        // The box spans x 122 to 162 and y 20 to 66. It is drawn after the texture so it covers
        // that region of the background.
        graphics.fill(left + 122, top + 20, left + 162, top + 66,
                this.menu.isSignalActive() ? 0xFF5B2A16 : 0xFF202326);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xE6ECEF, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.engine_afterburner.frequency"),
                14, 25, 0xC9D2D6, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.engine_afterburner.signal",
                        this.menu.getReceivedStrength()), 126, 26, 0xE8D0B0, false);
        // Both the word and its colour come from isSignalActive: orange when the signal is active,
        // grey-blue otherwise.
        graphics.drawString(this.font,
                this.menu.isSignalActive()
                        ? Component.translatable("menu.aeroengineering.engine_afterburner.active")
                        : Component.translatable("menu.aeroengineering.engine_afterburner.inactive"),
                126, 46, this.menu.isSignalActive() ? 0xFF9A42 : 0x91A0A8, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                0xE6ECEF, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn last so they sit above slots and labels.
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
