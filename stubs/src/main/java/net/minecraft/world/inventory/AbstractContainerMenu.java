// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots, the carried stack and the game's click handling for plain slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int quickcraftType = -1, quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new LinkedHashSet<>();

    /**
     * The menu type is dropped; Minecraft keeps it for getType.
     */
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.containerId = containerId; }

    protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); return slot; }
    protected DataSlot addDataSlot(DataSlot slot) { dataSlots.add(slot); return slot; }
    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    public boolean clickMenuButton(Player player, int id) { return false; }
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }
    public boolean canDragTo(Slot slot) { return true; }
    /**
     * Only clears data-slot flags and sends nothing; Minecraft's version pushes changed slots, the
     * carried stack and data slots to its listeners.
     */
    public void broadcastChanges() { dataSlots.forEach(DataSlot::checkAndClearUpdateFlag); }
    /**
     * Always returns the carried stack to the inventory; Minecraft's server side drops it instead
     * when the player is dead or has disconnected.
     */
    public void removed(Player player) {
        if (!carried.isEmpty()) { player.getInventory().placeItemBackInInventory(carried); carried = ItemStack.EMPTY; }
    }

    /**
     * Exceptions pass straight out; Minecraft wraps this call so any exception becomes a crash
     * report naming the menu.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) { doClick(slotId, button, clickType, player); }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if (clickType == ClickType.QUICK_CRAFT) { quickCraft(slotId, button, player); return; }
        if (quickcraftStatus != 0) { resetQuickCraft(); return; }
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == -999) {
                if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            } else {
                // No item-click overrides run here; Minecraft first lets the carried and slotted
                // stacks handle the click themselves, as bundles do.
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack inSlot = slot.getItem();
                if (inSlot.isEmpty()) {
                    if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (slot.mayPickup(player)) {
                    if (carried.isEmpty()) {
                        slot.tryRemove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, Integer.MAX_VALUE, player)
                                .ifPresent(s -> { carried = s; slot.onTake(player, s); });
                    } else if (slot.mayPlace(carried)) {
                        if (ItemStack.isSameItemSameComponents(inSlot, carried)) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                        else if (carried.getCount() <= slot.getMaxStackSize(carried)) { ItemStack c = carried; carried = inSlot; slot.setByPlayer(c); }
                    } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
                                .ifPresent(s -> { carried.grow(s.getCount()); slot.onTake(player, s); });
                    }
                }
                slot.setChanged();
            }
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            Slot slot = slots.get(slotId);
            ItemStack hotbar = inventory.getItem(button), inSlot = slot.getItem();
            if (hotbar.isEmpty() && inSlot.isEmpty()) return;
            if (hotbar.isEmpty()) {
                if (slot.mayPickup(player)) { inventory.setItem(button, inSlot); slot.setByPlayer(ItemStack.EMPTY); slot.onTake(player, inSlot); }
            } else if (inSlot.isEmpty()) {
                if (slot.mayPlace(hotbar)) {
                    int max = slot.getMaxStackSize(hotbar);
                    if (hotbar.getCount() > max) slot.setByPlayer(hotbar.split(max));
                    else { inventory.setItem(button, ItemStack.EMPTY); slot.setByPlayer(hotbar); }
                }
            } else if (slot.mayPickup(player) && slot.mayPlace(hotbar)) {
                int max = slot.getMaxStackSize(hotbar);
                if (hotbar.getCount() > max) {
                    slot.setByPlayer(hotbar.split(max));
                    slot.onTake(player, inSlot);
                    if (!inventory.add(inSlot)) player.drop(inSlot, true);
                } else {
                    inventory.setItem(button, inSlot);
                    slot.setByPlayer(hotbar);
                    slot.onTake(player, inSlot);
                }
            }
        } else if (clickType == ClickType.CLONE && player.getAbilities().instabuild && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
        } else if (clickType == ClickType.THROW && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            player.drop(slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player), true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (carried.isEmpty() || slot.hasItem() && slot.mayPickup(player)) return;
            int start = button == 0 ? 0 : slots.size() - 1, step = button == 0 ? 1 : -1;
            for (int pass = 0; pass < 2; pass++)
                for (int i = start; i >= 0 && i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i += step) {
                    Slot s = slots.get(i);
                    if (s.hasItem() && canItemQuickReplace(s, carried, true) && s.mayPickup(player) && canTakeItemForPickAll(carried, s)) {
                        ItemStack st = s.getItem();
                        if (pass != 0 || st.getCount() != st.getMaxStackSize())
                            carried.grow(s.safeTake(st.getCount(), carried.getMaxStackSize() - carried.getCount(), player).getCount());
                    }
                }
        }
    }

    // Dragging: button = status (0 start, 1 add slot, 2 end) | type << 2 (0 split evenly, 1 one each, 2 full stacks in creative).
    private void quickCraft(int slotId, int button, Player player) {
        int previous = quickcraftStatus;
        quickcraftStatus = button & 3;
        if ((previous != 1 || quickcraftStatus != 2) && previous != quickcraftStatus || carried.isEmpty()) { resetQuickCraft(); return; }
        if (quickcraftStatus == 0) {
            quickcraftType = button >> 2 & 3;
            if (quickcraftType == 0 || quickcraftType == 1 || quickcraftType == 2 && player.getAbilities().instabuild) { quickcraftStatus = 1; quickcraftSlots.clear(); }
            else resetQuickCraft();
        } else if (quickcraftStatus == 1) {
            Slot slot = slots.get(slotId);
            if (canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried) && (quickcraftType == 2 || carried.getCount() > quickcraftSlots.size()) && canDragTo(slot))
                quickcraftSlots.add(slot);
        } else {
            if (quickcraftSlots.size() == 1) {
                int index = quickcraftSlots.iterator().next().index;
                resetQuickCraft();
                doClick(index, quickcraftType, ClickType.PICKUP, player);
                return;
            }
            if (!quickcraftSlots.isEmpty()) {
                ItemStack source = carried.copy();
                int remaining = carried.getCount();
                for (Slot s : quickcraftSlots) {
                    if (!canItemQuickReplace(s, carried, true) || !s.mayPlace(carried) || quickcraftType != 2 && carried.getCount() < quickcraftSlots.size() || !canDragTo(s)) continue;
                    int existing = s.hasItem() ? s.getItem().getCount() : 0;
                    int max = Math.min(source.getMaxStackSize(), s.getMaxStackSize(source));
                    int each = quickcraftType == 0 ? source.getCount() / quickcraftSlots.size() : quickcraftType == 1 ? 1 : source.getMaxStackSize();
                    int n = Math.min(each + existing, max);
                    remaining -= n - existing;
                    s.setByPlayer(source.copyWithCount(n));
                }
                source.setCount(remaining);
                carried = source;
            }
            resetQuickCraft();
        }
    }
    protected void resetQuickCraft() { quickcraftStatus = 0; quickcraftSlots.clear(); }

    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem()))
            return slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        return empty;
    }
}
