/*
 * Flywheel instanced visual for the same propellers that LargeEngineFanRenderer draws. It creates
 * one TransformedInstance of the chosen partial model, then rebuilds its pose every frame from the
 * interpolated angle, the facing orientation and the scale. Whenever LargeEngineFanRenderMode asks
 * for the fallback renderer, it collapses the instance to zero size instead. The orientation
 * quaternion and the positive spin axis are computed once in the constructor and reused in each
 * frame's transform.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EnginePropellerBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.LargeEngineFanBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityVisual;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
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

public class LargeEngineFanVisual extends KineticBlockEntityVisual<EngineFanBlockEntity> implements SimpleDynamicVisual {

    /**
     * The only instance this visual owns. It is relit in updateLight, offered for the crumbling
     * overlay and deleted in _delete.
     */
    protected final TransformedInstance propeller;

    protected final Vector3f rotationAxis;
    /**
     * Built from FACING at construction; applyTransform multiplies by a copy, leaving this cached
     * value untouched.
     */
    protected final Quaternionf blockOrientation;

    private float lastRotation = Float.NaN;
    private float lastScale = Float.NaN;

    public LargeEngineFanVisual(VisualizationContext context, EngineFanBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);

        Direction facing = blockState.getValue(BlockStateProperties.FACING);
        this.blockOrientation = SimMathUtils.getBlockStateOrientation(facing);

        // The lower corner of the visual position, used as the first translation of the instance
        // transform.
        Vector3f embeddingPos = Vec3.atLowerCornerOf(getVisualPosition()).toVector3f();

        this.rotationAxis = Direction.get(Direction.AxisDirection.POSITIVE, rotationAxis()).step();

        // The partial model is chosen from the block state at construction time.
        this.propeller = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(getModel(blockEntity.getBlockState()))).createInstance();

        // When fallback mode is already on at creation, the instance starts hidden; otherwise it
        // starts at angle 0 until the first beginFrame.
        if (LargeEngineFanRenderMode.useFallbackRenderer()) {
            hideInstance();
        } else {
            applyTransform(embeddingPos, 0.0f);
        }
    }

    /**
     * Same selection as the renderer's getCurrentModel: the type check uses the visual's block
     * entity, while REVERSED is read from the given state.
     */
    public PartialModel getModel(BlockState blockState) {
        if (blockEntity instanceof EnginePropellerBlockEntity) {
            return blockState.getValue(BasePropellerBlock.REVERSED)
                    ? ModPartialModels.ENGINE_PROPELLER_REVERSED
                    : ModPartialModels.ENGINE_PROPELLER;
        }
        return blockState.getValue(BasePropellerBlock.REVERSED)
                ? ModPartialModels.LARGE_ENGINE_FAN_PROPELLER_REVERSED
                : ModPartialModels.LARGE_ENGINE_FAN_PROPELLER;
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        // The mode is checked every frame, so turning the fallback off later lets applyTransform
        // below overwrite the zero-scale transform and show the propeller again.
        if (LargeEngineFanRenderMode.useFallbackRenderer()) {
            hideInstance();
            return;
        }

        float currentAngle = getAngle(context.partialTick());
        float currentScale = blockEntity instanceof LargeEngineFanBlockEntity large
                ? large.getPropellerScale()
                : 1.5F;
        lastRotation = currentAngle;
        lastScale = currentScale;

        Vector3f embeddingPos = Vec3.atLowerCornerOf(getVisualPosition()).toVector3f();
        applyTransform(embeddingPos, currentAngle);
    }

    /**
     * Follows the same steps as the fallback renderer, with an extra first translation to the
     * embedding position, because this transform is not applied on top of a pose stack already
     * placed at the block.
     */
    private void applyTransform(Vector3f embeddingPos, float angle) {
        PoseStack transform = new PoseStack();
        transform.translate(embeddingPos.x, embeddingPos.y, embeddingPos.z);
        float scale = blockEntity instanceof LargeEngineFanBlockEntity large ? large.getPropellerScale() : 1.5F;
        transform.translate(0.5D, 0.5D, 0.5D);
        if (angle != 0.0f) {
            transform.mulPose(new Quaternionf()
                    .rotateAxis(Mth.DEG_TO_RAD * angle, rotationAxis.x, rotationAxis.y, rotationAxis.z));
        }
        transform.mulPose(new Quaternionf(blockOrientation));
        transform.scale(scale, scale, scale);
        transform.translate(-0.5D, -0.5D, -0.5D);
        // setChanged flags the instance so the new transform takes effect.
        propeller.setTransform(transform).setChanged();
    }

    // Collapses the instance to zero size so only the fallback renderer draws the propeller.
    private void hideInstance() {
        PoseStack transform = new PoseStack();
        transform.scale(0.0F, 0.0F, 0.0F);
        propeller.setTransform(transform).setChanged();
    }

    /**
     * Uses the same blend-and-double as the fallback renderer, but takes the position offset from
     * KineticBlockEntityVisual.rotationOffset on the block direction's axis.
     */
    public float getAngle(float partialTicks) {
        BlockState state = blockEntity.getBlockState();
        float rotation = blockEntity.getPreviousAngle() * (1 - partialTicks) + blockEntity.getAngle() * partialTicks;
        rotation *= 2;
        rotation += KineticBlockEntityVisual.rotationOffset(state,
                blockEntity.getBlockDirection().getAxis(), blockEntity.getBlockPos());
        return rotation;
    }

    @Override
    public void updateLight(float partialTick) {relight(pos, propeller);}

    @Override
    protected void _delete() {propeller.delete();}

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {consumer.accept(propeller);}
}
