/*
 * Lays out the mod's creative tab as sectioned rows of nine slots and records which grid row each
 * section's banner occupies. buildContents first sends one empty header row. It then sends each
 * section's items followed by empty padding to the display consumer, and only the real items to
 * the search consumer. The banner renderer places and hit-tests banners from the resulting
 * SECTION_ROWS map together with currentRow, so the padding arithmetic here and the row arithmetic
 * there must agree.
 */
package com.torsavik.aeroengineering.content.client;

import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModFluids;
import com.torsavik.aeroengineering.registry.ModItems;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class AeroCreativeTabSections {
    public static final List<Section> SECTIONS = List.of(
            new Section("engines", Component.translatable("itemGroup.aeroengineering.section.engines")),
            new Section("aerodynamics", Component.translatable("itemGroup.aeroengineering.section.aerodynamics")),
            new Section("avionics", Component.translatable("itemGroup.aeroengineering.section.avionics")));

    /**
     * Maps each section id to the absolute grid row of its banner, in insertion order. Each
     * buildContents call clears and refills it.
     */
    public static final Map<String, Integer> SECTION_ROWS = new LinkedHashMap<>();
    /**
     * Holds the absolute grid row shown at the top of the visible area, which the renderer
     * subtracts from SECTION_ROWS values. Nothing in this class assigns it.
     */
    public static int currentRow;

    public static void buildContents(Consumer<ItemStack> displayItems, Consumer<ItemStack> searchItems) {
        SECTION_ROWS.clear();
        // The nine empty header slots form grid row 0, and that row takes the first section's
        // banner, which is why row starts at 0.
        addHeaderRow(displayItems);

        int row = 0;
        // Engines has 29 items, which fill rows 1 to 4. Row 5 is left empty, and addSection
        // returns 5 for the next banner.
        row = addSection(displayItems, searchItems, row, SECTIONS.get(0), List.of(
                ModBlocks.ENGINE_FAN.asStack(),
                ModBlocks.LARGE_ENGINE_FAN.asStack(),
                ModBlocks.ENGINE_CASING.asStack(),
                ModBlocks.COPYCAT_ENGINE_CASING.asStack(),
                ModBlocks.COPYCAT_ENGINE_CASING_STAIRS.asStack(),
                ModBlocks.COPYCAT_ENGINE_CASING_SLAB.asStack(),
                ModBlocks.COPYCAT_ENGINE_NOZZLE.asStack(),
                ModBlocks.COPYCAT_ENGINE_NOZZLE_STAIRS.asStack(),
                ModBlocks.COPYCAT_ENGINE_NOZZLE_SLAB.asStack(),
                ModBlocks.ENGINE_COMPRESSOR.asStack(),
                ModBlocks.ENGINE_COMBUSTOR.asStack(),
                ModBlocks.ENGINE_TURBINE.asStack(),
                ModBlocks.ENGINE_EXHAUST_CONE.asStack(),
                ModBlocks.ENGINE_AFTERBURNER.asStack(),
                ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.asStack(),
                ModBlocks.ENGINE_EXHAUST_NOZZLE.asStack(),
                ModBlocks.AIRFLOW_NOZZLE.asStack(),
                ModBlocks.VECTOR_BEARING.asStack(),
                ModBlocks.ENGINE_GEARBOX.asStack(),
                ModBlocks.GAS_TURBINE_GEARBOX.asStack(),
                ModBlocks.TURBOSHAFT_GEARBOX.asStack(),
                ModItems.NETHERITE_POWDER.asStack(),
                ModItems.AVIATION_ALLOY_INGOT.asStack(),
                ModItems.AVIATION_ALLOY_SHEET.asStack(),
                ModItems.AVIATION_BLADE.asStack(),
                ModItems.COMPRESSOR_COMPONENT.asStack(),
                ModItems.TURBINE_COMPONENT.asStack(),
                ModItems.VECTOR_COMPONENT.asStack(),
                ModFluids.AVIATION_KEROSENE_BUCKET.get().getDefaultInstance()));

        // Aerodynamics starts at row 5. Its six items fill row 6, row 7 stays empty, and 7 is
        // returned.
        row = addSection(displayItems, searchItems, row, SECTIONS.get(1), List.of(
                ModBlocks.ADJUSTABLE_COPYCAT_SAIL.asStack(),
                ModBlocks.ADJUSTABLE_COPYCAT_SAIL_TOP.asStack(),
                ModBlocks.ADJUSTABLE_COPYCAT_SAIL_BOTTOM.asStack(),
                ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL.asStack(),
                ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL_TOP.asStack(),
                ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL_BOTTOM.asStack()));

        // Avionics starts at row 7 and its items fill row 8. The returned row is discarded, but
        // the padding still leaves row 9 empty.
        addSection(displayItems, searchItems, row, SECTIONS.get(2), List.of(
                ModBlocks.HUD_DISPLAY.asStack(),
                ModBlocks.AIRBORNE_RADAR.asStack(),
                ModBlocks.MISSILE_ASSEMBLY_STATION.asStack(),
                ModItems.MISSILE_THRUSTER.asStack(),
                ModItems.ENGINE_MONITOR_HELMET.asStack(),
                ModItems.COORDINATE_FORM.asStack()));
    }

    /**
     * Records the section's banner row, sends each item to both consumers, and pads the display
     * grid. It returns the next banner row, computed as r + ceil(n/9) + 1; for example, 6 items at
     * row 5 give 5 + 1 + 1 = 7.
     */
    private static int addSection(Consumer<ItemStack> displayItems, Consumer<ItemStack> searchItems, int row,
            Section section, List<ItemStack> items) {
        SECTION_ROWS.put(section.id(), row);
        for (ItemStack item : items) {
            displayItems.accept(item);
            searchItems.accept(item);
        }
        int itemRows = (int) Math.ceil(items.size() / 9.0);
        int nextSectionRow = row + itemRows + 1;

        // Fill the last item row and leave one empty row for the next section's banner
        int padding = 9 - (items.size() % 9);
        // A remainder of zero leaves padding at 9, which is exactly one empty row. Otherwise the
        // partial row is completed and 9 more slots are added. For example, 29 items give 9 - 2 =
        // 7, then 16, for 45 slots or 5 rows.
        if (padding < 9) {
            padding += 9;
        }
        // Padding goes only to the display consumer, so the search list receives just the real
        // items.
        for (int i = 0; i < padding; i++) {
            displayItems.accept(ItemStack.EMPTY);
        }
        return nextSectionRow;
    }

    private static void addHeaderRow(Consumer<ItemStack> displayItems) {
        for (int i = 0; i < 9; i++) {
            displayItems.accept(ItemStack.EMPTY);
        }
    }

    /**
     * The id keys SECTION_ROWS and forms the sprite path, and the title is the banner text.
     */
    public record Section(String id, Component title) {
    }
}
