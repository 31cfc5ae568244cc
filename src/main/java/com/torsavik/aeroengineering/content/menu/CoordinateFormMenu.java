/*
 * Backs the coordinate-form screen, which has no slots and keeps only the hand holding the form
 * and the form's coordinate data at opening time. The server writes the hand and data into the
 * opening buffer with writeOpeningData, and the client's buffer constructor reads them back in the
 * same order through readData.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.content.item.CoordinateFormItem;
import com.torsavik.aeroengineering.registry.ModItems;
import com.torsavik.aeroengineering.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class CoordinateFormMenu extends AbstractContainerMenu {
    private final InteractionHand hand;
    /**
     * May be null when the form had no data, since writeOpeningData sends a false flag for that
     * case and readData then returns null.
     */
    private final CoordinateFormItem.CoordinateData initialData;

    public CoordinateFormMenu(MenuType<?> type, int containerId, Inventory playerInventory,
                              RegistryFriendlyByteBuf extraData) {
        this(type, containerId, playerInventory, extraData.readEnum(InteractionHand.class), readData(extraData));
    }

    public CoordinateFormMenu(int containerId, Inventory playerInventory, InteractionHand hand, ItemStack stack) {
        this(ModMenuTypes.COORDINATE_FORM.get(), containerId, playerInventory, hand, CoordinateFormItem.getData(stack));
    }

    private CoordinateFormMenu(MenuType<?> type, int containerId, Inventory playerInventory, InteractionHand hand,
                               CoordinateFormItem.CoordinateData initialData) {
        super(type, containerId);
        this.hand = hand;
        this.initialData = initialData;
    }

    private static CoordinateFormItem.CoordinateData readData(RegistryFriendlyByteBuf extraData) {
        // The leading flag is written by writeOpeningData; false means no coordinates follow.
        if (!extraData.readBoolean()) {
            return null;
        }
        Vec3 position = new Vec3(extraData.readDouble(), extraData.readDouble(), extraData.readDouble());
        // The heading is passed through normalizeHeading before it is stored.
        int heading = CoordinateFormItem.normalizeHeading(extraData.readVarInt());
        return new CoordinateFormItem.CoordinateData(position, heading);
    }

    public static void writeOpeningData(RegistryFriendlyByteBuf extraData, InteractionHand hand, ItemStack stack) {
        // Field order is hand, presence flag, x, y, z, heading; the buffer constructor and
        // readData must read them in exactly this order.
        extraData.writeEnum(hand);
        CoordinateFormItem.CoordinateData data = CoordinateFormItem.getData(stack);
        extraData.writeBoolean(data != null);
        if (data != null) {
            extraData.writeDouble(data.position().x);
            extraData.writeDouble(data.position().y);
            extraData.writeDouble(data.position().z);
            extraData.writeVarInt(data.headingDegrees());
        }
    }

    public InteractionHand getHand() {
        return this.hand;
    }

    public CoordinateFormItem.CoordinateData getInitialData() {
        return this.initialData;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so a shift-click has nothing to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays valid only while the hand it was opened with still holds a coordinate
        // form; switching or dropping the form closes the screen.
        return ModItems.COORDINATE_FORM.isIn(player.getItemInHand(this.hand));
    }
}
