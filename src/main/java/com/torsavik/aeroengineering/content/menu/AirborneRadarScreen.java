/*
 * Client-side screen for the airborne radar menu, drawn entirely from solid fills rather than a
 * texture. Each frame it reads the switch, confirm and launch strengths from the menu. It lights
 * each matching indicator box in its own colour when that strength is above zero, and prints the
 * value inside the box. A single button sends the menu's reset-launchers button id to the server
 * through the game mode, so the reset itself is handled on the menu side.
 */
package com.torsavik.aeroengineering.content.menu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class AirborneRadarScreen extends AbstractContainerScreen<AirborneRadarMenu> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 192;

    public AirborneRadarScreen(AirborneRadarMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Set in the constructor because super.init centres the panel from imageWidth and
        // imageHeight when it computes leftPos and topPos.
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        this.inventoryLabelY = 99;
    }

    @Override
    protected void init() {
        super.init();
        // super.init must run first so that leftPos and topPos are already set. The button is
        // pinned to the panel's top-right, spanning x 100 to 168, which ends 8 pixels inside the
        // 176-wide panel.
        this.addRenderableWidget(Button.builder(
                Component.translatable("menu.aeroengineering.airborne_radar.reset_launchers"),
                button -> {
                    // Both fields can be null outside a client game session; the click is then
                    // dropped instead of throwing.
                    if (this.minecraft != null && this.minecraft.gameMode != null) {
                        this.minecraft.gameMode.handleInventoryButtonClick(
                                this.menu.containerId,
                                AirborneRadarMenu.RESET_LAUNCHERS_BUTTON
                        );
                    }
                }
        ).bounds(this.leftPos + 100, this.topPos + 5, 68, 16).build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;
        graphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, 0xFF182026);
        // The inner panel spans x 8 to 168 and y 18 to 102 and holds the three indicator boxes.
        graphics.fill(left + 8, top + 18, left + 168, top + 102, 0xFF24313A);

        // Each indicator is 48 by 18 pixels, stacked 26 pixels apart at y 24, 50 and 76. A
        // strength of 0 leaves the box at the dark unlit colour, and any positive value lights it.
        graphics.fill(left + 114, top + 24, left + 162, top + 42,
                this.menu.getSwitchStrength() > 0 ? 0xFF2B5B32 : 0xFF11171B);
        graphics.fill(left + 114, top + 50, left + 162, top + 68,
                this.menu.getConfirmStrength() > 0 ? 0xFF5B4A20 : 0xFF11171B);
        graphics.fill(left + 114, top + 76, left + 162, top + 94,
                this.menu.getLaunchStrength() > 0 ? 0xFF5B2F2F : 0xFF11171B);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xE6ECEF, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.airborne_radar.switch_frequency"),
                14, 20, 0xC9D2D6, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.airborne_radar.confirm_frequency"),
                14, 46, 0xC9D2D6, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.airborne_radar.launch_frequency"),
                14, 72, 0xC9D2D6, false);
        // Each strength text sits 4 pixels right of and 5 pixels below its box's corner; for
        // example, the box at (114, 24) gets its text at (118, 29), which keeps the text inside
        // the lit area.
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.airborne_radar.switch_signal",
                        this.menu.getSwitchStrength()), 118, 29, 0xC9F2D0, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.airborne_radar.confirm_signal",
                        this.menu.getConfirmStrength()), 118, 55, 0xF1DDA8, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.airborne_radar.launch_signal",
                        this.menu.getLaunchStrength()), 118, 81, 0xF2C9C9, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                0xE6ECEF, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after the whole screen so they appear above slots and widgets.
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
