/*
 * Draws the combustor's container screen: a 256x214 texture, a five-column grid of fifteen
 * numbered pulse-step buttons, a reset button and an external-redstone button, and text read from
 * the menu. Each button sends only its id through the game mode's inventory-button click, and the
 * menu decides what that id does. The screen keeps no state of its own; every frame it reads pulse
 * step, redstone strength, start mode and external mode back from the menu to draw the highlights
 * and labels. The buttons are laid out from leftPos and topPos, so they are built only after
 * super.init has placed the image.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.AeroEngineering;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class EngineCombustorScreen extends AbstractContainerScreen<EngineCombustorMenu> {
    private static final int WIDTH = 256;
    private static final int HEIGHT = 214;
    private static final ResourceLocation BACKGROUND =
            AeroEngineering.modloc("textures/gui/engine_combustor.png");
    // Button ids as EngineCombustorMenu.clickMenuButton takes them.
    private static final int RESET_BUTTON = 0;
    /**
     * Sits just above the step ids 1..15, so the reset id 0, the step ids and this id never
     * collide.
     */
    private static final int EXTERNAL_REDSTONE_BUTTON = 16;
    /**
     * The step number is also the button id, so step 7 sends id 7.
     */
    private static final int MAX_PULSE_STEP = 15;
    /**
     * Buttons sit on a pitch of 22 px across (20 wide plus a 2 px gap) and 16 px down (14 high
     * plus a 2 px gap).
     */
    private static final int STEP_COLUMNS = 5;
    private static final int STEP_X = 8;
    private static final int STEP_Y = 40;
    private static final int STEP_WIDTH = 20;
    private static final int STEP_HEIGHT = 14;
    private static final int STEP_GAP = 2;

    public EngineCombustorScreen(EngineCombustorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Set here, before init runs, because super.init centres the image using imageWidth and
        // imageHeight to compute leftPos and topPos.
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        this.inventoryLabelX = 49;
        this.inventoryLabelY = 121;
    }

    @Override
    protected void init() {
        super.init();
        for (int step = 1; step <= MAX_PULSE_STEP; step++) {
            // Example: step 7 gives column 1 and row 1, so x = 8 + 22 = 30 and y = 40 + 16 = 56;
            // step 15 gives column 4 and row 2, at (96, 72). The last row therefore ends at y 86,
            // just above the reset button at 89.
            int column = (step - 1) % STEP_COLUMNS;
            int row = (step - 1) / STEP_COLUMNS;
            addMenuButton(Component.literal(String.valueOf(step)), step,
                    STEP_X + column * (STEP_WIDTH + STEP_GAP), STEP_Y + row * (STEP_HEIGHT + STEP_GAP), STEP_WIDTH);
        }
        // 5 * 22 - 2 = 108, so these wide buttons span exactly from the grid's left edge at 8 to
        // its right edge at 116.
        int stepsWidth = STEP_COLUMNS * (STEP_WIDTH + STEP_GAP) - STEP_GAP;
        addMenuButton(Component.translatable("menu.aeroengineering.engine_combustor.reset"), RESET_BUTTON,
                STEP_X, 89, stepsWidth);
        // Placed at y 105, one row pitch of 16 below the reset button.
        addMenuButton(Component.translatable("menu.aeroengineering.engine_combustor.external_redstone_power"),
                EXTERNAL_REDSTONE_BUTTON, STEP_X, 105, stepsWidth);
    }

    private void addMenuButton(Component message, int id, int x, int y, int width) {
        this.addRenderableWidget(Button.builder(message, button -> {
            // If the client or its game mode is absent, the click is dropped and nothing is sent.
            if (this.minecraft != null && this.minecraft.gameMode != null) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
            }
        }).bounds(this.leftPos + x, this.topPos + y, width, STEP_HEIGHT).build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;
        // The texture size passed in equals the drawn size, so the whole background is drawn at
        // 1:1 scale.
        graphics.blit(BACKGROUND, left, top, 0.0F, 0.0F, this.imageWidth, this.imageHeight,
                this.imageWidth, this.imageHeight);

        int step = this.menu.getPulseStep();
        // A step outside 1..15 draws no highlight.
        if (step >= 1 && step <= MAX_PULSE_STEP) {
            // Uses the same column and row formula as init, so the 1 px border drawn next
            // surrounds exactly the button of the current step.
            int x = left + STEP_X + (step - 1) % STEP_COLUMNS * (STEP_WIDTH + STEP_GAP);
            int y = top + STEP_Y + (step - 1) / STEP_COLUMNS * (STEP_HEIGHT + STEP_GAP);
            graphics.fill(x - 1, y - 1, x + STEP_WIDTH + 1, y + STEP_HEIGHT + 1, 0xFFFF9A42);
        }
        if (this.menu.isExternalRedstonePowerMode()) {
            // Spans x from left+7 to left+117 and y from 104 to 120, which is 1 px around the
            // external button (x 8..116, y 105..119).
            graphics.fill(left + STEP_X - 1, top + 104, left + STEP_X + STEP_COLUMNS * (STEP_WIDTH + STEP_GAP) - 1,
                    top + 120, 0xFF5BD16A);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the image corner, because the container screen offsets
        // renderLabels by leftPos and topPos.
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xE6ECEF, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.engine_combustor.redstone_strength",
                        this.menu.getRedstoneStrength()), 8, 20, 0xE8D0B0, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.engine_combustor.pulse_step",
                        this.menu.getPulseStep()), 8, 31, 0xC9D2D6, false);

        graphics.drawString(this.font, Component.translatable("tooltip.aeroengineering.label.engine_start_mode"),
                126, 22, 0xC9D2D6, false);
        // The same start-mode flag selects both the text key and its colour.
        graphics.drawString(this.font,
                Component.translatable(this.menu.isStartModeActive()
                        ? "tooltip.aeroengineering.value.active"
                        : "tooltip.aeroengineering.value.inactive"),
                166, 36, this.menu.isStartModeActive() ? 0x5BD16A : 0x91A0A8, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.engine_combustor.increase_frequency"),
                126, 56, 0xC9D2D6, false);
        graphics.drawString(this.font,
                Component.translatable("menu.aeroengineering.engine_combustor.decrease_frequency"),
                126, 83, 0xC9D2D6, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                0xE6ECEF, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, widgets and slots; the hovered-slot tooltip is drawn
        // afterwards so it stays on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
