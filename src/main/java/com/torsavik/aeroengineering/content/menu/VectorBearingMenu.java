/*
 * Backs a vector bearing's container screen whose ten frequency slots never take items from the
 * player: each one holds a single-count copy of whatever the cursor carries, or is cleared. Menu
 * indices run player inventory 0-35, direction frequency slots 36-43, then afterburner slots
 * 44-45, and clicked and quickMoveStack depend on that order. On the server every slot edit goes
 * both to the menu's handlers and to the bearing; on the client only the handlers change. Four
 * received strengths, the max angle and the afterburner strength reach the client through data
 * slots, read from the bearing on the server and kept in the client fields.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.content.blockentity.VectorBearingBlockEntity;
import com.torsavik.aeroengineering.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

public class VectorBearingMenu extends AbstractContainerMenu {
    /**
     * 27 main-inventory slots plus 9 hotbar slots, which are added first so they occupy menu
     * indices 0-35.
     */
    private static final int PLAYER_SLOT_COUNT = 36;
    private static final int FREQUENCY_SLOT_COUNT = 8;
    private static final int AFTERBURNER_FREQUENCY_SLOT_COUNT = 2;
    private static final int DIRECTION_COUNT = 4;
    /**
     * Also used by the screen, which draws each slot frame one pixel up and to the left of these
     * coordinates.
     */
    static final int AFTERBURNER_SLOT_X = 116;
    static final int AFTERBURNER_SLOT_GAP = 22;
    static final int AFTERBURNER_SLOT_Y = 95;
    private final Inventory playerInventory;
    /**
     * Null when the client cannot resolve the block entity; the menu then uses fresh empty
     * handlers and its own synced fields, and stillValid returns false.
     */
    @Nullable
    private final VectorBearingBlockEntity bearing;
    private final ItemStackHandler frequencyItems;
    private final ItemStackHandler afterburnerFrequencyItems;
    private final boolean clientSide;
    /**
     * Client-side cache indexed by direction 0-3, written only by the data slots' set methods.
     */
    private final int[] clientReceivedStrengths = new int[DIRECTION_COUNT];
    private int clientMaxAngle;
    private int clientAfterburnerStrength;

    public VectorBearingMenu(MenuType<?> type, int id, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(type, id, playerInventory, readBearing(extraData));
    }

    public VectorBearingMenu(int id, Inventory playerInventory, VectorBearingBlockEntity bearing) {
        this(ModMenuTypes.VECTOR_BEARING.get(), id, playerInventory, bearing);
    }

    private VectorBearingMenu(MenuType<?> type, int id, Inventory playerInventory, @Nullable VectorBearingBlockEntity bearing) {
        super(type, id);
        this.playerInventory = playerInventory;
        this.bearing = bearing;
        this.frequencyItems = bearing == null ? new ItemStackHandler(FREQUENCY_SLOT_COUNT) : bearing.copyFrequencyItems();
        this.afterburnerFrequencyItems = bearing == null ? new ItemStackHandler(AFTERBURNER_FREQUENCY_SLOT_COUNT) : bearing.copyAfterburnerFrequencyItems();

        // Decides which instance writes to the bearing: only the server-side one (clientSide
        // false) pushes edits and reads live values.
        this.clientSide = playerInventory.player.level().isClientSide;

        // Player slots must be registered before the frequency slots, or the index arithmetic in
        // clicked and quickMoveStack would point at the wrong slots.
        addPlayerSlots(8, 158);
        addFrequencySlots();
        addAfterburnerFrequencySlots();

        // The order of addDataSlot calls fixes each value's sync index (strengths 0-3, max angle
        // 4, afterburner 5), so both sides must register them in this order.
        for (int direction = 0; direction < DIRECTION_COUNT; direction++) {
            // Effectively final copy of the loop counter so the anonymous class can capture it.
            int index = direction;
            addDataSlot(new DataSlot() {

                @Override
                public int get() {
                    // On the server this reads the bearing live; on the client, or with no
                    // bearing, it returns the value last stored by set.
                    return clientSide || bearing == null ? clientReceivedStrengths[index] : bearing.getReceivedStrength(index);
                }

                @Override
                public void set(int value) {
                    clientReceivedStrengths[index] = value;
                }
            });
        }

        addDataSlot(new DataSlot() {

            @Override
            public int get() {
                return clientSide || bearing == null ? clientMaxAngle : bearing.getMaxAngle();
            }

            @Override
            public void set(int value) {
                clientMaxAngle = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return clientSide || bearing == null ? clientAfterburnerStrength : bearing.getAfterburnerReceivedStrength();
            }

            @Override
            public void set(int value) {
                clientAfterburnerStrength = value;
            }
        });
    }

    @OnlyIn(Dist.CLIENT)
    @Nullable
    private static VectorBearingBlockEntity readBearing(RegistryFriendlyByteBuf extraData) {
        // Both values are read before any early return, so the buffer is consumed even when no
        // bearing is found.
        BlockPos pos = extraData.readBlockPos();
        CompoundTag tag = extraData.readNbt();
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Any other block entity, or none at that position, yields null and the menu falls back to
        // empty handlers.
        if (blockEntity instanceof VectorBearingBlockEntity be) {
            if (tag != null) {
                // Applied before the constructor fetches the frequency handlers, so the slots
                // start from the received state.
                be.readClient(tag, extraData.registryAccess());
            }
            return be;
        }
        return null;
    }

    private void addPlayerSlots(int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9-35 form the main grid; for example row 1, column 2 is index
                // 20, placed at x+36, y+18.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0-8 sit 58 pixels below the grid's top: three 18-pixel rows plus a
            // 4-pixel gap.
            addSlot(new Slot(playerInventory, col, x + col * 18, y + 58));
        }
    }

    private void addFrequencySlots() {
        // Menu indices 36-43; handler slots 0-3 form the upper row and 4-7 the lower row, two per
        // direction panel.
        addSlot(new SlotItemHandler(frequencyItems, 0, 36, 29));
        addSlot(new SlotItemHandler(frequencyItems, 1, 58, 29));
        addSlot(new SlotItemHandler(frequencyItems, 2, 104, 29));
        addSlot(new SlotItemHandler(frequencyItems, 3, 126, 29));
        addSlot(new SlotItemHandler(frequencyItems, 4, 36, 65));
        addSlot(new SlotItemHandler(frequencyItems, 5, 58, 65));
        addSlot(new SlotItemHandler(frequencyItems, 6, 104, 65));
        addSlot(new SlotItemHandler(frequencyItems, 7, 126, 65));
    }

    private void addAfterburnerFrequencySlots() {
        addSlot(new SlotItemHandler(afterburnerFrequencyItems, 0, AFTERBURNER_SLOT_X,
            AFTERBURNER_SLOT_Y));
        // Second afterburner slot sits at x 116 + 22 = 138.
        addSlot(new SlotItemHandler(afterburnerFrequencyItems, 1, AFTERBURNER_SLOT_X
                + AFTERBURNER_SLOT_GAP, AFTERBURNER_SLOT_Y));
    }

    /**
     * Player slots get vanilla click handling; a frequency slot instead becomes a one-count copy
     * of the carried stack, or empty when nothing is carried, and the cursor stack is left
     * unchanged.
     */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < PLAYER_SLOT_COUNT) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        // Indices past the afterburner slots and throw clicks are ignored, so nothing can be
        // dropped out of a frequency slot.
        if (slotId >= PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT + AFTERBURNER_FREQUENCY_SLOT_COUNT || clickType == ClickType.THROW) {
            return;
        }

        // For example slotId 44 gives slot 8, which the else branch maps to afterburner slot 0.
        int slot = slotId - PLAYER_SLOT_COUNT;
        ItemStack held = getCarried();
        ItemStack insert = ItemStack.EMPTY;
        if (!held.isEmpty()) {
            insert = held.copy();
            insert.setCount(1);
        }
        if (slot < FREQUENCY_SLOT_COUNT) {
            frequencyItems.setStackInSlot(slot, insert);
            // The client only updates its own handler so the change shows at once; the server also
            // writes it into the bearing.
            if (!clientSide && bearing != null) {
                bearing.setFrequencyItem(slot, insert);
            }
        } else {
            int afterburnerSlot = slot - FREQUENCY_SLOT_COUNT;
            afterburnerFrequencyItems.setStackInSlot(afterburnerSlot, insert);
            if (!clientSide && bearing != null) {
                bearing.setAfterburnerFrequencyItem(afterburnerSlot, insert);
            }
        }
        getSlot(slotId).setChanged();
    }

    /**
     * Shift-clicking a player stack places a one-count copy in the first empty slot, scanning
     * direction slots 0-7 then afterburner 0-1, and leaves the player's stack untouched;
     * shift-clicking a frequency slot clears it.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < PLAYER_SLOT_COUNT) {
            ItemStack stack = slots.get(index).getItem();
            if (!stack.isEmpty()) {
                for (int slot = 0; slot < FREQUENCY_SLOT_COUNT + AFTERBURNER_FREQUENCY_SLOT_COUNT; slot++) {
                    boolean available = slot < FREQUENCY_SLOT_COUNT
                            ? frequencyItems.getStackInSlot(slot).isEmpty()
                            : afterburnerFrequencyItems.getStackInSlot(slot - FREQUENCY_SLOT_COUNT).isEmpty();
                    if (available) {
                        ItemStack copy = stack.copy();
                        copy.setCount(1);
                        if (slot < FREQUENCY_SLOT_COUNT) {
                            frequencyItems.setStackInSlot(slot, copy);
                            if (!clientSide && bearing != null) {
                                bearing.setFrequencyItem(slot, copy);
                            }
                        } else {
                            int afterburnerSlot = slot - FREQUENCY_SLOT_COUNT;
                            afterburnerFrequencyItems.setStackInSlot(afterburnerSlot, copy);
                            if (!clientSide && bearing != null) {
                                bearing.setAfterburnerFrequencyItem(afterburnerSlot, copy);
                            }
                        }
                        // Maps back to the menu index, for example scan position 9 becomes menu
                        // slot 45.
                        getSlot(PLAYER_SLOT_COUNT + slot).setChanged();
                        break;
                    }
                }
            }
        } else if (index < PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT + AFTERBURNER_FREQUENCY_SLOT_COUNT) {
            int slot = index - PLAYER_SLOT_COUNT;
            if (slot < FREQUENCY_SLOT_COUNT) {
                frequencyItems.setStackInSlot(slot, ItemStack.EMPTY);
                if (!clientSide && bearing != null) {
                    bearing.setFrequencyItem(slot, ItemStack.EMPTY);
                }
            } else {
                int afterburnerSlot = slot - FREQUENCY_SLOT_COUNT;
                afterburnerFrequencyItems.setStackInSlot(afterburnerSlot, ItemStack.EMPTY);
                if (!clientSide && bearing != null) {
                    bearing.setAfterburnerFrequencyItem(afterburnerSlot, ItemStack.EMPTY);
                }
            }
            getSlot(index).setChanged();
        }
        // Always empty, so vanilla's quick-move loop stops after one pass.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click gathering may pull only from player slots, never from the frequency slots.
        return slot.container == playerInventory;
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // Drag-splitting likewise spreads items over player slots only.
        return slot.container == playerInventory;
    }

    @Override
    public boolean stillValid(Player player) {
        return bearing != null && bearing.canPlayerUse(player);
    }

    /**
     * The button id carries the angle itself: ids 0-90 set the bearing's max angle on the server
     * and return true; any other id, or a call on the client or without a bearing, returns false.
     */
    public boolean clickMenuButton(Player player, int id) {
        if (clientSide || bearing == null) {
            return false;
        }
        if (id >= 0 && id <= 90) {
            bearing.setMaxAngle(id);
            return true;
        }
        return false;
    }

    /**
     * Out-of-range indices return 0 instead of throwing.
     */
    public int getReceivedStrength(int directionIndex) {
        if (directionIndex < 0 || directionIndex >= DIRECTION_COUNT) {
            return 0;
        }
        return clientSide || bearing == null ? clientReceivedStrengths[directionIndex] : bearing.getReceivedStrength(directionIndex);
    }

    public int getMaxAngle() {
        return clientSide || bearing == null ? clientMaxAngle : bearing.getMaxAngle();
    }

    public int getAfterburnerReceivedStrength() {
        return clientSide || bearing == null ? clientAfterburnerStrength : bearing.getAfterburnerReceivedStrength();
    }

    public Direction getControlDirection(int directionIndex) {
        if (directionIndex < 0 || directionIndex >= DIRECTION_COUNT) {
            return Direction.NORTH;
        }
        // Used only when the client could not resolve a bearing.
        if (bearing == null) {
            // Fallback ordering when no bearing is available.
            return switch (directionIndex) {
                case 0 -> Direction.EAST;
                case 1 -> Direction.WEST;
                case 2 -> Direction.SOUTH;
                default -> Direction.NORTH;
            };
        }
        return bearing.getControlDirection(directionIndex);
    }
}
