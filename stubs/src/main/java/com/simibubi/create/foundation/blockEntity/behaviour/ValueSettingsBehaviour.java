// Stand-in for Create's ValueSettingsBehaviour: a behaviour whose value a settings board edits.
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public interface ValueSettingsBehaviour {
    record ValueSettings(int row, int value) {
        public MutableComponent format() {
            return Component.literal(String.valueOf(value));
        }
    }

    ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult);

    void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlDown);
}
