// Stand-in for Create's AirCurrent: only what Aero Engineering calls.
package com.simibubi.create.content.kinetics.fan;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class AirCurrent {
    public static boolean isPlayerCreativeFlying(Entity entity) {
        return entity instanceof Player player && player.isCreative() && player.getAbilities().flying;
    }
}
