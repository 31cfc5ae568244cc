/*
 * Draws the engine fan's propeller as one Flywheel oriented instance, placed at the block's corner
 * and turned to the block's FACING direction when the visual is built. On each frame, beginFrame
 * interpolates the block entity's angle, doubles it, adds a position-based offset and resets the
 * instance rotation only when that angle changed. Lighting, deletion and block-breaking overlays
 * all act on that single instance.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityVisual;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.OrientedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;
import dev.eriksonn.aeronautics.content.blocks.propeller.small.BasePropellerBlock;
import dev.simulated_team.simulated.util.SimMathUtils;

import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EngineFanVisual extends KineticBlockEntityVisual<EngineFanBlockEntity> implements SimpleDynamicVisual {
    /**
     * Sole instance this visual owns; it is created in the constructor and deleted in _delete.
     */
    protected final OrientedInstance propeller;
    protected final Vector3f rotationAxis;
    protected final Quaternionf blockOrientation;

    /**
     * Angle from the previous frame, in degrees. It starts at 0, which matches the
     * orientation-only rotation set in the constructor, so skipping an unchanged 0 on the first
     * frame still leaves the pose correct.
     */
    private float lastRotation;

    public EngineFanVisual(VisualizationContext context, EngineFanBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);

        final Direction direction = blockState.getValue(BlockStateProperties.FACING);

        final Vector3f position = Vec3.atLowerCornerOf(getVisualPosition()).toVector3f();
        this.rotationAxis = Direction.get(Direction.AxisDirection.POSITIVE, rotationAxis()).step();
        this.blockOrientation = SimMathUtils.getBlockStateOrientation(direction);

        this.propeller = instancerProvider().instancer(InstanceTypes.ORIENTED, Models.partial(getModel(blockEntity.getBlockState())))
                .createInstance();

        this.propeller.position(position)
                .rotation(blockOrientation)
                .setChanged();
    }

    public PartialModel getModel(final BlockState blockState) {
        // Picks the reversed propeller model when the REVERSED property is true.
        return blockState.getValue(BasePropellerBlock.REVERSED) ? ModPartialModels.ENGINE_FAN_PROPELLER_REVERSED : ModPartialModels.ENGINE_FAN_PROPELLER;
    }

    @Override
    public void beginFrame(final DynamicVisual.Context context) {
        final float rotation = getAngle(context.partialTick());

        if (lastRotation == rotation) return;

        this.lastRotation = rotation;
        // Starting from identity keeps rotations from piling up across frames. The spin, converted
        // from degrees to radians, is then combined with the fixed block orientation.
        this.propeller.identityRotation()
                .rotate(rotation * Mth.DEG_TO_RAD,
                        rotationAxis.x,
                        rotationAxis.y,
                        rotationAxis.z)
                .rotate(blockOrientation)
                .setChanged();
    }

    public float getAngle(float partialTicks) {
        BlockState blockState = blockEntity.getBlockState();

        // Linear blend of the previous and current angle, then doubled. For example, previous 10,
        // current 20 and partialTicks 0.5 give 15, then 30, before the position-based offset is
        // added.
        float angle = blockEntity.getPreviousAngle() * (1 - partialTicks) + blockEntity.getAngle() * partialTicks;
        angle *= 2;
        angle += KineticBlockEntityVisual.rotationOffset(blockState, blockEntity.getBlockDirection().getAxis(), blockEntity.getBlockPos());

        return angle;
    }

    @Override
    public void updateLight(float partialTick) {
        relight(pos, propeller);
    }

    @Override
    protected void _delete() {
        propeller.delete();
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        consumer.accept(propeller);
    }
}
