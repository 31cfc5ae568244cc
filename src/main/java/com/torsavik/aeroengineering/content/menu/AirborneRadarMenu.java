/*
 * Backs the radar screen with 36 player inventory slots, then six frequency slots that hold
 * single-item markers, plus three synced integers for the switch, confirm and launch signal
 * strengths. The server builds it from the radar block entity. The client builds it from a buffer
 * holding the block position and an NBT snapshot, which is applied to the client-side block entity
 * first. Clicks and shift-clicks store a one-count copy in a frequency slot or clear it, never
 * taking items from the player, and on the server each change is forwarded to the block entity.
 * Strength getters read the live block entity on the server and the last synced value on the
 * client.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity;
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

public class AirborneRadarMenu extends AbstractContainerMenu {
    /**
     * Menu slot indices 0-35 are the player inventory, added first; the frequency slots follow, so
     * frequency slot n is menu slot 36 + n.
     */
    private static final int PLAYER_SLOT_COUNT = 36;
    private static final int FREQUENCY_SLOT_COUNT = 6;
    /**
     * The only button id clickMenuButton accepts; any other id is refused.
     */
    public static final int RESET_LAUNCHERS_BUTTON = 0;

    private final Inventory playerInventory;
    /**
     * May be null, since readRadar returns null when there is no client world or no radar at the
     * sent position; stillValid then returns false and every forwarding step is skipped.
     */
    @Nullable
    private final AirborneRadarBlockEntity radar;
    /**
     * Handler shown by the six frequency slots; edits land here first and, on the server, are
     * repeated into the radar with setFrequencyItem.
     */
    private final ItemStackHandler frequencyItems;
    private final boolean clientSide;
    /**
     * Client copies of the three strengths, written by the data slots' set when the server syncs;
     * they stay 0 until the first sync arrives.
     */
    private int clientSwitchStrength;
    private int clientConfirmStrength;
    private int clientLaunchStrength;

    public AirborneRadarMenu(MenuType<?> type, int containerId, Inventory playerInventory,
                             RegistryFriendlyByteBuf extraData) {
        this(type, containerId, playerInventory, readRadar(extraData));
    }

    public AirborneRadarMenu(int containerId, Inventory playerInventory, AirborneRadarBlockEntity radar) {
        this(ModMenuTypes.AIRBORNE_RADAR.get(), containerId, playerInventory, radar);
    }

    private AirborneRadarMenu(MenuType<?> type, int containerId, Inventory playerInventory,
                              @Nullable AirborneRadarBlockEntity radar) {
        super(type, containerId);
        this.playerInventory = playerInventory;
        this.radar = radar;
        // Without a radar the slots still need a backing handler, so an empty six-slot handler is
        // used.
        this.frequencyItems = radar == null ? new ItemStackHandler(FREQUENCY_SLOT_COUNT) : radar.copyFrequencyItems();
        this.clientSide = playerInventory.player.level().isClientSide();

        // Player slots must be added before frequency slots so the index split at
        // PLAYER_SLOT_COUNT used by clicked and quickMoveStack holds.
        this.addPlayerSlots(8, 110);
        this.addFrequencySlots();

        // On the server each get reads the live radar value so changes can be detected and sent;
        // on the client the received value arrives through set, and get returns the stored field
        // instead.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return !AirborneRadarMenu.this.clientSide && AirborneRadarMenu.this.radar != null
                        ? AirborneRadarMenu.this.radar.getSwitchReceivedStrength()
                        : AirborneRadarMenu.this.clientSwitchStrength;
            }

            @Override
            public void set(int value) {
                AirborneRadarMenu.this.clientSwitchStrength = value;
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return !AirborneRadarMenu.this.clientSide && AirborneRadarMenu.this.radar != null
                        ? AirborneRadarMenu.this.radar.getConfirmReceivedStrength()
                        : AirborneRadarMenu.this.clientConfirmStrength;
            }

            @Override
            public void set(int value) {
                AirborneRadarMenu.this.clientConfirmStrength = value;
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return !AirborneRadarMenu.this.clientSide && AirborneRadarMenu.this.radar != null
                        ? AirborneRadarMenu.this.radar.getLaunchReceivedStrength()
                        : AirborneRadarMenu.this.clientLaunchStrength;
            }

            @Override
            public void set(int value) {
                AirborneRadarMenu.this.clientLaunchStrength = value;
            }
        });
    }

    @OnlyIn(Dist.CLIENT)
    @Nullable
    private static AirborneRadarBlockEntity readRadar(RegistryFriendlyByteBuf extraData) {
        // Position and NBT are both read before any early return, so the buffer is consumed in its
        // written order whether or not a radar is found.
        BlockPos radarPos = extraData.readBlockPos();
        CompoundTag syncTag = extraData.readNbt();
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }

        BlockEntity blockEntity = level.getBlockEntity(radarPos);
        if (blockEntity instanceof AirborneRadarBlockEntity radar) {
            // readNbt may yield null; the radar is then returned without refreshing its client
            // state.
            if (syncTag != null) {
                radar.readClient(syncTag, extraData.registryAccess());
            }
            return radar;
        }
        return null;
    }

    private void addPlayerSlots(int startX, int startY) {
        // The three main rows use inventory indices 9-35, e.g. row 1, column 2 gives 2 + 1 * 9 + 9
        // = 20, each slot 18 pixels from the next.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(this.playerInventory, column + row * 9 + 9,
                        startX + column * 18, startY + row * 18));
            }
        }
        // Hotbar indices 0-8 sit 58 pixels below the first row, leaving 4 pixels after the 54
        // pixels of three rows; with startY 110 that is y = 168.
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(this.playerInventory, column, startX + column * 18, startY + 58));
        }
    }

    private void addFrequencySlots() {
        // Two columns at x 48 and 70 and three rows at y 30, 56 and 82; handler indices run left
        // to right, then top to bottom.
        this.addSlot(new SlotItemHandler(this.frequencyItems, 0, 48, 30));
        this.addSlot(new SlotItemHandler(this.frequencyItems, 1, 70, 30));
        this.addSlot(new SlotItemHandler(this.frequencyItems, 2, 48, 56));
        this.addSlot(new SlotItemHandler(this.frequencyItems, 3, 70, 56));
        this.addSlot(new SlotItemHandler(this.frequencyItems, 4, 48, 82));
        this.addSlot(new SlotItemHandler(this.frequencyItems, 5, 70, 82));
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Player slots and the outside-the-window id -999, which is below 36, keep vanilla click
        // handling.
        if (slotId < PLAYER_SLOT_COUNT) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        // Ids past the last frequency slot and throw clicks do nothing, so a frequency marker can
        // never be dropped.
        if (slotId >= PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT || clickType == ClickType.THROW) {
            return;
        }

        // Frequency slots only hold a single-item copy of the carried stack; nothing is consumed
        int frequencySlot = slotId - PLAYER_SLOT_COUNT;
        ItemStack carried = this.getCarried();
        // An empty cursor clears the slot; otherwise one item is copied and the cursor keeps its
        // full stack, e.g. carrying 16 items stores 1 while the cursor still holds 16.
        ItemStack stored = carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1);
        this.frequencyItems.setStackInSlot(frequencySlot, stored);
        this.getSlot(slotId).setChanged();
        // Only the server writes to the block entity; the client changes its own handler so the
        // screen updates at once.
        if (!this.clientSide && this.radar != null) {
            this.radar.setFrequencyItem(frequencySlot, stored);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking a player slot puts a one-count copy in the first empty frequency slot;
        // with all six filled nothing happens, and the player's stack is never reduced.
        if (index < PLAYER_SLOT_COUNT) {
            ItemStack input = this.slots.get(index).getItem();
            if (!input.isEmpty()) {
                for (int slot = 0; slot < FREQUENCY_SLOT_COUNT; slot++) {
                    if (this.frequencyItems.getStackInSlot(slot).isEmpty()) {
                        ItemStack stored = input.copyWithCount(1);
                        this.frequencyItems.setStackInSlot(slot, stored);
                        this.getSlot(PLAYER_SLOT_COUNT + slot).setChanged();
                        if (!this.clientSide && this.radar != null) {
                            this.radar.setFrequencyItem(slot, stored);
                        }
                        break;
                    }
                }
            }
        } else if (index < PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT) {
            int slot = index - PLAYER_SLOT_COUNT;
            this.frequencyItems.setStackInSlot(slot, ItemStack.EMPTY);
            this.getSlot(index).setChanged();
            if (!this.clientSide && this.radar != null) {
                this.radar.setFrequencyItem(slot, ItemStack.EMPTY);
            }
        }
        // Returning EMPTY in every case reports that nothing moved, which ends vanilla's repeated
        // quick-move loop after one pass.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click gathering is limited to player slots, so it never pulls frequency markers
        // onto the cursor.
        return slot.container == this.playerInventory;
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // Drag-splitting may only spread over player slots, so frequency slots change through
        // single clicks alone.
        return slot.container == this.playerInventory;
    }

    @Override
    public boolean stillValid(Player player) {
        // No radar means the menu is invalid; otherwise the radar's canPlayerUse decides.
        return this.radar != null && this.radar.canPlayerUse(player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Acts only on the server, with a radar present, for RESET_LAUNCHERS_BUTTON; returning
        // true marks the press as handled.
        if (this.clientSide || this.radar == null || id != RESET_LAUNCHERS_BUTTON) {
            return false;
        }
        this.radar.clearBoundLaunchers();
        return true;
    }

    /**
     * Uses the same source choice as the data slots: the live value on the server, the synced copy
     * on the client.
     */
    public int getSwitchStrength() {
        return !this.clientSide && this.radar != null
                ? this.radar.getSwitchReceivedStrength()
                : this.clientSwitchStrength;
    }

    public int getConfirmStrength() {
        return !this.clientSide && this.radar != null
                ? this.radar.getConfirmReceivedStrength()
                : this.clientConfirmStrength;
    }

    public int getLaunchStrength() {
        return !this.clientSide && this.radar != null
                ? this.radar.getLaunchReceivedStrength()
                : this.clientLaunchStrength;
    }
}
