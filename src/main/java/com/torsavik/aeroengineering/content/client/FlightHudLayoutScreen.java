/*
 * Provides an editor screen for where the flight HUD elements sit on a helmet and how big they
 * are. The helmet's layout tag is copied when the screen opens, and the helmet's stored layout
 * changes only through Save. Each frame, render writes the selected element's control values into
 * the copy, draws every element's mock-up at its offset and scale, and records a hit box for each
 * one. Clicks test against those hit boxes to select or drag an element. rebuildControls swaps in
 * the edit panel whenever the selection changes.
 */
package com.torsavik.aeroengineering.content.client;

import com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class FlightHudLayoutScreen extends Screen {
    /**
     * Each element's own scale is held to 0.30–3.0 and its pixel offset on each axis to ±300.
     * Sliders, drags and stored values all pass through these same limits.
     */
    private static final float MIN_ELEMENT_SCALE = 0.30F;
    private static final float MAX_ELEMENT_SCALE = 3.0F;
    private static final int MAX_ELEMENT_OFFSET = 300;

    /**
     * Applied to every element on top of its own scale, so an element at scale 1.0 draws at about
     * two thirds of its design size.
     */
    private static final float HUD_BASE_SCALE = 0.6666667F;
    private static final int GREEN = 0xFF64FF8A;
    private static final int DIM_GREEN = 0xCC64FF8A;
    private static final int FAINT_GREEN = 0x6664FF8A;
    private static final int SELECTED_TINT = 0x40FFFF00;
    private static final int SELECTED_BORDER = 0xFFFFFF00;

    /**
     * Only written through saveFlightHudLayout when Save is pressed. Done closes without writing.
     */
    private final ItemStack helmet;
    /**
     * Holds one compound per element id with keys OffsetX, OffsetY, Scale and Visible. A missing
     * id means that element uses the defaults.
     */
    private final CompoundTag layout;

    /**
     * Index into ELEMENTS, or -1 when nothing is selected and only Save and Done are shown.
     */
    private int selectedElement = -1;
    private boolean dragging;
    private int dragStartX;
    private int dragStartY;
    /**
     * The element's offset when the drag began. Drag positions are worked out from this plus the
     * mouse movement, not by adding per-event deltas.
     */
    private int dragElementStartX;
    private int dragElementStartY;
    /**
     * Element picked by the last click that hit something, used to cycle through overlapping
     * elements.
     */
    private int lastClickHitIndex = -1;

    private OffsetSlider xOffsetSlider;
    private OffsetSlider yOffsetSlider;
    private ScaleSlider scaleSlider;
    private Checkbox visibleBox;

    private record ElementDef(String id, String labelKey) {}

    /**
     * One {left, top, right, bottom} box in screen pixels per ELEMENTS entry. These are filled
     * during render, so clicks use the boxes from the latest frame. Until the first frame they are
     * all zero and match nothing.
     */
    private final int[][] hitBoxes = new int[ELEMENTS.length][4];

    /**
     * The array order sets the draw order and the indices stored in selectedElement and hitBoxes.
     * Later entries are drawn over earlier ones and are picked first on a click.
     */
    private static final ElementDef[] ELEMENTS = {
        new ElementDef("attitude", "screen.aeroengineering.flight_hud_layout.attitude"),
        new ElementDef("heading", "screen.aeroengineering.flight_hud_layout.heading"),
        new ElementDef("altitude", "screen.aeroengineering.flight_hud_layout.altitude"),
        new ElementDef("speed", "screen.aeroengineering.flight_hud_layout.speed"),
        new ElementDef("navigation", "screen.aeroengineering.flight_hud_layout.navigation"),
    };

    public FlightHudLayoutScreen(ItemStack helmet) {
        super(Component.translatable("screen.aeroengineering.flight_hud_layout"));
        this.helmet = helmet;
        // Works on a copy, so edits made here leave the helmet's own tag alone until save() stores
        // it.
        this.layout = EngineMonitorHelmetItem.getFlightHudLayout(helmet).copy();
    }

    @Override
    protected void init() {
        rebuildControls();
    }

    /**
     * Removes every widget and adds them again for the current selection. With an element
     * selected, it adds a visibility box, X and Y offset sliders, a scale slider, Reset and Reset
     * All on a panel 260 px from the right edge. Save and Done are added in both cases.
     */
    private void rebuildControls() {
        clearWidgets();
        if (selectedElement >= 0 && selectedElement < ELEMENTS.length) {
            CompoundTag el = getOrCreateElement(ELEMENTS[selectedElement].id);
            int panelX = width - 260;
            int panelY = 8;
            int sliderWidth = 120;
            int gap = 8;

            visibleBox = Checkbox.builder(
                Component.translatable("screen.aeroengineering.flight_hud_layout.visible"),
                font
            )
            .pos(panelX, panelY)
            .selected(!el.contains("Visible") || el.getBoolean("Visible"))
            .build();
            addRenderableWidget(visibleBox);

            xOffsetSlider = new OffsetSlider(
                panelX, panelY + 20, sliderWidth, 14,
                el.contains("OffsetX") ? el.getInt("OffsetX") : 0,
                "X"
            );
            addRenderableWidget(xOffsetSlider);

            yOffsetSlider = new OffsetSlider(
                panelX + sliderWidth + gap, panelY + 20, sliderWidth, 14,
                el.contains("OffsetY") ? el.getInt("OffsetY") : 0,
                "Y"
            );
            addRenderableWidget(yOffsetSlider);

            // Stored scales outside the allowed range are clamped before they reach the slider.
            float s = el.contains("Scale") ? Mth.clamp(el.getFloat("Scale"), MIN_ELEMENT_SCALE, MAX_ELEMENT_SCALE) : 1.0F;
            scaleSlider = new ScaleSlider(panelX, panelY + 38, sliderWidth, 14, s);
            addRenderableWidget(scaleSlider);

            addRenderableWidget(
                Button.builder(Component.translatable("screen.aeroengineering.flight_hud_layout.reset"), button -> resetSelected())
                    .bounds(panelX + sliderWidth + gap, panelY + 36, 50, 16)
                    .build()
            );

            addRenderableWidget(
                Button.builder(Component.translatable("screen.aeroengineering.flight_hud_layout.reset_all"), button -> resetAll())
                    .bounds(panelX + sliderWidth + gap + 56, panelY + 36, 60, 16)
                    .build()
            );

            addRenderableWidget(
                Button.builder(Component.translatable("screen.aeroengineering.flight_hud_layout.save"), button -> save())
                    .bounds(width / 2 - 80, height - 28, 70, 20)
                    .build()
            );

            addRenderableWidget(
                Button.builder(Component.translatable("gui.done"), button -> onClose())
                    .bounds(width / 2 + 10, height - 28, 70, 20)
                    .build()
            );
        } else {
            addRenderableWidget(
                Button.builder(Component.translatable("screen.aeroengineering.flight_hud_layout.save"), button -> save())
                    .bounds(width / 2 - 80, height - 28, 70, 20)
                    .build()
            );
            addRenderableWidget(
                Button.builder(Component.translatable("gui.done"), button -> onClose())
                    .bounds(width / 2 + 10, height - 28, 70, 20)
                    .build()
            );
        }
    }

    /**
     * Returns the stored tag for the id, or a new tag with the defaults (offset 0,0, scale 1.0,
     * visible). The new tag is not put into the layout.
     */
    private CompoundTag getOrCreateElement(String id) {
        if (layout.contains(id)) {
            return layout.getCompound(id);
        }
        CompoundTag el = new CompoundTag();
        el.putInt("OffsetX", 0);
        el.putInt("OffsetY", 0);
        el.putFloat("Scale", 1.0F);
        el.putBoolean("Visible", true);
        return el;
    }

    private int getOffX(CompoundTag el) { return el.contains("OffsetX") ? el.getInt("OffsetX") : 0; }
    private int getOffY(CompoundTag el) { return el.contains("OffsetY") ? el.getInt("OffsetY") : 0; }
    private float getScale(CompoundTag el) { return el.contains("Scale") ? Mth.clamp(el.getFloat("Scale"), MIN_ELEMENT_SCALE, MAX_ELEMENT_SCALE) : 1.0F; }

    /**
     * Replaces the selected element's tag with the current control values, using the defaults for
     * any control that is null. Because render calls this every frame, the controls are what
     * decide the stored values while an element is selected.
     */
    private void saveCurrentElement() {
        if (selectedElement < 0 || selectedElement >= ELEMENTS.length) {
            return;
        }
        ElementDef def = ELEMENTS[selectedElement];
        CompoundTag el = new CompoundTag();
        el.putInt("OffsetX", xOffsetSlider == null ? 0 : xOffsetSlider.getOffset());
        el.putInt("OffsetY", yOffsetSlider == null ? 0 : yOffsetSlider.getOffset());
        el.putFloat("Scale", scaleSlider == null ? 1.0F : scaleSlider.getScale());
        el.putBoolean("Visible", visibleBox == null || visibleBox.selected());
        layout.put(def.id, el);
    }

    /**
     * Stores the control values first so the last slider change is in the layout that is saved.
     */
    private void save() {
        saveCurrentElement();
        EngineMonitorHelmetItem.saveFlightHudLayout(helmet, layout);
        onClose();
    }

    /**
     * Removing the key and rebuilding makes the controls read the defaults from
     * getOrCreateElement. The next frame's saveCurrentElement then writes those defaults back for
     * this element.
     */
    private void resetSelected() {
        if (selectedElement < 0 || selectedElement >= ELEMENTS.length) {
            return;
        }
        layout.remove(ELEMENTS[selectedElement].id);
        rebuildControls();
    }

    /**
     * Clears the selection as well, so no control values are written back over the removed
     * entries.
     */
    private void resetAll() {
        for (ElementDef def : ELEMENTS) {
            layout.remove(def.id);
        }
        selectedElement = -1;
        rebuildControls();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Keeps the layout in step with the sliders so the preview follows them as they move.
        saveCurrentElement(); // the selected element's controls show in the preview as they change
        int sw = width;
        int sh = height;
        float globalScale = HUD_BASE_SCALE;

        // Dark translucent backdrop with a faint grid every 50 px and a small crosshair at the
        // centre, since renderBackground draws nothing.
        graphics.fill(0, 0, sw, sh, 0xCC080810);
        for (int gx = 0; gx < sw; gx += 50) {
            graphics.fill(gx, 0, gx + 1, sh, 0x18FFFFFF);
        }
        for (int gy = 0; gy < sh; gy += 50) {
            graphics.fill(0, gy, sw, gy + 1, 0x18FFFFFF);
        }

        int cx = sw / 2;
        int cy = sh / 2;
        graphics.fill(cx - 10, cy, cx + 10, cy + 1, 0x22FFFFFF);
        graphics.fill(cx, cy - 10, cx + 1, cy + 11, 0x22FFFFFF);

        // Each element gets its own push/pop so its translate and scale do not carry over to the
        // next element or to the selection overlay.
        for (int i = 0; i < ELEMENTS.length; i++) {
            CompoundTag el = getOrCreateElement(ELEMENTS[i].id);
            // A hidden element is not drawn but keeps its hit box, so it can be selected and shown again
            boolean visible = !el.contains("Visible") || el.getBoolean("Visible");
            int offX = getOffX(el);
            int offY = getOffY(el);
            float elScale = getScale(el);
            graphics.pose().pushPose();

            switch (ELEMENTS[i].id) {
                case "attitude":
                    if (visible) renderAttitudePreview(graphics, font, sw, sh, globalScale, elScale, offX, offY);
                    computeAttitudeHitBox(sw, sh, globalScale, elScale, offX, offY, i);
                    break;
                case "heading":
                    if (visible) renderHeadingPreview(graphics, font, sw, sh, globalScale, elScale, offX, offY);
                    computeHeadingHitBox(sw, sh, globalScale, elScale, offX, offY, i);
                    break;
                case "altitude":
                    if (visible) renderAltitudePreview(graphics, font, sw, sh, globalScale, elScale, offX, offY);
                    // The altitude tape sits 132 design units left of centre and the speed tape
                    // the same distance right. The sign of baseX tells computeTapeHitBox which
                    // side the tape's readout box extends to.
                    computeTapeHitBox(sw, sh, globalScale, elScale, offX, offY, -132, i);
                    break;
                case "speed":
                    if (visible) renderSpeedPreview(graphics, font, sw, sh, globalScale, elScale, offX, offY);
                    computeTapeHitBox(sw, sh, globalScale, elScale, offX, offY, 132, i);
                    break;
                case "navigation":
                    if (visible) renderNavPreview(graphics, font, sw, sh, globalScale, elScale, offX, offY);
                    computeNavHitBox(sw, sh, globalScale, elScale, offX, offY, i);
                    break;
            }

            graphics.pose().popPose();
            // The overlay is drawn after popPose, so it uses plain screen coordinates that match
            // the hit box. A box with no width or height gets no overlay.
            if (i == selectedElement) {
                int[] hb = hitBoxes[i];
                if (hb[2] > hb[0] && hb[3] > hb[1]) {
                    graphics.fill(hb[0], hb[1], hb[2], hb[3], SELECTED_TINT);
                    graphics.fill(hb[0], hb[1], hb[2], hb[1] + 2, SELECTED_BORDER);
                    graphics.fill(hb[0], hb[3] - 2, hb[2], hb[3], SELECTED_BORDER);
                    graphics.fill(hb[0], hb[1], hb[0] + 2, hb[3], SELECTED_BORDER);
                    graphics.fill(hb[2] - 2, hb[1], hb[2], hb[3], SELECTED_BORDER);

                    String name = Component.translatable(ELEMENTS[i].labelKey).getString();
                    int lw = font.width(name) + 6;
                    // The name tab sits in the 14 px directly above the box's top edge.
                    graphics.fill(hb[0], hb[1] - 14, hb[0] + lw, hb[1], SELECTED_BORDER);
                    graphics.drawString(font, name, hb[0] + 3, hb[1] - 12, 0xFF000000, false);
                }
            }
        }

        if (selectedElement < 0) {
            String hint = Component.translatable("screen.aeroengineering.flight_hud_layout.select_hint").getString();
            graphics.drawCenteredString(font, hint, sw / 2, 8, 0x88FFFFFF);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Gives the attitude box ±110 by ±92 design units around the offset centre. For example, a
     * 480×270 screen, no offset and scale 1.0 give s≈0.667, hw=73 and hh=61, which makes the box
     * {167,74,313,196}.
     */
    private void computeAttitudeHitBox(int sw, int sh, float gs, float es, int ox, int oy, int idx) {
        int cx = sw / 2 + ox;
        int cy = sh / 2 + oy;
        float s = gs * es;
        int hw = (int)(110 * s);
        int hh = (int)(92 * s);
        hitBoxes[idx] = new int[]{cx - hw, cy - hh, cx + hw, cy + hh};
    }

    /**
     * The heading band is centred 135 design units above the element's centre, 180 units wide and
     * 40 tall. With s≈0.667 and cy=135 this gives ty=45.
     */
    private void computeHeadingHitBox(int sw, int sh, float gs, float es, int ox, int oy, int idx) {
        int cx = sw / 2 + ox;
        int cy = sh / 2 + oy;
        float s = gs * es;
        int ty = cy + (int)(-135 * s);
        hitBoxes[idx] = new int[]{cx - (int)(90 * s), ty - (int)(20 * s), cx + (int)(90 * s), ty + (int)(20 * s)};
    }

    /**
     * The box is 150 design units tall and reaches 60 units outward past the tape line, plus a
     * fixed 10 px inward. For altitude on a 480×270 screen at scale 1.0, tx=152, tw=40 and hh=50,
     * which gives {112,85,162,185}.
     */
    private void computeTapeHitBox(int sw, int sh, float gs, float es, int ox, int oy, int baseX, int idx) {
        int cx = sw / 2 + ox;
        int cy = sh / 2 + oy;
        float s = gs * es;
        int tx = cx + (int)(baseX * s);
        int hh = (int)(75 * s);
        int tw = (int)(60 * s);
        if (baseX < 0) {
            hitBoxes[idx] = new int[]{tx - tw, cy - hh, tx + 10, cy + hh};
        } else {
            hitBoxes[idx] = new int[]{tx - 10, cy - hh, tx + tw, cy + hh};
        }
    }

    private void computeNavHitBox(int sw, int sh, float gs, float es, int ox, int oy, int idx) {
        float s = gs * es;
        int r = (int)(48 * s);
        // Anchors the compass near the bottom-right corner, and Math.max stops it from moving past
        // the top-left when the screen is small. On 480×270 at scale 1.0, r=32,
        // ncx=max(38,438)=438 and ncy=max(48,198)=198, which gives {406,156,470,260}. The extra 30
        // px at the bottom covers the label under the ring.
        int ncx = Math.max(r + 6, sw - (r + 10)) + ox;
        int ncy = Math.max(r + 16, sh - (r + 40)) + oy;
        hitBoxes[idx] = new int[]{ncx - r - 10, ncy - r - 10, ncx + r + 10, ncy + r + 30};
    }

    /**
     * Drawing happens in design units after translating to the offset centre and scaling by the
     * combined scale.
     */
    private void renderAttitudePreview(GuiGraphics g, Font f, int sw, int sh, float gs, float es, int ox, int oy) {
        float s = gs * es;
        int cx = sw / 2 + ox;
        int cy = sh / 2 + oy;
        g.pose().translate(cx, cy, 0.0F);
        g.pose().scale(s, s, 1.0F);
        drawHLine(g, -110, 110, 0, GREEN);
        for (int deg = -60; deg <= 60; deg += 10) {
            if (deg == 0) continue;
            // Every 10° of pitch is 30 units. Positive pitch goes up, so +10° is drawn at y=-30.
            // Rungs at multiples of 20° are 30 units long and the others 18, and each rung leaves
            // a 12-unit gap in the middle.
            int y = -deg * 3;
            int len = deg % 20 == 0 ? 30 : 18;
            drawDashedH(g, -len, -6, y, DIM_GREEN);
            drawDashedH(g, 6, len, y, DIM_GREEN);
        }
        drawHLine(g, -76, -20, 0, GREEN);
        drawHLine(g, 20, 76, 0, GREEN);
        drawVLine(g, -20, 0, 7, GREEN);
        drawVLine(g, 20, 0, 7, GREEN);
        drawVLine(g, 0, -8, 8, GREEN);
        drawHLine(g, -44, 44, -92, GREEN);
        drawVLine(g, 0, -92, -82, GREEN);
    }

    private void renderHeadingPreview(GuiGraphics g, Font f, int sw, int sh, float gs, float es, int ox, int oy) {
        float s = gs * es;
        int cx = sw / 2 + ox;
        int cy = sh / 2 + oy;
        g.pose().translate(cx, cy, 0.0F);
        g.pose().scale(s, s, 1.0F);
        int tapeY = -135;
        drawHLine(g, -90, 90, tapeY, DIM_GREEN);
        // Ticks every 15 units. Those on multiples of 30 are 10 long and the others 6, and the
        // ticks at -90, 0 and 90 are drawn brighter.
        for (int x = -90; x <= 90; x += 15) {
            int tickLen = x % 30 == 0 ? 10 : 6;
            drawVLine(g, x, tapeY - tickLen, tapeY, x % 90 == 0 ? GREEN : DIM_GREEN);
        }
        // Heading readout box above the tape, joined to it by the short centre line.
        g.fill(-22, -158, 22, -141, 0x99001008);
        drawHLine(g, -22, 22, -158, GREEN);
        drawHLine(g, -22, 22, -141, GREEN);
        drawVLine(g, -22, -158, -141, GREEN);
        drawVLine(g, 22, -158, -141, GREEN);
        drawVLine(g, 0, -141, -135, GREEN);
    }

    private void renderAltitudePreview(GuiGraphics g, Font f, int sw, int sh, float gs, float es, int ox, int oy) {
        float s = gs * es;
        int cx = sw / 2 + ox;
        int cy = sh / 2 + oy;
        g.pose().translate(cx, cy, 0.0F);
        g.pose().scale(s, s, 1.0F);
        int x = -132;
        drawVLine(g, x, -70, 70, DIM_GREEN);
        drawHLine(g, x - 4, x + 4, -70, DIM_GREEN);
        drawHLine(g, x - 4, x + 4, 70, DIM_GREEN);
        // Seven ticks at y = -60, -40 … 60, pointing inward from the tape line.
        for (int y = -60; y <= 60; y += 20) {
            drawHLine(g, x - 18, x, y, DIM_GREEN);
        }
        // Readout box on the outer side of the tape, centred on the horizontal midline.
        g.fill(x - 58, -8, x - 8, 9, 0x99001008);
        drawHLine(g, x - 58, x - 8, -8, GREEN);
        drawHLine(g, x - 58, x - 8, 9, GREEN);
        drawVLine(g, x - 58, -8, 9, GREEN);
        drawVLine(g, x - 8, -8, 9, GREEN);
        drawCentered(g, f, "ALT", x - 33, -84, GREEN);
    }

    private void renderSpeedPreview(GuiGraphics g, Font f, int sw, int sh, float gs, float es, int ox, int oy) {
        float s = gs * es;
        int cx = sw / 2 + ox;
        int cy = sh / 2 + oy;
        g.pose().translate(cx, cy, 0.0F);
        g.pose().scale(s, s, 1.0F);
        int x = 132;
        drawVLine(g, x, -70, 70, DIM_GREEN);
        drawHLine(g, x - 4, x + 4, -70, DIM_GREEN);
        drawHLine(g, x - 4, x + 4, 70, DIM_GREEN);
        for (int y = -60; y <= 60; y += 20) {
            drawHLine(g, x, x + 18, y, DIM_GREEN);
        }
        g.fill(x + 8, -8, x + 58, 9, 0x99001008);
        drawHLine(g, x + 8, x + 58, -8, GREEN);
        drawHLine(g, x + 8, x + 58, 9, GREEN);
        drawVLine(g, x + 8, -8, 9, GREEN);
        drawVLine(g, x + 58, -8, 9, GREEN);
        drawCentered(g, f, "SPD", x + 33, -84, GREEN);
    }

    /**
     * Uses the same bottom-right anchoring as computeNavHitBox, but with a 43-unit ring radius and
     * rounding to the nearest pixel.
     */
    private void renderNavPreview(GuiGraphics g, Font f, int sw, int sh, float gs, float es, int ox, int oy) {
        float s = gs * es;
        int r = 43;
        int ncx = Math.max(Math.round((r + 6) * s), sw - Math.round((r + 10) * s)) + ox;
        int ncy = Math.max(Math.round((r + 16) * s), sh - Math.round((r + 40) * s)) + oy;
        g.pose().translate(ncx, ncy, 0.0F);
        g.pose().scale(s, s, 1.0F);
        drawCircle(g, 0, 0, r, GREEN);
        // Twelve ticks every 30° around the ring, measured clockwise from the top. The ticks at
        // the four cardinal points are 6 units long and brighter; the others are 3 units long.
        for (int deg = 0; deg < 360; deg += 30) {
            double rad = Math.toRadians(deg);
            int outerX = (int)(Math.sin(rad) * r);
            int outerY = -(int)(Math.cos(rad) * r);
            int len = deg % 90 == 0 ? 6 : 3;
            int innerX = (int)(Math.sin(rad) * (r - len));
            int innerY = -(int)(Math.cos(rad) * (r - len));
            drawLine(g, innerX, innerY, outerX, outerY, deg % 90 == 0 ? GREEN : DIM_GREEN);
        }
        // Four lines that form an arrowhead aircraft marker pointing up at the centre of the ring.
        drawLine(g, 0, -6, -4, 5, GREEN);
        drawLine(g, 0, -6, 4, 5, GREEN);
        drawLine(g, -4, 5, 0, 2, GREEN);
        drawLine(g, 4, 5, 0, 2, GREEN);
        drawCentered(g, f, "POS ---", 0, r + 7, DIM_GREEN);
    }

    /**
     * Two pixels thick, and the end column is included. The endpoints may be given in either
     * order.
     */
    private void drawHLine(GuiGraphics g, int x1, int x2, int y, int c) {
        g.fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 2, c);
    }

    private void drawVLine(GuiGraphics g, int x, int y1, int y2, int c) {
        g.fill(x, Math.min(y1, y2), x + 2, Math.max(y1, y2) + 1, c);
    }

    /**
     * Stepwise line between integer points, stamping a 2×2 block at each step. It stops once it
     * reaches the end point exactly, and the end point itself is drawn.
     */
    private void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2, int c) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;
        while (true) {
            g.fill(x1, y1, x1 + 2, y1 + 2, c);
            if (x1 == x2 && y1 == y2) return;
            int e2 = err * 2;
            if (e2 > -dy) { err -= dy; x1 += sx; }
            if (e2 < dx) { err += dx; y1 += sy; }
        }
    }

    /**
     * Draws 3 px dashes every 6 px, with the last dash cut off at the end column. For -30 to -6,
     * dashes start at -30, -24, -18, -12 and -6, and the last one is a single pixel wide.
     */
    private void drawDashedH(GuiGraphics g, int x1, int x2, int y, int c) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x += 6) {
            g.fill(x, y, Math.min(x + 3, Math.max(x1, x2) + 1), y + 2, c);
        }
    }

    /**
     * Joins points around the circle with straight segments, starting at angle 0 on the right. It
     * uses at least 24 segments, or two per unit of radius, so r=43 gives 86 segments.
     */
    private void drawCircle(GuiGraphics g, int cx, int cy, int r, int c) {
        int seg = Math.max(24, r * 2);
        int px = cx + r;
        int py = cy;
        for (int i = 1; i <= seg; i++) {
            double a = Math.PI * 2.0 * i / seg;
            int nx = cx + (int)(Math.cos(a) * r);
            int ny = cy + (int)(Math.sin(a) * r);
            drawLine(g, px, py, nx, ny, c);
            px = nx;
            py = ny;
        }
    }

    private void drawCentered(GuiGraphics g, Font f, String text, int x, int y, int c) {
        g.drawString(f, text, x - f.width(text) / 2, y, c, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so clicks on the edit panel never select or drag an
        // element. Only the left button is handled below.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0) {
            // Stores the current control values before the selection can change and the rebuild
            // replaces the sliders.
            saveCurrentElement();
            List<Integer> hits = new ArrayList<>();
            for (int i = 0; i < ELEMENTS.length; i++) {
                int[] hb = hitBoxes[i];
                if (hb[2] > hb[0] && hb[3] > hb[1] && mouseX >= hb[0] && mouseX <= hb[2] && mouseY >= hb[1] && mouseY <= hb[3]) {
                    hits.add(i);
                }
            }
            if (!hits.isEmpty()) {
                // Repeated clicks on overlapping elements cycle through them
                int pick;
                // The first click picks the highest-index hit, which is the one drawn on top. A
                // repeat click moves to the next hit in index order and wraps around. For example,
                // with hits [0,2,3] and 2 picked last time, this picks 3, and the next click picks
                // 0.
                if (hits.contains(lastClickHitIndex) && hits.size() > 1) {
                    int ci = hits.indexOf(lastClickHitIndex);
                    pick = hits.get((ci + 1) % hits.size());
                } else {
                    pick = hits.get(hits.size() - 1);
                }
                lastClickHitIndex = pick;
                // Rebuilds only when the selection changes, so clicking the same element again
                // keeps its sliders as they are.
                if (selectedElement != pick) {
                    selectedElement = pick;
                    rebuildControls();
                }
                // Dragging starts on every hit. It records the mouse position and the element's
                // offset, which by this point match the selected element's sliders.
                CompoundTag el = getOrCreateElement(ELEMENTS[selectedElement].id);
                dragging = true;
                dragStartX = (int)mouseX;
                dragStartY = (int)mouseY;
                dragElementStartX = getOffX(el);
                dragElementStartY = getOffY(el);
                return true;
            }
            // A left click on empty space clears the selection after storing its values.
            lastClickHitIndex = -1;
            if (selectedElement >= 0) {
                saveCurrentElement();
                selectedElement = -1;
                rebuildControls();
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (dragging && selectedElement >= 0) {
            // The new offset is the offset at drag start plus the total mouse movement since then,
            // clamped to ±300.
            int nx = Mth.clamp(dragElementStartX + (int)mouseX - dragStartX, -MAX_ELEMENT_OFFSET, MAX_ELEMENT_OFFSET);
            int ny = Mth.clamp(dragElementStartY + (int)mouseY - dragStartY, -MAX_ELEMENT_OFFSET, MAX_ELEMENT_OFFSET);
            CompoundTag el = getOrCreateElement(ELEMENTS[selectedElement].id);
            el.putInt("OffsetX", nx);
            el.putInt("OffsetY", ny);
            layout.put(ELEMENTS[selectedElement].id, el);
            // The sliders have to follow the drag, because render's saveCurrentElement rewrites
            // the layout from the sliders each frame and would otherwise undo the move.
            if (xOffsetSlider != null) xOffsetSlider.setOffset(nx);
            if (yOffsetSlider != null) yOffsetSlider.setOffset(ny);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends a drag on any button release, even one another widget handles.
        dragging = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the editor.
        return false;
    }

    /**
     * Maps a slider position of 0–1 onto -300…300 px, so position 0.5 is offset 0.
     */
    private static final class OffsetSlider extends AbstractSliderButton {
        private int offset;
        private final String axisLabel;

        private OffsetSlider(int x, int y, int w, int h, int offset, String axisLabel) {
            // Turns the starting offset into a slider position: (offset + 300) / 600, so -150
            // gives 0.25.
            super(x, y, w, h, Component.empty(), (offset + MAX_ELEMENT_OFFSET) / (MAX_ELEMENT_OFFSET * 2.0));
            this.offset = Mth.clamp(offset, -MAX_ELEMENT_OFFSET, MAX_ELEMENT_OFFSET);
            this.axisLabel = axisLabel;
            updateMessage();
        }

        private int getOffset() {
            return offset;
        }

        /**
         * Sets the stored offset and the slider position together so they stay matched during a
         * mouse drag.
         */
        private void setOffset(int offset) {
            this.offset = Mth.clamp(offset, -MAX_ELEMENT_OFFSET, MAX_ELEMENT_OFFSET);
            this.value = (this.offset + MAX_ELEMENT_OFFSET) / (MAX_ELEMENT_OFFSET * 2.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(axisLabel + ": " + offset + "px"));
        }

        @Override
        protected void applyValue() {
            // Turns the slider position back into pixels and rounds to the nearest one: 0.25 × 600
            // − 300 = −150.
            this.offset = (int)Math.round(this.value * MAX_ELEMENT_OFFSET * 2.0 - MAX_ELEMENT_OFFSET);
            this.offset = Mth.clamp(this.offset, -MAX_ELEMENT_OFFSET, MAX_ELEMENT_OFFSET);
            updateMessage();
        }
    }

    /**
     * Maps a slider position of 0–1 linearly onto 0.30–3.0.
     */
    private static final class ScaleSlider extends AbstractSliderButton {
        private float scale;

        private ScaleSlider(int x, int y, int w, int h, float scale) {
            // Turns the starting scale into a position: (scale − 0.30) / 2.7, so 1.0 gives about
            // 0.259.
            super(x, y, w, h, Component.empty(), (Mth.clamp(scale, MIN_ELEMENT_SCALE, MAX_ELEMENT_SCALE) - MIN_ELEMENT_SCALE) / (MAX_ELEMENT_SCALE - MIN_ELEMENT_SCALE));
            this.scale = Mth.clamp(scale, MIN_ELEMENT_SCALE, MAX_ELEMENT_SCALE);
            updateMessage();
        }

        private float getScale() {
            return scale;
        }

        @Override
        protected void updateMessage() {
            // Shows the scale with two decimals. Locale.ROOT keeps the decimal point the same in
            // every locale.
            setMessage(Component.translatable("screen.aeroengineering.flight_hud_layout.scale_value", String.format(Locale.ROOT, "%.2fx", scale)));
        }

        @Override
        protected void applyValue() {
            // Position 0.5 gives 0.30 + 0.5 × 2.7 = 1.65.
            this.scale = (float)(MIN_ELEMENT_SCALE + this.value * (MAX_ELEMENT_SCALE - MIN_ELEMENT_SCALE));
            this.scale = Mth.clamp(this.scale, MIN_ELEMENT_SCALE, MAX_ELEMENT_SCALE);
            updateMessage();
        }
    }
}
