// Stand-in for Create's GogglesItem: the is-wearing predicates; only what Aero Engineering calls.
package com.simibubi.create.content.equipment.goggles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

public class GogglesItem {
    /**
     * The list starts empty, so isWearingGoggles is false until a predicate is added; Create
     * pre-registers a check for goggles in the head slot.
     */
    private static final List<Predicate<Player>> IS_WEARING_PREDICATES = new ArrayList<>();

    public static void addIsWearingPredicate(Predicate<Player> predicate) {
        IS_WEARING_PREDICATES.add(predicate);
    }

    public static boolean isWearingGoggles(Player player) {
        for (Predicate<Player> predicate : IS_WEARING_PREDICATES)
            if (predicate.test(player))
                return true;
        return false;
    }
}
