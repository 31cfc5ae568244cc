// Stand-in for Minecraft's MultiPlayerGameMode: records menu button clicks and applies slot clicks to the client menu.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    public record ButtonClick(int containerId, int buttonId) {}

    public final List<ButtonClick> buttonClicks = new ArrayList<>();

    /**
     * Only recorded here; Minecraft sends the button click to the server.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClicks.add(new ButtonClick(containerId, buttonId));
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == containerId) menu.clicked(slotId, button, clickType, player);
    }
}
