// Stand-in for Minecraft's Equipable: items worn in an equipment slot; use swaps them into it.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = player.getEquipmentSlotForItem(held);
        ItemStack worn = player.getItemBySlot(slot);
        // Fails only on matching stacks; Minecraft also refuses to swap a worn item with Curse of
        // Binding outside creative.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        ItemStack wornCopy = worn.isEmpty() ? held : worn.copyAndClear();
        ItemStack heldCopy = player.getAbilities().instabuild ? held.copy() : held.copyAndClear();
        player.setItemSlot(slot, heldCopy);
        return InteractionResultHolder.sidedSuccess(wornCopy, level.isClientSide());
    }
}
