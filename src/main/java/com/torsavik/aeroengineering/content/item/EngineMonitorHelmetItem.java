/*
 * Stores, in the stack's custom-data tag, a list of block positions on one physicalized Sable
 * structure, along with per-target HUD settings and a helmet-wide flight HUD scale and layout.
 * Sneak-using the item on a block that qualifies adds or removes that position. Sneak-using it on
 * a HUD display copies the helmet's entire tag into the display. Each reader copies the tag before
 * reading, and each writer copies it, edits it and writes it back with CustomData.set. On the
 * server, inventory ticks drop entries whose loaded block no longer qualifies, and the structure
 * ID is cleared whenever the list empties, which frees the helmet for another structure.
 */
package com.torsavik.aeroengineering.content.item;

import com.torsavik.aeroengineering.content.blockentity.HudDisplayBlockEntity;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.altitude_sensor.AltitudeSensorBlockEntity;
import dev.simulated_team.simulated.content.blocks.gimbal_sensor.GimbalSensorBlockEntity;
import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class EngineMonitorHelmetItem extends StandingAndWallBlockItem implements Equipable {
    /**
     * Root-level keys: the bound structure's UUID, stored as a string, and the list of target
     * compounds.
     */
    public static final String STRUCTURE_ID_TAG = "MonitorStructureId";
    public static final String TARGETS_TAG = "MonitorTargets";
    /**
     * Keys inside each target compound. Only Pos is written when a target is added; the readers
     * below supply defaults for every other key.
     */
    public static final String TARGET_POS_TAG = "Pos";
    public static final String TARGET_NAME_TAG = "Name";
    public static final String TARGET_ENABLED_TAG = "Enabled";
    public static final String TARGET_ENTRIES_TAG = "Entries";
    public static final String TARGET_INVERT_ATTITUDE_TAG = "InvertAttitude";
    public static final String TARGET_INVERT_PITCH_TAG = "InvertPitch";
    public static final String TARGET_INVERT_ROLL_TAG = "InvertRoll";
    public static final String TARGET_INVERT_VELOCITY_TAG = "InvertVelocity";
    public static final String TARGET_HIDE_LEFT_HUD_TAG = "HideLeftHud";
    /**
     * Helmet-wide HUD keys stored at the root, beside the target list rather than inside any one
     * target.
     */
    public static final String FLIGHT_HUD_SCALE_TAG = "FlightHudScale";
    public static final String DYNAMIC_HUD_ENABLED_TAG = "DynamicHudEnabled";
    public static final String FLIGHT_HUD_LAYOUT_TAG = "FlightHudLayout";
    /**
     * Keys inside each element's compound in the FlightHudLayout sub-tag.
     */
    public static final String LAYOUT_OFFSET_X_TAG = "OffsetX";
    public static final String LAYOUT_OFFSET_Y_TAG = "OffsetY";
    public static final String LAYOUT_SCALE_TAG = "Scale";
    public static final String LAYOUT_VISIBLE_TAG = "Visible";

    /**
     * Element keys for the layout sub-tag. getHudElementLayout accepts any string, not only these.
     */
    public static final String[] HUD_ELEMENT_IDS = {
            "attitude", "heading", "altitude", "speed", "navigation"
    };
    /**
     * Caps the list in toggleTarget and is the denominator shown in the tooltip.
     */
    private static final int MAX_TARGETS = 12;
    /**
     * Names are trimmed first and then cut to this length, so a 60-character name keeps its first
     * 48 characters.
     */
    private static final int MAX_TARGET_NAME_LENGTH = 48;
    /**
     * The flight HUD scale is clamped to this range both when it is saved and when it is read.
     */
    private static final float MIN_FLIGHT_HUD_SCALE = 0.5f;
    private static final float MAX_FLIGHT_HUD_SCALE = 1.5f;
    /**
     * Per-element scale is clamped only when read in getHudElementScale, because saved layouts are
     * stored exactly as given.
     */
    private static final float MIN_ELEMENT_SCALE = 0.3f;
    private static final float MAX_ELEMENT_SCALE = 3.0f;
    private static final int MAX_ELEMENT_OFFSET = 300;

    public EngineMonitorHelmetItem(Properties properties) {
        // Lets the helmet be placed as a standing or wall skull block, with Direction.DOWN passed
        // to the parent as the attachment direction.
        super(ModBlocks.PILOT_HELMET_SKULL.get(), ModBlocks.PILOT_HELMET_WALL_SKULL.get(), properties, Direction.DOWN);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        // Pruning runs only on the server, on every tick the stack spends in an inventory. The
        // data is rewritten only when an entry is actually removed.
        if (!level.isClientSide) {
            pruneDestroyedTargets(stack, level);
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // The HUD display check comes first, so a display is never treated as a monitoring target.
        // Returning PASS without sneak lets the display's own click handling run.
        if (blockEntity instanceof HudDisplayBlockEntity display) {
            if (player != null && player.isShiftKeyDown()) {
                if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                    // copyTag yields a snapshot: later edits to the helmet's targets or layout do
                    // not change the tag handed to the display.
                    display.setMonitorData(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
                    serverPlayer.displayClientMessage(Component.translatable("message.aeroengineering.hud_display.bound"), true);
                }
                // SUCCESS is returned on both client and server, while only the server applies the
                // data and shows the message.
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        // A block qualifies as a target if it provides goggle information, is engine-monitorable,
        // or is a nav table. pruneDestroyedTargets uses the same test. Any other block falls
        // through to super.useOn, which places the helmet as a block.
        if (!(blockEntity instanceof IHaveGoggleInformation)
                && !(blockEntity instanceof IEngineMonitorable)
                && !(blockEntity instanceof NavTableBlockEntity)) {
            return super.useOn(context);
        }
        if (player != null && player.isShiftKeyDown()) {
            // A null result means the block lies in the ordinary world rather than inside a
            // physicalized sub-level. Targets must share one sub-level, so there is nothing to
            // bind to.
            SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
            if (subLevel == null) {
                if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.displayClientMessage(Component.translatable("message.aeroengineering.monitor_helmet.not_physicalized"), true);
                }
                return InteractionResult.FAIL;
            }
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                // Bindings are keyed by the sub-level's UUID, so every target on the helmet must
                // come from the same structure.
                UUID structureId = subLevel.getUniqueId();
                BindingResult result = toggleTarget(stack, level, structureId, pos);
                serverPlayer.displayClientMessage(Component.translatable(result.translationKey), true);
            }
            return InteractionResult.SUCCESS;
        }
        // Without sneak, a qualifying block returns PASS instead of placing the helmet against it.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        return swapWithEquipmentSlot(this, level, player, usedHand);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.HEAD;
    }

    @Override
    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    /**
     * The checks run in a fixed order: structure match, then removal, then sensor uniqueness, then
     * capacity. Because removal is tried before the capacity check, a helmet holding 12 targets
     * can still unbind one of them, while a 13th new position returns FULL.
     */
    private static BindingResult toggleTarget(ItemStack stack, Level level, UUID structureId, BlockPos pos) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Returns null both when no ID is stored and when the stored string does not parse, so a
        // malformed ID counts as unbound.
        UUID existingStructureId = readStructureId(tag);
        if (existingStructureId != null && !existingStructureId.equals(structureId)) {
            return BindingResult.WRONG_STRUCTURE;
        }
        // When the key is missing, getList returns an empty list, so a fresh helmet goes straight
        // to the add path.
        ListTag targets = tag.getList(TARGETS_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < targets.size(); i++) {
            CompoundTag target = targets.getCompound(i);
            BlockPos targetPos = NbtUtils.readBlockPos(target, TARGET_POS_TAG).orElse(null);
            if (pos.equals(targetPos)) {
                targets.remove(i);
                // Removing the last target also clears the structure ID, so the helmet can next be
                // bound to a different structure.
                if (targets.isEmpty()) {
                    tag.remove(TARGETS_TAG);
                    tag.remove(STRUCTURE_ID_TAG);
                } else {
                    tag.put(TARGETS_TAG, targets);
                }
                CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
                return BindingResult.REMOVED;
            }
        }
        // Each sensor type (altitude, velocity, gimbal, nav table) may only be bound once.
        TargetType newTargetType = getTargetType(level, pos);
        // Types are resolved from the block entities present right now. OTHER is never limited.
        // This check runs before the capacity check, so a duplicate sensor reports
        // SENSOR_SLOT_FULL even when the list is full.
        if (newTargetType != TargetType.OTHER && hasTargetType(level, targets, newTargetType)) {
            return BindingResult.SENSOR_SLOT_FULL;
        }
        if (targets.size() >= MAX_TARGETS) {
            return BindingResult.FULL;
        }
        CompoundTag target = new CompoundTag();
        // A new entry holds only its position. Readers treat the missing keys as enabled, unnamed,
        // with no saved entry list, and with no inversions.
        target.put(TARGET_POS_TAG, NbtUtils.writeBlockPos(pos));
        targets.add(target);
        // Rewriting the ID is harmless, because any stored ID has already been checked to equal
        // structureId.
        tag.putString(STRUCTURE_ID_TAG, structureId.toString());
        tag.put(TARGETS_TAG, targets);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
        return BindingResult.ADDED;
    }

    /**
     * Re-reads the block entity at each bound position. Entries without a readable Pos are
     * skipped.
     */
    private static boolean hasTargetType(Level level, ListTag targets, TargetType targetType) {
        for (int i = 0; i < targets.size(); i++) {
            BlockPos targetPos = NbtUtils.readBlockPos(targets.getCompound(i), TARGET_POS_TAG).orElse(null);
            if (targetPos != null && getTargetType(level, targetPos) == targetType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only these four block entity classes map to limited sensor slots. Anything else, including
     * no block entity at all, is OTHER.
     */
    private static TargetType getTargetType(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof AltitudeSensorBlockEntity) {
            return TargetType.ALTITUDE;
        }
        if (blockEntity instanceof VelocitySensorBlockEntity) {
            return TargetType.VELOCITY;
        }
        if (blockEntity instanceof GimbalSensorBlockEntity) {
            return TargetType.ATTITUDE;
        }
        if (blockEntity instanceof NavTableBlockEntity) {
            return TargetType.NAVIGATION;
        }
        return TargetType.OTHER;
    }

    /**
     * Returns null if the helmet is unbound or the stored ID does not parse.
     */
    public static UUID getStructureId(ItemStack stack) {
        return readStructureId(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
    }

    /**
     * Returns a new list in stored order. Entries whose Pos cannot be read are left out, so the
     * count can be lower than the stored list's size.
     */
    public static List<BlockPos> getTargets(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ListTag targets = tag.getList(TARGETS_TAG, Tag.TAG_COMPOUND);
        List<BlockPos> result = new ArrayList<>();
        for (int i = 0; i < targets.size(); i++) {
            BlockPos pos = NbtUtils.readBlockPos(targets.getCompound(i), TARGET_POS_TAG).orElse(null);
            if (pos != null) {
                result.add(pos);
            }
        }
        return result;
    }

    /**
     * Returns true only when it rewrote the stack's data. The loop runs from the end so that
     * removing index i does not shift the entries still to be visited.
     */
    public static boolean pruneDestroyedTargets(ItemStack stack, Level level) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ListTag targets = tag.getList(TARGETS_TAG, Tag.TAG_COMPOUND);
        if (targets.isEmpty()) {
            return false;
        }
        boolean changed = false;
        for (int i = targets.size() - 1; i >= 0; i--) {
            CompoundTag target = targets.getCompound(i);
            BlockPos targetPos = NbtUtils.readBlockPos(target, TARGET_POS_TAG).orElse(null);
            // An entry without a readable position can never match anything, so it is removed
            // unconditionally.
            if (targetPos == null) {
                targets.remove(i);
                changed = true;
                continue;
            }
            // Positions in unloaded chunks are kept, because their blocks cannot be checked.
            if (!level.isLoaded(targetPos)) {
                continue;
            }
            BlockEntity blockEntity = level.getBlockEntity(targetPos);
            if (!(blockEntity instanceof IHaveGoggleInformation)
                    && !(blockEntity instanceof IEngineMonitorable)
                    && !(blockEntity instanceof NavTableBlockEntity)) {
                targets.remove(i);
                changed = true;
            }
        }
        // Leaving the stack untouched when nothing changed avoids rewriting its data on every
        // tick.
        if (!changed) {
            return false;
        }
        // Same cleanup as in toggleTarget: an empty list also drops the structure ID.
        if (targets.isEmpty()) {
            tag.remove(TARGETS_TAG);
            tag.remove(STRUCTURE_ID_TAG);
        } else {
            tag.put(TARGETS_TAG, targets);
        }
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
        return true;
    }

    /**
     * Looks only at the first entry at pos. Returns null when no name is stored or the stored name
     * is blank after trimming.
     */
    public static String getTargetName(ItemStack stack, BlockPos pos) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ListTag targets = tag.getList(TARGETS_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < targets.size(); i++) {
            CompoundTag target = targets.getCompound(i);
            BlockPos targetPos = NbtUtils.readBlockPos(target, TARGET_POS_TAG).orElse(null);
            if (pos.equals(targetPos) && target.contains(TARGET_NAME_TAG)) {
                String name = target.getString(TARGET_NAME_TAG).trim();
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    public static boolean isTargetEnabled(ItemStack stack, BlockPos pos) {
        CompoundTag target = getTargetTag(stack, pos);
        // Defaults to enabled when the position is not bound or the flag was never saved, so newly
        // added targets are shown.
        return target == null || !target.contains(TARGET_ENABLED_TAG)
                || target.getBoolean(TARGET_ENABLED_TAG);
    }

    /**
     * Returns null when no entry list has been saved for the target.
     */
    public static Set<String> getEnabledEntryIds(ItemStack stack, BlockPos pos) {
        CompoundTag target = getTargetTag(stack, pos);
        // An empty set is different from null: it means a list was saved, but it has no IDs in it.
        if (target == null || !target.contains(TARGET_ENTRIES_TAG)) {
            return null;
        }
        ListTag entries = target.getList(TARGET_ENTRIES_TAG, Tag.TAG_STRING);
        Set<String> result = new HashSet<>();
        for (int i = 0; i < entries.size(); i++) {
            result.add(entries.getString(i));
        }
        return result;
    }

    public static boolean shouldInvertAttitude(ItemStack stack, BlockPos pos) {
        // These five inversion and hide flags read false when the target or key is missing,
        // because getBoolean returns false for an absent key.
        CompoundTag target = getTargetTag(stack, pos);
        return target != null && target.getBoolean(TARGET_INVERT_ATTITUDE_TAG);
    }

    public static boolean shouldInvertPitch(ItemStack stack, BlockPos pos) {
        CompoundTag target = getTargetTag(stack, pos);
        return target != null && target.getBoolean(TARGET_INVERT_PITCH_TAG);
    }

    public static boolean shouldInvertRoll(ItemStack stack, BlockPos pos) {
        CompoundTag target = getTargetTag(stack, pos);
        return target != null && target.getBoolean(TARGET_INVERT_ROLL_TAG);
    }

    public static boolean shouldInvertVelocity(ItemStack stack, BlockPos pos) {
        CompoundTag target = getTargetTag(stack, pos);
        return target != null && target.getBoolean(TARGET_INVERT_VELOCITY_TAG);
    }

    public static boolean shouldHideLeftHud(ItemStack stack, BlockPos pos) {
        CompoundTag target = getTargetTag(stack, pos);
        return target != null && target.getBoolean(TARGET_HIDE_LEFT_HUD_TAG);
    }


    public static float getFlightHudScale(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Defaults to 1.0 when unset. A stored value is clamped, so 2.0 reads as 1.5 and 0.2 reads
        // as 0.5.
        if (!tag.contains(FLIGHT_HUD_SCALE_TAG)) return 1.0f;
        return Math.clamp(tag.getFloat(FLIGHT_HUD_SCALE_TAG), MIN_FLIGHT_HUD_SCALE, MAX_FLIGHT_HUD_SCALE);
    }

    // --- 元素级布局 API (FlightHudLayout sub-tag: element → {OffsetX, OffsetY, Scale, Visible}) ---

    public static CompoundTag getFlightHudLayout(ItemStack stack) {
        // getCompound returns an empty compound when the key is missing, so callers never receive
        // null. The result comes from a copy of the data.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.getCompound(FLIGHT_HUD_LAYOUT_TAG);
    }

    public static CompoundTag getHudElementLayout(ItemStack stack, String elementId) {
        CompoundTag layout = getFlightHudLayout(stack);
        // A stored element compound is returned as is and may lack keys, which is why the getters
        // below check for or default each key. For example, a stored {OffsetX:10} gives OffsetY 0
        // through getInt's default, scale 1.0 and visible true.
        if (layout.contains(elementId)) {
            return layout.getCompound(elementId);
        }
        CompoundTag defaults = new CompoundTag();
        defaults.putInt(LAYOUT_OFFSET_X_TAG, 0);
        defaults.putInt(LAYOUT_OFFSET_Y_TAG, 0);
        defaults.putFloat(LAYOUT_SCALE_TAG, 1.0f);
        defaults.putBoolean(LAYOUT_VISIBLE_TAG, true);
        return defaults;
    }

    public static int getHudElementOffsetX(ItemStack stack, String elementId) {
        return getHudElementLayout(stack, elementId).getInt(LAYOUT_OFFSET_X_TAG);
    }

    public static int getHudElementOffsetY(ItemStack stack, String elementId) {
        return getHudElementLayout(stack, elementId).getInt(LAYOUT_OFFSET_Y_TAG);
    }

    public static float getHudElementScale(ItemStack stack, String elementId) {
        CompoundTag el = getHudElementLayout(stack, elementId);
        if (!el.contains(LAYOUT_SCALE_TAG)) return 1.0f;
        // Clamps to the element range, so a stored 5.0 reads as 3.0 and 0.1 reads as 0.3.
        return Math.clamp(el.getFloat(LAYOUT_SCALE_TAG), MIN_ELEMENT_SCALE, MAX_ELEMENT_SCALE);
    }

    public static boolean isHudElementVisible(ItemStack stack, String elementId) {
        CompoundTag el = getHudElementLayout(stack, elementId);
        // An element is visible unless Visible is explicitly saved as false.
        return !el.contains(LAYOUT_VISIBLE_TAG) || el.getBoolean(LAYOUT_VISIBLE_TAG);
    }

    /**
     * Save an entire FlightHudLayout sub-tag to the helmet stack.
     */
    public static void saveFlightHudLayout(ItemStack stack, CompoundTag layout) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Replaces the whole layout sub-tag and applies no clamping to offsets or scales.
        tag.put(FLIGHT_HUD_LAYOUT_TAG, layout);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    public static boolean isDynamicHudEnabled(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Dynamic HUD defaults to on when the flag was never saved.
        return !tag.contains(DYNAMIC_HUD_ENABLED_TAG) || tag.getBoolean(DYNAMIC_HUD_ENABLED_TAG);
    }

    /**
     * Updates only the first entry whose position equals pos. If pos is not bound, it writes
     * nothing, including the helmet-wide scale, dynamic flag and layout, and returns false.
     * entryIds is iterated without a null check.
     */
    public static boolean updateTargetHudSettings(ItemStack stack, BlockPos pos, String name, boolean enabled,
                                                  List<String> entryIds,
                                                  boolean invertAttitude, boolean invertPitch, boolean invertRoll,
                                                  boolean invertVelocity, boolean hideLeftHud,
                                                  float flightHudScale, boolean dynamicHudEnabled,
                                                  CompoundTag flightHudLayout) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ListTag targets = tag.getList(TARGETS_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < targets.size(); i++) {
            CompoundTag target = targets.getCompound(i);
            BlockPos targetPos = NbtUtils.readBlockPos(target, TARGET_POS_TAG).orElse(null);
            if (!pos.equals(targetPos)) continue;

            String trimmedName = name == null ? "" : name.trim();
            // A null or blank name removes the key, so getTargetName then returns null.
            if (trimmedName.isEmpty()) {
                target.remove(TARGET_NAME_TAG);
            } else {
                target.putString(TARGET_NAME_TAG, trimmedName.length() > MAX_TARGET_NAME_LENGTH
                        ? trimmedName.substring(0, MAX_TARGET_NAME_LENGTH) : trimmedName);
            }
            target.putBoolean(TARGET_ENABLED_TAG, enabled);
            // The entry list is rebuilt from scratch, with null and blank IDs dropped. After a
            // save, getEnabledEntryIds returns a set for this target, even if that set is empty.
            ListTag entries = new ListTag();
            for (String entryId : entryIds) {
                if (entryId != null && !entryId.isBlank()) {
                    entries.add(StringTag.valueOf(entryId));
                }
            }
            target.put(TARGET_ENTRIES_TAG, entries);
            target.putBoolean(TARGET_INVERT_ATTITUDE_TAG, invertAttitude);
            target.putBoolean(TARGET_INVERT_PITCH_TAG, invertPitch);
            target.putBoolean(TARGET_INVERT_ROLL_TAG, invertRoll);
            target.putBoolean(TARGET_INVERT_VELOCITY_TAG, invertVelocity);
            target.putBoolean(TARGET_HIDE_LEFT_HUD_TAG, hideLeftHud);
            targets.set(i, target);
            tag.put(TARGETS_TAG, targets);
            // The scale is clamped before it is stored, for example 0.1 is stored as 0.5.
            tag.putFloat(FLIGHT_HUD_SCALE_TAG, Math.clamp(flightHudScale, MIN_FLIGHT_HUD_SCALE, MAX_FLIGHT_HUD_SCALE));
            tag.putBoolean(DYNAMIC_HUD_ENABLED_TAG, dynamicHudEnabled);
            // A null layout keeps the existing FlightHudLayout instead of clearing it.
            if (flightHudLayout != null) {
                tag.put(FLIGHT_HUD_LAYOUT_TAG, flightHudLayout);
            }
            CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
            return true;
        }
        return false;
    }

    /**
     * Returns the first matching compound, taken from a copy of the stack's data, so changing it
     * does not affect the stack. Returns null when pos is not bound.
     */
    private static CompoundTag getTargetTag(ItemStack stack, BlockPos pos) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ListTag targets = tag.getList(TARGETS_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < targets.size(); i++) {
            CompoundTag target = targets.getCompound(i);
            BlockPos targetPos = NbtUtils.readBlockPos(target, TARGET_POS_TAG).orElse(null);
            if (pos.equals(targetPos)) {
                return target;
            }
        }
        return null;
    }

    private static UUID readStructureId(CompoundTag tag) {
        if (!tag.contains(STRUCTURE_ID_TAG)) {
            return null;
        }
        try {
            // UUID.fromString throws on malformed input. The exception is turned into null, the
            // same result as a missing key.
            return UUID.fromString(tag.getString(STRUCTURE_ID_TAG));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        UUID structureId = getStructureId(stack);
        // The count excludes entries with unreadable positions, so it can differ from the stored
        // list's size.
        int targetCount = getTargets(stack).size();
        if (structureId != null) {
            tooltip.add(Component.translatable("tooltip.aeroengineering.monitor_helmet.structure",
                    structureId.toString()).withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("tooltip.aeroengineering.monitor_helmet.targets",
                targetCount, MAX_TARGETS).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Each result carries the translation key that useOn shows in the action bar after a toggle.
     */
    private enum BindingResult {
        ADDED("message.aeroengineering.monitor_helmet.bound"),
        REMOVED("message.aeroengineering.monitor_helmet.removed"),
        WRONG_STRUCTURE("message.aeroengineering.monitor_helmet.wrong_structure"),
        FULL("message.aeroengineering.monitor_helmet.full"),
        SENSOR_SLOT_FULL("message.aeroengineering.monitor_helmet.sensor_slot_full");

        private final String translationKey;

        BindingResult(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * Sensor slot categories used by toggleTarget. Every category except OTHER may appear at most
     * once per helmet.
     */
    private enum TargetType {
        OTHER,
        ALTITUDE,
        VELOCITY,
        ATTITUDE,
        NAVIGATION
    }
}
