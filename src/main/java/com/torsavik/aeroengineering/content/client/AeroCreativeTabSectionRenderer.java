/*
 * Draws section banners over the creative inventory grid and tells whether a slot position lies on
 * a banner's top edge. Both methods use the same grid origin (8, 17) and 18-pixel rows. They read
 * the row map and scroll row kept in AeroCreativeTabSections, and consider only visible rows 0 to
 * 4. With an empty row map, render draws nothing and the slot test returns false.
 */
package com.torsavik.aeroengineering.content.client;

import com.torsavik.aeroengineering.mixin.AbstractContainerScreenAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.resources.ResourceLocation;

public class AeroCreativeTabSectionRenderer {
    private static final int TAB_LEFT_PADDING = 8;
    private static final int TAB_TOP_PADDING = 17;
    private static final int ROW_HEIGHT = 18;
    private static final int BANNER_WIDTH = 162;
    private static final int BANNER_HEIGHT = 18;
    private static final int BANNER_PANEL = 0xFF1D2B31;
    private static final int BANNER_BORDER = 0xFF5B7B86;
    private static final int TEXT_BACKGROUND = 0xA010171B;
    private static final int TEXT = 0xFFE8F4F8;

    public static void render(CreativeModeInventoryScreen screen, GuiGraphics graphics) {
        // This is the screen-space origin of the item grid. It is read through the mixin accessor
        // because leftPos and topPos are protected on the container screen.
        int left = ((AbstractContainerScreenAccessor) screen).aeroengineering$getLeftPos() + TAB_LEFT_PADDING;
        int top = ((AbstractContainerScreenAccessor) screen).aeroengineering$getTopPos() + TAB_TOP_PADDING;
        Font font = Minecraft.getInstance().font;

        for (AeroCreativeTabSections.Section section : AeroCreativeTabSections.SECTIONS) {
            Integer sectionRow = AeroCreativeTabSections.SECTION_ROWS.get(section.id());
            if (sectionRow == null) {
                continue;
            }
            // Converts the section's absolute grid row to an on-screen row. For example, a section
            // at row 5 with currentRow 3 lands on visible row 2 and is drawn at top + 36.
            int visibleRow = sectionRow - AeroCreativeTabSections.currentRow;
            if (visibleRow < 0 || visibleRow > 4) {
                continue;
            }
            int y = top + visibleRow * ROW_HEIGHT;
            drawBanner(graphics, font, section, left, y);
        }
    }

    public static boolean isSectionHeaderSlot(CreativeModeInventoryScreen screen, int slotX, int slotY) {
        // No leftPos or topPos is added here, unlike render, so slotX and slotY are compared as
        // panel-relative coordinates.
        int left = TAB_LEFT_PADDING;
        int top = TAB_TOP_PADDING;
        int visibleRow = Math.floorDiv(slotY - top, ROW_HEIGHT);
        if (slotX < left || slotX >= left + BANNER_WIDTH || slotY < top || visibleRow < 0 || visibleRow > 4) {
            return false;
        }
        int rowTop = top + visibleRow * ROW_HEIGHT;
        // Only the top two pixel rows of a grid row count. For example, slotY 53 gives visibleRow
        // floorDiv(36, 18) = 2 and rowTop 53, so 53 and 54 match while 55 does not.
        if (slotY < rowTop || slotY > rowTop + 1) {
            return false;
        }
        int absoluteRow = visibleRow + AeroCreativeTabSections.currentRow;
        // The slot is a header if any section's banner row equals this absolute row.
        return AeroCreativeTabSections.SECTION_ROWS.containsValue(absoluteRow);
    }

    /**
     * Fills the panel, draws a one-pixel border on all four sides, lays the section sprite over
     * the full 162x18 area, and then draws the title on a translucent box.
     */
    private static void drawBanner(GuiGraphics graphics, Font font, AeroCreativeTabSections.Section section, int x, int y) {
        graphics.fill(x, y, x + BANNER_WIDTH, y + BANNER_HEIGHT, BANNER_PANEL);
        graphics.fill(x, y, x + BANNER_WIDTH, y + 1, BANNER_BORDER);
        graphics.fill(x, y + BANNER_HEIGHT - 1, x + BANNER_WIDTH, y + BANNER_HEIGHT, BANNER_BORDER);
        graphics.fill(x, y, x + 1, y + BANNER_HEIGHT, BANNER_BORDER);
        graphics.fill(x + BANNER_WIDTH - 1, y, x + BANNER_WIDTH, y + BANNER_HEIGHT, BANNER_BORDER);

        graphics.blitSprite(sectionSprite(section), x, y, BANNER_WIDTH, BANNER_HEIGHT);

        int textWidth = font.width(section.title());
        // The box runs from x+3 to x+textWidth+10, so text drawn at x+6 gets 3 px of margin before
        // it and 4 px after it. The 0xA0 alpha of TEXT_BACKGROUND lets the sprite show through.
        graphics.fill(x + 3, y + 3, x + textWidth + 10, y + BANNER_HEIGHT - 3, TEXT_BACKGROUND);
        graphics.drawString(font, section.title(), x + 6, y + 5, TEXT, false);
    }

    /**
     * The sprite id is aeroengineering:creative_tab/<section id>, so each section id maps to its
     * own sprite path.
     */
    private static ResourceLocation sectionSprite(AeroCreativeTabSections.Section section) {
        return ResourceLocation.fromNamespaceAndPath("aeroengineering", "creative_tab/" + section.id());
    }
}
