/*
 * Lets the player edit, per monitored block, what the engine-monitor helmet's HUD shows, and sends
 * the edits to the server. The target positions come from the helmet passed in at construction,
 * while every stored setting is read from the helmet currently worn on the head. The left column
 * holds one button per target. Picking one rebuilds the whole screen, so the right column shows
 * that target's name, enabled flag, entry checkboxes and any extra toggles its block entity type
 * supports. The right column scrolls by moving its widgets in place, and only the Save button
 * sends an UpdateMonitorHelmetHudPacket.
 */
package com.torsavik.aeroengineering.content.client;

import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem;
import com.torsavik.aeroengineering.content.network.UpdateMonitorHelmetHudPacket;
import com.torsavik.aeroengineering.registry.ModItems;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import dev.simulated_team.simulated.content.blocks.altitude_sensor.AltitudeSensorBlockEntity;
import dev.simulated_team.simulated.content.blocks.gimbal_sensor.GimbalSensorBlockEntity;
import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public class EngineMonitorHelmetHudScreen extends Screen {
    /**
     * Width of the panel drawn in renderBackground; it starts at width/2 - 165, so it ends at
     * width/2 + 175.
     */
    private static final int PANEL_WIDTH = 340;
    /**
     * Together with MAX_PANEL_HEIGHT this bounds height - 20. A 250 px window gives 230, raised to
     * 236; a 300 px window gives 280, capped at 260.
     */
    private static final int MIN_PANEL_HEIGHT = 236;
    private static final int MAX_PANEL_HEIGHT = 260;
    /**
     * Offset from the widget top to the first entry checkbox, and also the top edge of the scroll
     * viewport.
     */
    private static final int RIGHT_CONTENT_TOP_OFFSET = 126;
    private static final int ENTRY_SPACING = 18;
    /**
     * One wheel notch moves the right column by exactly one entry row.
     */
    private static final int SCROLL_STEP = ENTRY_SPACING;
    /**
     * Read once when the screen is built; selectedIndex indexes into it and is kept across
     * rebuilds.
     */
    private final List<BlockPos> targets;
    /**
     * Keyed by entry id; the linked map keeps display order, so save lists the ids in the order
     * they are shown.
     */
    private final Map<String, Checkbox> entryBoxes = new LinkedHashMap<>();
    private int selectedIndex;
    private int panelHeight = MIN_PANEL_HEIGHT;
    private EditBox nameBox;
    /**
     * Stay null for target types that lack the option; save reads a null box as unchecked, except
     * for the hide-left-HUD and dynamic-HUD flags.
     */
    private Checkbox enabledBox;
    private Checkbox invertAttitudeBox;
    private Checkbox invertPitchBox;
    private Checkbox invertRollBox;
    private Checkbox invertVelocityBox;
    private Checkbox hideLeftHudBox;
    private Checkbox dynamicHudBox;
    /**
     * Viewport bounds and full content height of the right column, in screen pixels, recomputed on
     * every rebuild.
     */
    private int rightContentTop;
    private int rightContentBottom;
    private int rightContentHeight;
    /**
     * Pixels the right column is shifted up; it is kept when the selection changes and only
     * re-clamped to the new target's range.
     */
    private int scrollOffset;

    public EngineMonitorHelmetHudScreen(ItemStack helmet) {
        super(Component.translatable("screen.aeroengineering.monitor_helmet_hud"));
        this.targets = EngineMonitorHelmetItem.getTargets(helmet);
    }

    @Override
    protected void init() {
        // Runs when the screen opens and again on every resize, so the layout always follows the
        // current width and height.
        this.rebuild();
    }

    private void rebuild() {
        // Every optional box is nulled so toggles left over from the previous target cannot reach
        // save or the scroll handler.
        this.clearWidgets();
        this.entryBoxes.clear();
        this.invertAttitudeBox = null;
        this.invertPitchBox = null;
        this.invertRollBox = null;
        this.invertVelocityBox = null;
        this.hideLeftHudBox = null;
        this.dynamicHudBox = null;
        this.panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(MIN_PANEL_HEIGHT, this.height - 20));
        // With no targets the range collapses to [0, 0], so the index becomes 0.
        this.selectedIndex = Math.clamp(this.selectedIndex, 0, Math.max(0, this.targets.size() - 1));
        // Widgets sit 10 px right of and 10 px below the panel's drawn corner, which
        // renderBackground offsets by -165 and -10.
        int left = (this.width / 2) - 155;
        int top = (this.height - this.panelHeight) / 2;
        int buttonY = top + this.panelHeight - 30;
        this.rightContentTop = top + RIGHT_CONTENT_TOP_OFFSET;
        // The viewport ends 10 px above the Save/Done row.
        this.rightContentBottom = buttonY - 10;
        ItemStack helmet = this.getHelmet();
        // Replaces this screen directly, without calling save.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.aeroengineering.flight_hud_layout.edit"), button ->
                Minecraft.getInstance().setScreen(new FlightHudLayoutScreen(this.getHelmet()))).bounds(left + 124, top + 22, 160, 20).build());
        // A helmet-wide toggle, built before the empty-target return, so it shows even when there
        // are no targets.
        this.dynamicHudBox = Checkbox.builder(Component.translatable("screen.aeroengineering.monitor_helmet_hud.dynamic_hud"), this.font)
                .pos(left + 124, top + 48)
                .selected(EngineMonitorHelmetItem.isDynamicHudEnabled(helmet))
                .build();
        this.addRenderableWidget(this.dynamicHudBox);

        // Button i sits at top + 70 + i * 22; for example, i = 2 lands at top + 114. This column
        // does not scroll. Clicking a button stores its index and rebuilds the screen.
        for (int i = 0; i < this.targets.size(); i++) {
            BlockPos pos = this.targets.get(i);
            int index = i;
            this.addRenderableWidget(Button.builder(this.getTargetTitle(pos), button -> {
                this.selectedIndex = index;
                this.rebuild();
            }).bounds(left, top + 70 + i * 22, 110, 20).build());
        }

        // Without targets, nameBox and enabledBox are never created, which is why save returns
        // early in that case.
        if (this.targets.isEmpty()) {
            this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                    .bounds(this.width / 2 - 40, buttonY, 80, 20).build());
            return;
        }

        BlockPos selected = this.targets.get(this.selectedIndex);
        // Matches the x of the layout button and dynamic-HUD box, so all right-side controls share
        // one column.
        int right = left + 124;
        this.nameBox = new EditBox(this.font, right, top + 76, 160, 18, Component.translatable("screen.aeroengineering.monitor_helmet_hud.name"));
        String customName = EngineMonitorHelmetItem.getTargetName(helmet, selected);
        this.nameBox.setValue(customName == null ? "" : customName);
        this.addRenderableWidget(this.nameBox);
        this.enabledBox = Checkbox.builder(Component.translatable("screen.aeroengineering.monitor_helmet_hud.enabled"), this.font)
                .pos(right, top + 100)
                .selected(EngineMonitorHelmetItem.isTargetEnabled(helmet, selected))
                .build();
        this.addRenderableWidget(this.enabledBox);

        // A null set means no stored choice, and the checkbox loop then checks every entry.
        Set<String> enabledEntries = EngineMonitorHelmetItem.getEnabledEntryIds(helmet, selected);
        List<EngineMonitorEntry> entries = this.getEntries(selected);
        boolean selectedIsGimbalSensor = this.isGimbalSensor(selected);
        boolean selectedIsVelocitySensor = this.isVelocitySensor(selected);
        boolean selectedSupportsDynamicHud = this.supportsDynamicHud(selected);
        // Must match the y advances below. A gimbal sensor with 5 entries gives 5*18 = 90, plus 22
        // for the dynamic-HUD row, plus 66 for the three invert rows, for 178 in total.
        this.rightContentHeight = entries.size() * ENTRY_SPACING
                + (selectedSupportsDynamicHud ? ENTRY_SPACING + 4 : 0)
                + (selectedIsGimbalSensor ? ENTRY_SPACING * 3 + 12 : 0)
                + (selectedIsVelocitySensor ? ENTRY_SPACING + 4 : 0);
        // getMaxScroll reads rightContentTop and rightContentBottom, so they must already be set
        // for this target and window size.
        this.scrollOffset = Math.clamp(this.scrollOffset, 0, this.getMaxScroll());
        int contentY = top + RIGHT_CONTENT_TOP_OFFSET;
        // Rows are placed already shifted by the kept scroll offset.
        int y = contentY - this.scrollOffset;
        for (EngineMonitorEntry entry : entries) {
            Checkbox box = Checkbox.builder(entry.label(), this.font)
                    .pos(right, y)
                    .selected(enabledEntries == null || enabledEntries.contains(entry.id()))
                    .build();
            // Rows outside the viewport are hidden and made inactive, so they cannot be drawn or
            // clicked over other controls.
            this.setScrollableWidgetState(box, y, ENTRY_SPACING);
            this.entryBoxes.put(entry.id(), box);
            this.addRenderableWidget(box);
            y += ENTRY_SPACING;
        }

        // Each optional row sits 4 px below the previous one and advances y by 22, which is the
        // same per-row amount counted in rightContentHeight.
        if (selectedSupportsDynamicHud) {
            this.hideLeftHudBox = Checkbox.builder(Component.translatable("screen.aeroengineering.monitor_helmet_hud.hide_left_hud"), this.font)
                    .pos(right, y + 4)
                    .selected(EngineMonitorHelmetItem.shouldHideLeftHud(helmet, selected))
                    .build();
            this.setScrollableWidgetState(this.hideLeftHudBox, y + 4, ENTRY_SPACING);
            this.addRenderableWidget(this.hideLeftHudBox);
            y += ENTRY_SPACING + 4;
        }

        if (selectedIsGimbalSensor) {
            this.invertAttitudeBox = Checkbox.builder(Component.translatable("screen.aeroengineering.monitor_helmet_hud.invert_attitude"), this.font)
                    .pos(right, y + 4)
                    .selected(EngineMonitorHelmetItem.shouldInvertAttitude(helmet, selected))
                    .build();
            this.setScrollableWidgetState(this.invertAttitudeBox, y + 4, ENTRY_SPACING);
            this.addRenderableWidget(this.invertAttitudeBox);
            y += ENTRY_SPACING + 4;

            this.invertPitchBox = Checkbox.builder(Component.translatable("screen.aeroengineering.monitor_helmet_hud.invert_pitch"), this.font)
                    .pos(right, y + 4)
                    .selected(EngineMonitorHelmetItem.shouldInvertPitch(helmet, selected))
                    .build();
            this.setScrollableWidgetState(this.invertPitchBox, y + 4, ENTRY_SPACING);
            this.addRenderableWidget(this.invertPitchBox);
            y += ENTRY_SPACING + 4;

            this.invertRollBox = Checkbox.builder(Component.translatable("screen.aeroengineering.monitor_helmet_hud.invert_roll"), this.font)
                    .pos(right, y + 4)
                    .selected(EngineMonitorHelmetItem.shouldInvertRoll(helmet, selected))
                    .build();
            this.setScrollableWidgetState(this.invertRollBox, y + 4, ENTRY_SPACING);
            this.addRenderableWidget(this.invertRollBox);
            y += ENTRY_SPACING + 4;
        }

        if (selectedIsVelocitySensor) {
            this.invertVelocityBox = Checkbox.builder(Component.translatable("screen.aeroengineering.monitor_helmet_hud.invert_velocity"), this.font)
                    .pos(right, y + 4)
                    .selected(EngineMonitorHelmetItem.shouldInvertVelocity(helmet, selected))
                    .build();
            this.setScrollableWidgetState(this.invertVelocityBox, y + 4, ENTRY_SPACING);
            this.addRenderableWidget(this.invertVelocityBox);
        }

        // Only Save sends anything; Done just closes the screen.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.aeroengineering.monitor_helmet_hud.save"), button -> this.save())
                .bounds(right, buttonY, 70, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                .bounds(right + 78, buttonY, 70, 20).build());
    }

    /**
     * Gathers the selected target's current widget state into a single packet.
     */
    private void save() {
        if (this.targets.isEmpty()) {
            return;
        }

        BlockPos selected = this.targets.get(this.selectedIndex);
        List<String> entries = new ArrayList<>();
        for (Map.Entry<String, Checkbox> entry : this.entryBoxes.entrySet()) {
            if (entry.getValue().selected()) {
                entries.add(entry.getKey());
            }
        }

        // A box that is absent, because the target type lacks the option, is sent as false.
        boolean invertAttitude = this.invertAttitudeBox != null && this.invertAttitudeBox.selected();
        boolean invertPitch = this.invertPitchBox != null && this.invertPitchBox.selected();
        boolean invertRoll = this.invertRollBox != null && this.invertRollBox.selected();
        boolean invertVelocity = this.invertVelocityBox != null && this.invertVelocityBox.selected();
        // If this target shows no hide-left-HUD box, the value already stored on the worn helmet
        // is sent back unchanged.
        boolean hideLeftHud = this.hideLeftHudBox != null
                ? this.hideLeftHudBox.selected()
                : EngineMonitorHelmetItem.shouldHideLeftHud(this.getHelmet(), selected);
        // Scale and layout are not edited here; they are read from the worn helmet and passed
        // through as they are.
        float flightHudScale = EngineMonitorHelmetItem.getFlightHudScale(this.getHelmet());
        boolean dynamicHudEnabled = this.dynamicHudBox == null || this.dynamicHudBox.selected();
        CompoundTag flightHudLayout = EngineMonitorHelmetItem.getFlightHudLayout(this.getHelmet());
        PacketDistributor.sendToServer(new UpdateMonitorHelmetHudPacket(selected, this.nameBox.getValue(), this.enabledBox.selected(), entries, invertAttitude, invertPitch, invertRoll, invertVelocity, hideLeftHud, flightHudScale, dynamicHudEnabled, flightHudLayout));
    }

    private List<EngineMonitorEntry> getEntries(BlockPos pos) {
        Level level = Minecraft.getInstance().level;
        // Returns an empty list when there is no client world or when the block entity at the
        // position does not implement IEngineMonitorable.
        if (level != null && level.getBlockEntity(pos) instanceof IEngineMonitorable monitorable) {
            return monitorable.getMonitorEntries(false);
        }

        return List.of();
    }

    private boolean isGimbalSensor(BlockPos pos) {
        Level level = Minecraft.getInstance().level;
        return level != null && level.getBlockEntity(pos) instanceof GimbalSensorBlockEntity;
    }

    private boolean isVelocitySensor(BlockPos pos) {
        Level level = Minecraft.getInstance().level;
        return level != null && level.getBlockEntity(pos) instanceof VelocitySensorBlockEntity;
    }

    /**
     * These four sensor and table types get the hide-left-HUD row.
     */
    private boolean supportsDynamicHud(BlockPos pos) {
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return false;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof AltitudeSensorBlockEntity
                || blockEntity instanceof VelocitySensorBlockEntity
                || blockEntity instanceof GimbalSensorBlockEntity
                || blockEntity instanceof NavTableBlockEntity;
    }

    /**
     * A row counts as visible when any part of it overlaps the viewport. With rightContentTop =
     * 146, a row at y = 130 that is 18 high ends at 148, so it is shown half-clipped.
     */
    private void setScrollableWidgetState(AbstractWidget widget, int y, int height) {
        boolean visible = y + height > this.rightContentTop && y < this.rightContentBottom;
        widget.visible = visible;
        widget.active = visible;
    }

    /**
     * Content height minus viewport height, floored at 0. For 178 px of content in a viewport from
     * 146 to 240 (94 px), the maximum is 84.
     */
    private int getMaxScroll() {
        return Math.max(0, this.rightContentHeight - Math.max(0, this.rightContentBottom - this.rightContentTop));
    }

    /**
     * Uses the first match in this order: the custom name, the monitorable display name, the
     * block's name, then raw coordinates. The last is used when there is no world or no block
     * entity, for example in an unloaded chunk.
     */
    private Component getTargetTitle(BlockPos pos) {
        ItemStack helmet = this.getHelmet();
        String customName = EngineMonitorHelmetItem.getTargetName(helmet, pos);

        if (customName != null) {
            return Component.literal(customName);
        }

        Level level = Minecraft.getInstance().level;
        if (level != null) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof IEngineMonitorable monitorable) {
                return monitorable.getMonitorDisplayName();
            }
            if (blockEntity instanceof IHaveGoggleInformation) {
                return blockEntity.getBlockState().getBlock().getName();
            }
            if (blockEntity != null) {
                return blockEntity.getBlockState().getBlock().getName();
            }
        }

        return Component.literal(pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
    }

    /**
     * Gives the head-slot item only when it is the engine-monitor helmet; otherwise it gives
     * EMPTY, so the settings read from it fall back to whatever EngineMonitorHelmetItem returns
     * for an empty stack.
     */
    private ItemStack getHelmet() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return ItemStack.EMPTY;
        }

        ItemStack helmet = minecraft.player.getItemBySlot(EquipmentSlot.HEAD);
        return ModItems.ENGINE_MONITOR_HELMET.isIn(helmet) ? helmet : ItemStack.EMPTY;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (this.width / 2) - 165;
        // Sits 10 px above the widget top used in rebuild, so the "targets" label at +76 falls 4
        // px above the first target button at widget top + 70.
        int top = ((this.height - this.panelHeight) / 2) - 10;
        graphics.fill(left, top, left + PANEL_WIDTH, top + this.panelHeight, 0xDD101820);
        graphics.drawString(this.font, this.title, left + 10, top + 8, 0xFFFFFFFF, false);
        graphics.drawString(this.font, Component.translatable("screen.aeroengineering.monitor_helmet_hud.targets"), left + 10, top + 76, 0xFFD9ECFF, false);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only scroll when the cursor is over the right-hand entry column
        if (mouseX >= this.width / 2 - 31 && mouseX <= this.width / 2 + 129
                && mouseY >= this.rightContentTop && mouseY <= this.rightContentBottom
                && this.getMaxScroll() > 0) {
            int previousOffset = this.scrollOffset;
            // Positive scrollY (wheel up) reduces the offset. For example, an offset of 36 becomes
            // 18, clamped to [0, max].
            this.scrollOffset = Math.clamp(this.scrollOffset - (int) Math.signum(scrollY) * SCROLL_STEP, 0, this.getMaxScroll());
            // Move the column's widgets in place, so edits not saved yet stay in them
            List<AbstractWidget> scrollable = new ArrayList<>(this.entryBoxes.values());
            for (AbstractWidget box : new AbstractWidget[] {this.hideLeftHudBox, this.invertAttitudeBox, this.invertPitchBox, this.invertRollBox, this.invertVelocityBox}) {
                if (box != null) {
                    scrollable.add(box);
                }
            }
            for (AbstractWidget widget : scrollable) {
                // Shifts each widget by the change in offset, so going from 18 to 36 moves every
                // row up 18 px, then re-checks its visibility.
                widget.setY(widget.getY() + previousOffset - this.scrollOffset);
                this.setScrollableWidgetState(widget, widget.getY(), ENTRY_SPACING);
            }
            // Consumes the event so the default scroll handling does not also run.
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Leaves the game running behind the screen instead of pausing it.
        return false;
    }
}
