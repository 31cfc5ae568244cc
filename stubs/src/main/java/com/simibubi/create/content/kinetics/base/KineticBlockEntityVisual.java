// Stand-in for Create's KineticBlockEntityVisual: only what Aero Engineering calls.
package com.simibubi.create.content.kinetics.base;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import net.minecraft.core.Direction.Axis;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.state.BlockState;

public abstract class KineticBlockEntityVisual<T extends KineticBlockEntity> extends AbstractBlockEntityVisual<T> {
    public KineticBlockEntityVisual(VisualizationContext context, T blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
    }

    protected Axis rotationAxis() {
        return blockState.getBlock() instanceof IRotate rotate ? rotate.getRotationAxis(blockState) : Axis.Y;
    }

    /**
     * No large cogwheel case here, while Create shifts large cogs by 11.25 degrees.
     */
    public static float rotationOffset(BlockState state, Axis axis, Vec3i pos) {
        int sum = (axis == Axis.X ? 0 : pos.getX()) + (axis == Axis.Y ? 0 : pos.getY()) + (axis == Axis.Z ? 0 : pos.getZ());
        return sum % 2 == 0 ? 22.5f : 0;
    }
}
