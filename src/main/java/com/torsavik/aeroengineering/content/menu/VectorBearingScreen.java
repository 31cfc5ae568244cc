/*
 * Draws the vector bearing menu: the background, four direction panels and one afterburner panel,
 * each filled with one of two colours depending on whether its received strength is positive, plus
 * frames behind the menu's slots. Labels show each control direction's translated name with its
 * strength, and the afterburner strength. A slider picks a max angle from 0 to 90; moving it sends
 * the rounded angle as a menu button id, which the menu's clickMenuButton applies on the server.
 * Each tick the slider is reset from the synced menu value unless the player is dragging it.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.AeroEngineering;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class VectorBearingScreen extends AbstractContainerScreen<VectorBearingMenu> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 240;
    private static final ResourceLocation BACKGROUND = AeroEngineering.modloc("textures/gui/vector_bearing.png");
    /**
     * Matches panel order 0-3 (top-left, top-right, bottom-left, bottom-right), 8 pixels in from
     * each panel's left edge and 2 below its top.
     */
    private static final int[][] LABEL_POSITIONS = {{16, 20}, {92, 20}, {16, 56}, {92, 56}};
    private AngleSlider angleSlider;

    public VectorBearingScreen(VectorBearingMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        // 11 pixels above the player grid, which the menu places at y 158.
        this.inventoryLabelY = 147;
    }

    @Override
    protected void init() {
        super.init();
        // Built in init so it follows the current leftPos and topPos whenever the screen is
        // re-initialised, starting at the synced angle.
        angleSlider = new AngleSlider(leftPos + 16, topPos + 124, 144, 18, menu.getMaxAngle());
        addRenderableWidget(angleSlider);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Skipped while dragging so an incoming synced value cannot jump the handle under the
        // cursor.
        if (angleSlider != null && !angleSlider.isDragging()) {
            angleSlider.setAngle(menu.getMaxAngle());
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Left-button drags go straight to the focused slider before the container's own drag
        // handling.
        if (angleSlider != null && angleSlider.isFocused() && button == 0) {
            if (angleSlider.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        guiGraphics.blit(BACKGROUND, x, y, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight);

        guiGraphics.fill(x + 8, y + 18, x + 84, y + 50, panelColor(0));
        guiGraphics.fill(x + 92, y + 18, x + 168, y + 50, panelColor(1));
        guiGraphics.fill(x + 8, y + 54, x + 84, y + 86, panelColor(2));
        guiGraphics.fill(x + 92, y + 54, x + 168, y + 86, panelColor(3));
        guiGraphics.fill(x + 8, y + 92, x + 168, y + 118, afterburnerPanelColor());

        for (int direction = 0; direction < 4; direction++) {
            // For example direction 3 gives column 1, row 1, so frames at 103,64 and 125,64
            // surround the menu slots at 104,65 and 126,65.
            int column = direction % 2;
            int row = direction / 2;
            int slotX = column == 0 ? 35 : 103;
            int slotY = row == 0 ? 28 : 64;
            drawSlot(guiGraphics, x + slotX, y + slotY);
            drawSlot(guiGraphics, x + slotX + 22, y + slotY);
        }

        drawSlot(guiGraphics, x + VectorBearingMenu.AFTERBURNER_SLOT_X - 1, y + VectorBearingMenu.AFTERBURNER_SLOT_Y - 1);
        drawSlot(guiGraphics, x + VectorBearingMenu.AFTERBURNER_SLOT_X + VectorBearingMenu.AFTERBURNER_SLOT_GAP - 1,
                y + VectorBearingMenu.AFTERBURNER_SLOT_Y - 1);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0xE6ECEF, false);
        for (int direction = 0; direction < LABEL_POSITIONS.length; direction++) {
            int[] position = LABEL_POSITIONS[direction];
            guiGraphics.drawString(font, Component.translatable(
                            getDirectionKey(menu.getControlDirection(direction)), menu.getReceivedStrength(direction)),
                    position[0], position[1], 0xD8E1E4, false);
        }
        guiGraphics.drawString(font, Component.translatable("menu.aeroengineering.vector_bearing.afterburner",
            menu.getAfterburnerReceivedStrength()), 16, 101, 0xD8E1E4, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xE6ECEF, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    private int panelColor(int direction) {
        // Lets the player see at a glance which directions are receiving a signal.
        return menu.getReceivedStrength(direction) > 0 ? 0xFF4D3A21 : 0xFF242B30;
    }

    private int afterburnerPanelColor() {
        return menu.getAfterburnerReceivedStrength() > 0 ? 0xFF4D3A21 : 0xFF242B30;
    }

    private static void drawSlot(GuiGraphics guiGraphics, int x, int y) {
        // Three nested fills: a 20-pixel outer edge, a 1-pixel inset border and a 16-pixel inner
        // well behind the item.
        guiGraphics.fill(x, y, x + 20, y + 20, 0xFF0F1306);
        guiGraphics.fill(x + 1, y + 1, x + 19, y + 19, 0xFF69747A);
        guiGraphics.fill(x + 2, y + 2, x + 18, y + 18, 0xFF1B2125);
    }

    private String getDirectionKey(Direction direction) {
        // Builds the key from the direction's lowercase name, so EAST becomes the key ending in
        // ".east".
        return "menu.aeroengineering.vector_bearing." + direction.getName();
    }

    private final class AngleSlider extends AbstractSliderButton {
        private int angle;
        private boolean dragging;

        private AngleSlider(int x, int y, int width, int height, int initialAngle) {
            super(x, y, width, height, Component.empty(), toSliderValue(initialAngle));
            // The angle field starts at 0, so for an initial angle of 0 setAngle returns early;
            // the explicit updateMessage below still sets the label.
            setAngle(initialAngle);
            updateMessage();
        }

        private static double toSliderValue(int angle) {
            // For example 45 gives 0.5; out-of-range input is clamped first, so 120 gives 1.0.
            return Mth.clamp(angle, 0, 90) / 90.0;
        }

        private void setAngle(int newAngle) {
            int clamped = Mth.clamp(newAngle, 0, 90);
            if (angle == clamped) {
                return;
            }
            angle = clamped;
            // Writes value directly rather than calling applyValue, so syncing from the menu never
            // sends a button click back.
            value = toSliderValue(clamped);
            updateMessage();
        }

        private boolean isDragging() {
            return dragging;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            boolean handled = super.mouseClicked(mouseX, mouseY, button);
            if (handled && button == 0) {
                // Only a handled left click starts a drag; containerTick reads this flag to hold
                // off resyncing.
                dragging = true;
            }
            return handled;
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            if (button == 0) {
                dragging = false;
            }
            return super.mouseReleased(mouseX, mouseY, button);
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("menu.aeroengineering.vector_bearing.max_angle", angle));
        }

        @Override
        protected void applyValue() {
            // For example a value of 0.333 gives 29.97, which rounds to 30.
            int newAngle = (int) Math.round(value * 90.0);
            // Skips sending when rounding yields the same angle, so small movements send no
            // packets.
            if (newAngle == angle) {
                return;
            }
            angle = newAngle;
            updateMessage();
            if (minecraft != null && minecraft.gameMode != null) {
                // Sends the angle as the button id; the server's menu then accepts it through
                // clickMenuButton if it lies in 0-90.
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, angle);
            }
        }
    }
}
