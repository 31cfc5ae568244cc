// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, their plots, the per-tick step, and raycasts into them.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public class SubLevelContainer {
    public static final double TIME_STEP = 1.0 / 20.0;
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    protected final Level level;
    private final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();
    private int plotCount;

    protected SubLevelContainer(Level level) {
        this.level = level;
    }

    public static SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, l -> l instanceof ServerLevel server ? new ServerSubLevelContainer(server) : new SubLevelContainer(l));
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) getContainer((Level) level);
    }

    public @Nullable SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    public List<SubLevel> getAllSubLevels() {
        return List.copyOf(subLevels.values());
    }

    public @Nullable SubLevel getContaining(double x, double z) {
        for (SubLevel subLevel : subLevels.values()) {
            if (subLevel.getPlot().contains(x, z)) {
                return subLevel;
            }
        }
        return null;
    }

    // A new empty sub-level whose pose puts the centre of its plot (at the anchor's height) onto the anchor block.
    public SubLevel allocateSubLevel(BlockPos worldAnchor) {
        LevelPlot plot = new LevelPlot(level, plotCount++);
        SubLevel subLevel = create(UUID.randomUUID(), plot);
        BlockPos center = plot.getCenter(worldAnchor.getY());
        subLevel.logicalPose().rotationPoint().set(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
        subLevel.logicalPose().position().set(worldAnchor.getX() + 0.5, worldAnchor.getY() + 0.5, worldAnchor.getZ() + 0.5);
        subLevel.lastPose().set(subLevel.logicalPose());
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    protected SubLevel create(UUID id, LevelPlot plot) {
        return new SubLevel(level, id, plot);
    }

    // The level's raycast as Sable extends it: the segment is also clipped against the blocks of each sub-level it
    // crosses, carried into the plot by the inverse pose. The nearest of those hits and the world's wins; a sub-level
    // hit gives its location and face in world coordinates and the position of the block hit (in the plot).
    public BlockHitResult clip(ClipContext ctx, BlockHitResult worldHit) {
        BlockHitResult nearest = worldHit;
        Vec3 from = ctx.getFrom();
        BlockGetter blocks = new BlockGetter() {
            @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }
            @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
        };
        for (SubLevel subLevel : subLevels.values()) {
            BoundingBox3d bounds = subLevel.boundingBox();
            if (subLevel.isRemoved() || bounds == null || !bounds.intersects(new AABB(from, ctx.getTo()))) {
                continue;
            }
            Pose3d pose = subLevel.logicalPose();
            BlockHitResult hit = blocks.clip(new ClipContext(pose.transformPositionInverse(from), pose.transformPositionInverse(ctx.getTo()),
                    ClipContext.Block.COLLIDER, ctx.getFluid(), CollisionContext.empty()) {
                @Override public VoxelShape getBlockShape(BlockState state, BlockGetter getter, BlockPos pos) { return ctx.getBlockShape(state, getter, pos); }
            });
            Vec3 at = pose.transformPosition(hit.getLocation());
            if (hit.getType() != HitResult.Type.MISS && (nearest.getType() == HitResult.Type.MISS || from.distanceToSqr(at) < from.distanceToSqr(nearest.getLocation()))) {
                Vec3 face = pose.transformNormal(Vec3.atLowerCornerOf(hit.getDirection().getNormal()));
                nearest = new BlockHitResult(at, Direction.getNearest(face), hit.getBlockPos(), hit.isInside());
            }
        }
        return nearest;
    }

    // Physics step: drops removed sub-levels, then each one applies its forces and moves its pose by its velocity.
    public void tick() {
        subLevels.values().removeIf(SubLevel::isRemoved);
        for (SubLevel subLevel : new ArrayList<>(subLevels.values())) {
            subLevel.step(TIME_STEP);
        }
    }
}
