// Stand-in for Create's SingleAxisRotatingVisual: one oriented instance turned about the rotation axis each frame.
package com.simibubi.create.content.kinetics.base;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import com.simibubi.create.AllPartialModels;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.OrientedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SingleAxisRotatingVisual<T extends KineticBlockEntity> extends KineticBlockEntityVisual<T> implements SimpleDynamicVisual {
    protected final OrientedInstance rotatingModel;

    public SingleAxisRotatingVisual(VisualizationContext context, T blockEntity, float partialTick, Model model) {
        super(context, blockEntity, partialTick);
        rotatingModel = instancerProvider().instancer(InstanceTypes.ORIENTED, model).createInstance();
        rotatingModel.position(Vec3.atLowerCornerOf(getVisualPosition()).toVector3f());
        beginFrame(null);
    }

    public static <T extends KineticBlockEntity> SingleAxisRotatingVisual<T> shaft(VisualizationContext context, T blockEntity, float partialTick) {
        return new SingleAxisRotatingVisual<>(context, blockEntity, partialTick, Models.partial(AllPartialModels.SHAFT_HALF));
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        float partialTick = context == null ? 0 : context.partialTick();
        Direction.Axis axis = rotationAxis();
        // This stub recomputes the angle on the CPU every frame; Create instead hands speed and
        // offset to a rotating instance and spins it on the GPU, at the same speed × 3/10 degrees
        // per tick.
        float degrees = (blockEntity.getLevel().getGameTime() + partialTick) * blockEntity.getSpeed() * 3f / 10
            + rotationOffset(blockState, axis, pos);
        Vector3f step = Direction.get(Direction.AxisDirection.POSITIVE, axis).step();
        rotatingModel.rotation(new Quaternionf().rotationAxis((float) Math.toRadians(degrees % 360), step)).setChanged();
    }

    @Override
    protected void _delete() {
        rotatingModel.delete();
    }
}
