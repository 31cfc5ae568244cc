// Stand-in for Create's kinetic network and RotationPropagator: one generator's speed spread through connected block entities.
package com.simibubi.create.content.kinetics;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each network has exactly one generator as its source, unlike Create, where one network sums the
 * stress capacity of every generator in it.
 */
public class KineticNetwork {
    public final GeneratingKineticBlockEntity source;
    public final Set<KineticBlockEntity> members = new HashSet<>();
    public float stress;
    public float capacity;

    private KineticNetwork(GeneratingKineticBlockEntity source) {
        this.source = source;
    }

    public static void update(GeneratingKineticBlockEntity generator) {
        KineticNetwork network = generator.network;
        if (network != null && network.source != generator) {
            if (generator.getGeneratedSpeed() == 0)
                return;
            network.members.remove(generator);
            generator.network = null;
            network.rebuild(null);
            network = null;
        }
        (network == null ? new KineticNetwork(generator) : network).rebuild(null);
    }

    public static void refresh(KineticBlockEntity be) {
        if (be.network != null)
            be.network.rebuild(null);
        if (be.network == null)
            joinNeighbours(be);
    }

    private static void joinNeighbours(KineticBlockEntity be) {
        for (Direction d : Direction.values())
            if (be.getLevel().getBlockEntity(be.getBlockPos().relative(d)) instanceof KineticBlockEntity other
                && other.network != null && (modifier(other, be) != 0 || modifier(be, other) != 0)) {
                other.network.rebuild(null);
                return;
            }
    }

    public void rebuild(KineticBlockEntity removed) {
        Map<KineticBlockEntity, Float> speeds = new LinkedHashMap<>();
        Level level = source.getLevel();
        float generated = source != removed && alive(source) ? source.getGeneratedSpeed() : 0;
        if (generated != 0) {
            speeds.put(source, generated);
            Deque<KineticBlockEntity> queue = new ArrayDeque<>();
            queue.add(source);
            while (!queue.isEmpty()) {
                KineticBlockEntity from = queue.poll();
                // Only the six face neighbours are searched, while Create's propagation also
                // reaches diagonally meshed cogwheels.
                for (Direction d : Direction.values()) {
                    // A second generator with nonzero speed is skipped, while Create compares the
                    // two speeds and breaks a block on a conflict.
                    if (!(level.getBlockEntity(from.getBlockPos().relative(d)) instanceof KineticBlockEntity to)
                        || to == removed || !alive(to) || speeds.containsKey(to) || to.network != null && to.network != this
                        || to instanceof GeneratingKineticBlockEntity g && g.getGeneratedSpeed() != 0)
                        continue;
                    float ratio = modifier(from, to);
                    if (ratio == 0)
                        continue;
                    speeds.put(to, speeds.get(from) * ratio);
                    queue.add(to);
                }
            }
        }
        stress = 0;
        capacity = Math.abs(generated) * source.calculateAddedStressCapacity();
        speeds.forEach((be, speed) -> stress += Math.abs(speed) * be.calculateStressApplied());
        boolean overStressed = stress > capacity;
        for (KineticBlockEntity old : Set.copyOf(members))
            if (old != removed && !speeds.containsKey(old) && old.network == this)
                old.applyNetworkSpeed(null, 0, false);
        members.clear();
        members.addAll(speeds.keySet());
        speeds.forEach((be, speed) -> be.applyNetworkSpeed(this, speed, overStressed));
        if (speeds.isEmpty())
            source.network = null;
    }

    private static boolean alive(KineticBlockEntity be) {
        return !be.isRemoved() && be.getLevel() != null && be.getLevel().getBlockEntity(be.getBlockPos()) == be;
    }

    public static float modifier(KineticBlockEntity from, KineticBlockEntity to) {
        BlockState stateFrom = from.getBlockState();
        BlockState stateTo = to.getBlockState();
        if (!(stateFrom.getBlock() instanceof IRotate rotateFrom) || !(stateTo.getBlock() instanceof IRotate rotateTo))
            return 0;
        BlockPos diff = to.getBlockPos().subtract(from.getBlockPos());
        Direction direction = Direction.getNearest(diff.getX(), diff.getY(), diff.getZ());
        Level level = from.getLevel();
        boolean axes = rotateFrom.hasShaftTowards(level, from.getBlockPos(), stateFrom, direction)
            && rotateTo.hasShaftTowards(level, to.getBlockPos(), stateTo, direction.getOpposite());
        // The cog flag is always false here, while Create works it out from the two blocks.
        float custom = from.propagateRotationTo(to, stateFrom, stateTo, diff, axes, false);
        if (custom != 0)
            return custom;
        return axes ? 1 : 0;
    }
}
