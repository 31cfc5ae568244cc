/*
 * Backs the afterburner screen with 36 player slots, then two frequency slots for single-item
 * markers, plus one synced integer for the received signal strength. The server builds it from the
 * block entity. The client reads a block position and an NBT snapshot from the opening buffer,
 * applies the snapshot to the local block entity and uses that. A frequency slot is set by copying
 * one item from the cursor or by a shift-click, and cleared by a shift-click or an empty-cursor
 * click, never using up the player's items; server-side changes are forwarded to the block entity.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.content.blockentity.EngineAfterburnerBlockEntity;
import com.torsavik.aeroengineering.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class EngineAfterburnerMenu extends AbstractContainerMenu {
    private static final int PLAYER_SLOT_COUNT = 36;
    /**
     * Frequency slot n is menu slot 36 + n, since player slots are added first.
     */
    private static final int FREQUENCY_SLOT_COUNT = 2;

    private final Inventory playerInventory;
    @Nullable
    private final EngineAfterburnerBlockEntity afterburner;
    private final ItemStackHandler frequencyItems;
    private final boolean clientSide;
    /**
     * Written by the data slot's set on the client; it stays 0 until the server sends a value.
     */
    private int clientReceivedStrength;

    public EngineAfterburnerMenu(MenuType<?> type, int containerId, Inventory playerInventory,
                                 RegistryFriendlyByteBuf extraData) {
        this(type, containerId, playerInventory, readAfterburner(extraData));
    }

    public EngineAfterburnerMenu(int containerId, Inventory playerInventory, EngineAfterburnerBlockEntity afterburner) {
        this(ModMenuTypes.ENGINE_AFTERBURNER.get(), containerId, playerInventory, afterburner);
    }

    private EngineAfterburnerMenu(MenuType<?> type, int containerId, Inventory playerInventory,
                                  @Nullable EngineAfterburnerBlockEntity afterburner) {
        super(type, containerId);
        this.playerInventory = playerInventory;
        this.afterburner = afterburner;
        // An empty two-slot handler backs the slots when there is no block entity.
        this.frequencyItems = afterburner == null
                ? new ItemStackHandler(FREQUENCY_SLOT_COUNT)
                : afterburner.copyFrequencyItems();
        this.clientSide = playerInventory.player.level().isClientSide();

        // With startY 84 the three main rows sit at y 84, 102 and 120 and the hotbar at 142.
        this.addPlayerSlots(8, 84);
        this.addFrequencySlots();

        // On the server get reads the live strength so changes are detected and sent; on the
        // client set stores the received value and get returns it.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return !EngineAfterburnerMenu.this.clientSide && EngineAfterburnerMenu.this.afterburner != null
                        ? EngineAfterburnerMenu.this.afterburner.getReceivedStrength()
                        : EngineAfterburnerMenu.this.clientReceivedStrength;
            }

            @Override
            public void set(int value) {
                EngineAfterburnerMenu.this.clientReceivedStrength = value;
            }
        });
    }

    @OnlyIn(Dist.CLIENT)
    @Nullable
    private static EngineAfterburnerBlockEntity readAfterburner(RegistryFriendlyByteBuf extraData) {
        // Both fields are read before the level check so the buffer is consumed in its written
        // order.
        BlockPos afterburnerPos = extraData.readBlockPos();
        CompoundTag syncTag = extraData.readNbt();
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }

        BlockEntity blockEntity = level.getBlockEntity(afterburnerPos);
        if (blockEntity instanceof EngineAfterburnerBlockEntity afterburner) {
            // A null tag leaves the client block entity as it was.
            if (syncTag != null) {
                afterburner.readClient(syncTag, extraData.registryAccess());
            }
            return afterburner;
        }

        return null;
    }

    private void addPlayerSlots(int startX, int startY) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // column + row * 9 + 9 maps rows 0-2 to main inventory indices 9-35; the hotbar
                // loop below then uses 0-8.
                this.addSlot(new Slot(this.playerInventory, column + row * 9 + 9,
                        startX + column * 18, startY + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(this.playerInventory, column, startX + column * 18, startY + 58));
        }
    }

    private void addFrequencySlots() {
        // Both frequency slots share the row at y 36, at x 48 and 70.
        this.addSlot(new SlotItemHandler(this.frequencyItems, 0, 48, 36));
        this.addSlot(new SlotItemHandler(this.frequencyItems, 1, 70, 36));
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Player slots and the -999 outside-click id fall through to vanilla handling.
        if (slotId < PLAYER_SLOT_COUNT) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        // Clicks past menu slot 37 and throw clicks are ignored, so markers cannot be dropped.
        if (slotId >= PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT || clickType == ClickType.THROW) {
            return;
        }

        // Frequency slots only hold a single-item copy of the carried stack; nothing is consumed
        int frequencySlot = slotId - PLAYER_SLOT_COUNT;
        ItemStack carried = this.getCarried();
        ItemStack stored = ItemStack.EMPTY;
        // A count-1 copy is stored and the cursor is left as is, so clicking with 8 items stores 1
        // and the cursor still holds 8; an empty cursor clears the slot.
        if (!carried.isEmpty()) {
            stored = carried.copy();
            stored.setCount(1);
        }

        this.frequencyItems.setStackInSlot(frequencySlot, stored);
        this.getSlot(slotId).setChanged();
        // Only the server updates the block entity; the client changes just its own handler so the
        // screen updates at once.
        if (!this.clientSide && this.afterburner != null) {
            this.afterburner.setFrequencyItem(frequencySlot, stored);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < PLAYER_SLOT_COUNT) {
            ItemStack input = this.slots.get(index).getItem();
            if (!input.isEmpty()) {
                // Fills the first empty frequency slot; with both full the shift-click does
                // nothing, and the source stack is never reduced.
                for (int slot = 0; slot < FREQUENCY_SLOT_COUNT; slot++) {
                    if (this.frequencyItems.getStackInSlot(slot).isEmpty()) {
                        ItemStack stored = input.copy();
                        stored.setCount(1);
                        this.frequencyItems.setStackInSlot(slot, stored);
                        this.getSlot(PLAYER_SLOT_COUNT + slot).setChanged();
                        if (!this.clientSide && this.afterburner != null) {
                            this.afterburner.setFrequencyItem(slot, stored);
                        }
                        break;
                    }
                }
            }
        } else if (index < PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT) {
            int slot = index - PLAYER_SLOT_COUNT;
            this.frequencyItems.setStackInSlot(slot, ItemStack.EMPTY);
            this.getSlot(index).setChanged();
            if (!this.clientSide && this.afterburner != null) {
                this.afterburner.setFrequencyItem(slot, ItemStack.EMPTY);
            }
        }
        // Always EMPTY, so vanilla's quick-move loop stops after one pass.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click gathering only draws from player slots.
        return slot.container == this.playerInventory;
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // Drag distribution skips the frequency slots.
        return slot.container == this.playerInventory;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without an afterburner the menu counts as invalid.
        return this.afterburner != null && this.afterburner.canPlayerUse(player);
    }

    public int getReceivedStrength() {
        return !this.clientSide && this.afterburner != null
                ? this.afterburner.getReceivedStrength()
                : this.clientReceivedStrength;
    }

    /**
     * Any strength above 0 counts as active, e.g. 1 is active and 0 is not.
     */
    public boolean isSignalActive() {
        return this.getReceivedStrength() > 0;
    }
}
