/*
 * Stores a landing target position and heading in an item stack's custom data and opens a form
 * menu to edit them. Using the item on the server opens CoordinateFormMenu, handing over the hand
 * and stack. getData and setData share the same tag keys, and getData returns null until setData
 * has marked the stack configured. Headings are reduced to 0–359 on both write and read, and the
 * tooltip names a cardinal direction when the heading is within two degrees of one.
 */
package com.torsavik.aeroengineering.content.item;

import com.torsavik.aeroengineering.content.menu.CoordinateFormMenu;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CoordinateFormItem extends Item {
    private static final String X_TAG = "TargetX";
    private static final String Y_TAG = "TargetY";
    private static final String Z_TAG = "TargetZ";
    private static final String HEADING_TAG = "LandingHeading";
    /**
     * Marks a form as set; without it an unset form would read back as position 0, 0, 0, since
     * missing doubles read as 0.
     */
    private static final String CONFIGURED_TAG = "Configured";

    public CoordinateFormItem(final Properties properties) {
        // Forced to one per stack, so each form carries its own target.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand usedHand) {
        final ItemStack stack = player.getItemInHand(usedHand);
        // The menu is opened only on the server, and the buffer callback sends the hand and stack
        // to the client side of the menu.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return Component.translatable("screen.aeroengineering.coordinate_form");
                }

                @Nullable
                @Override
                public AbstractContainerMenu createMenu(final int id, final Inventory inventory, final Player player) {
                    return new CoordinateFormMenu(id, inventory, usedHand, stack);
                }
            }, buffer -> CoordinateFormMenu.writeOpeningData(buffer, usedHand, stack));
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final List<Component> tooltip,
            final TooltipFlag flag
    ) {
        final CoordinateData data = CoordinateFormItem.getData(stack);
        if (data == null) {
            tooltip.add(Component.translatable("tooltip.aeroengineering.coordinate_form.unconfigured").withStyle(ChatFormatting.GRAY));
            return;
        }

        tooltip.add(Component.translatable(
                "tooltip.aeroengineering.coordinate_form.position",
                CoordinateFormItem.format(data.position().x),
                CoordinateFormItem.format(data.position().y),
                CoordinateFormItem.format(data.position().z)
        ).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
                "tooltip.aeroengineering.coordinate_form.heading",
                CoordinateFormItem.getHeadingDisplay(data.headingDegrees())
        ).withStyle(ChatFormatting.GRAY));
    }

    public static CoordinateData getData(final ItemStack stack) {
        // A missing component is treated as empty, so getBoolean gives false and the method
        // returns null.
        final CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.getBoolean(CONFIGURED_TAG)) {
            return null;
        }

        // Normalized again on read, so a stored value outside 0–359 still comes back in range.
        final int headingDegrees = normalizeHeading(tag.getInt(HEADING_TAG));
        return new CoordinateData(
                new Vec3(tag.getDouble(X_TAG), tag.getDouble(Y_TAG), tag.getDouble(Z_TAG)),
                headingDegrees
        );
    }

    public static void setData(
            final ItemStack stack,
            final double x,
            final double y,
            final double z,
            final int headingDegrees
    ) {
        // Starts from a copy of the existing custom data, so other keys survive, and
        // CustomData.set writes the edited tag back to the stack.
        final CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putDouble(X_TAG, x);
        tag.putDouble(Y_TAG, y);
        tag.putDouble(Z_TAG, z);
        tag.putInt(HEADING_TAG, normalizeHeading(headingDegrees));
        tag.putBoolean(CONFIGURED_TAG, true);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    public static int normalizeHeading(final int degrees) {
        // floorMod keeps results non-negative: -90 gives 270, and 450 gives 90.
        return Math.floorMod(degrees, 360);
    }

    /**
     * Falls back to the numeric form when no cardinal matches, for example 45 shows as degrees.
     */
    public static Component getHeadingDisplay(final int degrees) {
        final int normalized = normalizeHeading(degrees);
        if (isNearHeading(normalized, 0)) {
            return Component.translatable("direction.aeroengineering.north");
        }
        if (isNearHeading(normalized, 90)) {
            return Component.translatable("direction.aeroengineering.east");
        }
        if (isNearHeading(normalized, 180)) {
            return Component.translatable("direction.aeroengineering.south");
        }
        if (isNearHeading(normalized, 270)) {
            return Component.translatable("direction.aeroengineering.west");
        }
        return Component.translatable("screen.aeroengineering.coordinate_form.heading_degrees", normalized);
    }

    private static boolean isNearHeading(final int heading, final int cardinal) {
        // Takes the shorter way around the circle. For heading 359 against 0, delta is 359 and 360
        // - 359 is 1, which is within 2, so it counts as north. Heading 3 gives 3 and does not
        // match.
        final int delta = Math.abs(heading - cardinal);
        return Math.min(delta, 360 - delta) <= 2;
    }

    private static String format(final double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale; 12.34
        // becomes "12.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Position and heading read from the stack. getData always passes a heading already reduced to
     * 0–359.
     */
    public record CoordinateData(Vec3 position, int headingDegrees) {
    }
}
