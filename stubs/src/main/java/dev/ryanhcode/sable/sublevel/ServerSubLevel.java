// Stand-in for Sable's ServerSubLevel: queued force groups, the force pass of the physics step, removal.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.mixinterface.block_properties.BlockStateExtension;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    private static final Map<Class<?>, Optional<Method>> APPLY_FORCES = new HashMap<>();
    private final Map<ForceGroup, QueuedForceGroup> queuedForceGroups = new LinkedHashMap<>();

    public ServerSubLevel(ServerLevel level, UUID uniqueId, LevelPlot plot) {
        super(level, uniqueId, plot);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }

    public QueuedForceGroup getOrCreateQueuedForceGroup(ForceGroup group) {
        return queuedForceGroups.computeIfAbsent(group, g -> new QueuedForceGroup());
    }

    public void deleteAllEntities() {
        for (Entity entity : getLevel().getEntities((Entity) null, getPlot().getRegion(), entity -> true)) {
            entity.discard();
        }
    }

    public void markRemoved() {
        removed = true;
    }

    // Force pass: block entities declaring applyForces(ServerSubLevel, Vec3, double) queue impulses (plot frame),
    // which change the linear velocity by impulse / mass (1 per block without a mass entry); torques are not integrated.
    @Override
    public void step(double timeStep) {
        queuedForceGroups.values().forEach(QueuedForceGroup::clear);
        for (PlotChunkHolder holder : getPlot().getLoadedChunks()) {
            for (BlockEntity be : List.copyOf(holder.getChunk().getBlockEntities().values())) {
                Optional<Method> method = APPLY_FORCES.computeIfAbsent(be.getClass(), ServerSubLevel::findApplyForces);
                if (method.isPresent()) {
                    BlockState state = be.getBlockState();
                    Vec3 facing = state.hasProperty(BlockStateProperties.FACING)
                            ? Vec3.atLowerCornerOf(state.getValue(BlockStateProperties.FACING).getNormal()) : Vec3.ZERO;
                    try {
                        method.get().invoke(be, this, facing, timeStep);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Vector3d impulse = new Vector3d();
        queuedForceGroups.values().forEach(group -> group.getRecordedForces().forEach(f -> impulse.add(f.force())));
        double mass = impulse.lengthSquared() > 0.0 ? getMass() : 0.0;
        if (mass > 0.0) {
            linearVelocity().add(logicalPose().transformNormal(impulse).div(mass));
        }
        super.step(timeStep);
    }

    public double getMass() {
        BoundingBox3ic b = getPlot().getBoundingBox();
        double mass = 0.0;
        if (b != null) {
            for (int x = b.minX(); x <= b.maxX(); x++) {
                for (int y = b.minY(); y <= b.maxY(); y++) {
                    for (int z = b.minZ(); z <= b.maxZ(); z++) {
                        BlockState state = getLevel().getBlockState(new BlockPos(x, y, z));
                        if (!state.isAir()) {
                            Double entry = ((BlockStateExtension) (Object) state).sable$getMass();
                            mass += entry == null ? 1.0 : entry;
                        }
                    }
                }
            }
        }
        return mass;
    }

    private static Optional<Method> findApplyForces(Class<?> type) {
        try {
            return Optional.of(type.getMethod("applyForces", ServerSubLevel.class, Vec3.class, double.class));
        } catch (NoSuchMethodException e) {
            return Optional.empty();
        }
    }
}
