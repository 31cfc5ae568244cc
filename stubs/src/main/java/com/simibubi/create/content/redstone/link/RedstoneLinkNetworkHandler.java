// Stand-in for Create's RedstoneLinkNetworkHandler: only what Aero Engineering calls.
package com.simibubi.create.content.redstone.link;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class RedstoneLinkNetworkHandler {
    private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> networks = new WeakHashMap<>();

    public Set<IRedstoneLinkable> getNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
        return networks.computeIfAbsent(level, l -> new HashMap<>())
            .computeIfAbsent(actor.getNetworkKey(), k -> new LinkedHashSet<>());
    }

    public void addToNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        getNetworkOf(level, actor).add(actor);
        updateNetworkOf(level, actor);
    }

    public void removeFromNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        Map<Couple<Frequency>, Set<IRedstoneLinkable>> byKey = networks.get(level);
        if (byKey == null)
            return;
        for (Set<IRedstoneLinkable> network : byKey.values())
            if (network.remove(actor) && !network.isEmpty()) {
                updateNetworkOf(level, network.iterator().next());
                return;
            }
    }

    /**
     * All links on one frequency pair share the highest power with no distance check, while Create
     * only links transmitters and receivers within the configured range.
     */
    public void updateNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = getNetworkOf(level, actor);
        network.removeIf(link -> !link.isAlive());
        int power = 0;
        for (IRedstoneLinkable link : network)
            power = Math.max(power, link.getTransmittedStrength());
        for (IRedstoneLinkable link : Set.copyOf(network))
            if (link.isListening())
                link.setReceivedStrength(power);
    }

    public static class Frequency {
        public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);
        private final ItemStack stack;

        private Frequency(ItemStack stack) {
            this.stack = stack;
        }

        public static Frequency of(ItemStack stack) {
            return stack.isEmpty() ? EMPTY : new Frequency(stack.copyWithCount(1));
        }

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof Frequency f && ItemStack.isSameItemSameComponents(stack, f.stack);
        }

        @Override
        public int hashCode() {
            return stack.isEmpty() ? 0 : stack.getItem().hashCode() * 31 + stack.getComponents().hashCode();
        }
    }
}
