// Stand-in for Minecraft's LocalPlayer: the client's player; sneaking also follows the sneak key.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    @Override
    public boolean isShiftKeyDown() {
        return super.isShiftKeyDown() || Minecraft.getInstance().options.keyShift.isDown();
    }
}
