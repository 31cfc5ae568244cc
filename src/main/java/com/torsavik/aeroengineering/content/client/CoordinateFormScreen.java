/*
 * A container screen for editing a coordinate form, with three text boxes for X, Y and Z and a
 * heading slider, all prefilled from the menu's initial data. Save parses and range-checks the
 * boxes, then sends an UpdateCoordinateFormPacket to the server with the menu's hand and the
 * slider heading, and closes the screen. Any invalid input instead sets an error line that
 * renderLabels draws while the screen stays open. Cancel only closes the screen and sends nothing.
 */
package com.torsavik.aeroengineering.content.client;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.content.item.CoordinateFormItem;
import com.torsavik.aeroengineering.content.menu.CoordinateFormMenu;
import com.torsavik.aeroengineering.content.network.UpdateCoordinateFormPacket;

import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class CoordinateFormScreen extends AbstractContainerScreen<CoordinateFormMenu> {
    private static final int PANEL_WIDTH = 248;
    private static final int PANEL_HEIGHT = 174;
    private static final ResourceLocation BACKGROUND = AeroEngineering.modloc("textures/gui/coordinate_form.png");
    /**
     * Accepts partial numbers while the user types: empty text, a lone minus, or digits with an
     * optional dot and fraction, such as -12. or 3.25. Leading dots, exponents and plus signs are
     * rejected. The empty and minus-only forms pass this filter but fail Double.parseDouble in
     * save.
     */
    private static final Predicate<String> DECIMAL_FILTER = value -> value.isEmpty()
            || value.equals("-")
            || value.matches("-?\\d+(\\.\\d*)?");

    /**
     * This may be null, in which case init falls back to empty boxes and heading 0.
     */
    private final CoordinateFormItem.CoordinateData initialData;
    private EditBox xBox;
    private EditBox yBox;
    private EditBox zBox;
    private HeadingSlider headingSlider;
    /**
     * While this is empty no error line is drawn; save sets it on invalid input.
     */
    private Component error = Component.empty();

    public CoordinateFormScreen(CoordinateFormMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.initialData = menu.getInitialData();
        this.imageWidth = PANEL_WIDTH;
        this.imageHeight = PANEL_HEIGHT;
        this.inventoryLabelY = 10000;
    }

    @Override
    protected void init() {
        super.init();

        // The boxes are 26 px apart, and the labels in renderLabels sit 6 px below each box's top.
        xBox = coordinateBox(leftPos + 72, topPos + 38, initialData == null ? "" : Double.toString(initialData.position().x));
        yBox = coordinateBox(leftPos + 72, topPos + 64, initialData == null ? "" : Double.toString(initialData.position().y));
        zBox = coordinateBox(leftPos + 72, topPos + 90, initialData == null ? "" : Double.toString(initialData.position().z));

        headingSlider = addRenderableWidget(new HeadingSlider(leftPos + 72, topPos + 112, 152, 20, initialData == null ? 0 : initialData.headingDegrees()));

        // The two 72-px buttons and the 8-px gap between them span the same 152 px as the boxes
        // and the slider.
        addRenderableWidget(Button.builder(Component.translatable("screen.aeroengineering.coordinate_form.save"), button -> save())
                .bounds(leftPos + 72, topPos + 144, 72, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(leftPos + 152, topPos + 144, 72, 20)
                .build());
    }

    private EditBox coordinateBox(int x, int y, String value) {
        EditBox box = new EditBox(font, x, y, 152, 20, Component.empty());
        box.setFilter(DECIMAL_FILTER);
        // The filter and length cap are set before setValue, so the prefilled text is checked the
        // same way as typed text.
        box.setMaxLength(24);
        box.setValue(value);
        addRenderableWidget(box);
        return box;
    }

    private void save() {
        try {
            double x = Double.parseDouble(xBox.getValue());
            double y = Double.parseDouble(yBox.getValue());
            double z = Double.parseDouble(zBox.getValue());
            // Non-finite values and out-of-range coordinates go through the same catch as
            // unparsable text. For example, Y = 5000 exceeds 4096 and shows the invalid message.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                    || Math.abs(x) > 30_000_000.0D || Math.abs(z) > 30_000_000.0D || Math.abs(y) > 4096.0D) {
                throw new NumberFormatException();
            }
            // The screen closes only after a send, so a rejected save never closes it.
            PacketDistributor.sendToServer(new UpdateCoordinateFormPacket(menu.getHand(), x, y, z, headingSlider.getHeadingDegrees()));
            onClose();
        } catch (NumberFormatException ignored) {
            error = Component.translatable("screen.aeroengineering.coordinate_form.invalid");
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The texture size passed equals imageWidth by imageHeight (248x174), so the whole image
        // maps 1:1 onto the panel.
        graphics.blit(BACKGROUND, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, imageWidth, imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // These positions are panel-relative, because the container screen offsets label drawing
        // by leftPos and topPos.
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x3F2F1F, false);
        graphics.drawString(font, Component.translatable("screen.aeroengineering.coordinate_form.x"), 20, 44, 0x3F2F1F, false);
        graphics.drawString(font, Component.translatable("screen.aeroengineering.coordinate_form.y"), 20, 70, 0x3F2F1F, false);
        graphics.drawString(font, Component.translatable("screen.aeroengineering.coordinate_form.z"), 20, 96, 0x3F2F1F, false);
        graphics.drawString(font, Component.translatable("screen.aeroengineering.coordinate_form.target_heading"), 16, 118, 0x3F2F1F, false);
        if (!error.getString().isEmpty()) {
            // The error line sits at y 27, above the X box's label at 44.
            graphics.drawString(font, error, 16, 27, 0xA02020, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip pass runs after super.render so that tooltips are drawn over the widgets.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A left-button drag goes to the heading slider first when it is focused. Any other drag
        // falls back to the container screen's own handling.
        if (headingSlider != null && headingSlider.isFocused() && button == 0
                && headingSlider.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Maps the slider's 0..1 value onto whole headings from 0 to 359 and shows the text returned
     * by CoordinateFormItem.getHeadingDisplay.
     */
    private static final class HeadingSlider extends AbstractSliderButton {
        private int headingDegrees;

        private HeadingSlider(int x, int y, int width, int height, int headingDegrees) {
            // The starting position is the normalized heading divided by 359, the inverse of
            // applyValue. For example, 90 gives about 0.2507, which rounds back to 90.
            super(x, y, width, height, Component.empty(), CoordinateFormItem.normalizeHeading(headingDegrees) / 359.0D);
            this.headingDegrees = CoordinateFormItem.normalizeHeading(headingDegrees);
            updateMessage();
        }

        private int getHeadingDegrees() {
            return headingDegrees;
        }

        @Override
        protected void updateMessage() {
            setMessage(CoordinateFormItem.getHeadingDisplay(headingDegrees));
        }

        @Override
        protected void applyValue() {
            // Rounding picks the nearest whole degree, and the clamp keeps the result within
            // 0..359. For example, value 0.5 gives 179.5, which rounds to 180.
            int newHeading = Mth.clamp((int) Math.round(value * 359.0D), 0, 359);
            // The label is refreshed only when the degree actually changes.
            if (newHeading == headingDegrees) {
                return;
            }
            headingDegrees = newHeading;
            updateMessage();
        }
    }
}
