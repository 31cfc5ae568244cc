// Stand-in for Minecraft's CreativeModeInventoryScreen: the selected tab and the item picker's scrolling.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen(LocalPlayer player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        this.imageWidth = 195;
        this.imageHeight = 136;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final List<ItemStack> items = new ArrayList<>();

        public ItemPickerMenu(Player player) {
            super(null, 0);
        }

        protected int calculateRowCount() {
            return (items.size() + 8) / 9 - 5;
        }

        protected int getRowIndexForScroll(float scrollOffs) {
            return Math.max((int) (scrollOffs * calculateRowCount() + 0.5), 0);
        }

        /**
         * Does nothing in this stub, and the menu has no slots; Minecraft's picker has a 9 by 5
         * grid that scrollTo fills from items.
         */
        public void scrollTo(float scrollOffs) {
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }
}
