// Stand-in for Minecraft's Checkbox: toggled when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {
    private static final int BOX_SIZE = 17;
    private boolean selected;

    Checkbox(int x, int y, Component message, Font font, boolean selected) {
        super(x, y, BOX_SIZE + 4 + font.width(message), BOX_SIZE, message);
        this.selected = selected;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    @Override
    public void onPress() {
        selected = !selected;
    }

    public boolean selected() {
        return selected;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A flat fill, green when selected, stands in for vanilla's checkbox sprites, and the
        // label sits 4 pixels right of the box as in vanilla.
        graphics.fill(getX(), getY(), getX() + BOX_SIZE, getY() + BOX_SIZE, selected ? 0xFF80FF80 : 0xFF404040);
        graphics.drawString(Minecraft.getInstance().font, getMessage(), getX() + BOX_SIZE + 4, getY() + (BOX_SIZE - 8) / 2, 0xE0E0E0, true);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private boolean selected;

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, message, font, selected);
        }
    }
}
