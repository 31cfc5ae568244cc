/*
 * Draws the propeller of an engine fan or engine propeller without Flywheel instancing. renderSafe
 * returns early whenever the level supports visualization and the fallback mode is off, leaving
 * LargeEngineFanVisual to draw it. Otherwise it picks a partial model by block-entity type and the
 * REVERSED property and builds one transform from the interpolated angle, the facing orientation
 * and the scale. The steps match those of LargeEngineFanVisual's transform, so switching between
 * the two paths keeps the propeller in the same pose.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EnginePropellerBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.LargeEngineFanBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.eriksonn.aeronautics.content.blocks.propeller.small.BasePropellerBlock;
import dev.simulated_team.simulated.util.SimMathUtils;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class LargeEngineFanRenderer extends KineticBlockEntityRenderer<EngineFanBlockEntity> {

    public LargeEngineFanRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Engine propellers are checked first; any other EngineFanBlockEntity gets the large fan
     * models. Both branches choose the reversed model whenever the REVERSED block-state value is
     * true.
     */
    public PartialModel getCurrentModel(EngineFanBlockEntity blockEntity) {
        if (blockEntity instanceof EnginePropellerBlockEntity) {
            return blockEntity.getBlockState().getValue(BasePropellerBlock.REVERSED)
                    ? ModPartialModels.ENGINE_PROPELLER_REVERSED
                    : ModPartialModels.ENGINE_PROPELLER;
        }
        return blockEntity.getBlockState().getValue(BasePropellerBlock.REVERSED)
                ? ModPartialModels.LARGE_ENGINE_FAN_PROPELLER_REVERSED
                : ModPartialModels.LARGE_ENGINE_FAN_PROPELLER;
    }

    @Override
    public void renderSafe(EngineFanBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        // Draws here only when instancing is unavailable or the fallback mode is on; without this
        // guard the propeller would be drawn twice.
        if (VisualizationManager.supportsVisualization(be.getLevel()) && !LargeEngineFanRenderMode.useFallbackRenderer())
            return;

        BlockState state = be.getBlockState();
        Direction direction = state.getValue(BlockStateProperties.FACING);
        VertexConsumer solid = buffer.getBuffer(RenderType.solid());

        SuperByteBuffer propeller = CachedBuffers.partial(getCurrentModel(be), state);

        // The transform is baked into the buffer before rendering; ms then places the result at
        // the block.
        applyVisualEquivalentTransform(propeller, be, partialTicks, direction, light);

        propeller.renderInto(ms, solid);
    }

    private void applyVisualEquivalentTransform(SuperByteBuffer propeller, EngineFanBlockEntity be,
                                                float partialTicks, Direction direction, int light) {
        // A fresh PoseStack starts from identity, so the propeller transform is built
        // independently of ms.
        PoseStack transform = new PoseStack();
        float angle = getAngleDegrees(partialTicks, direction, be);
        // The spin axis always points along the positive direction of the block's axis. For
        // example, WEST and EAST both spin about (1, 0, 0), so the sign of the angle alone sets
        // the spin direction.
        Vector3f rotationAxis = Direction.get(Direction.AxisDirection.POSITIVE, be.getBlockDirection().getAxis()).step();
        // Large fans supply their own scale, and every other fan type uses 1.5.
        float scale = be instanceof LargeEngineFanBlockEntity large ? large.getPropellerScale() : 1.5F;

        // Moving to the block center first makes the rotation, orientation and scale pivot there.
        // At scale 1.5 the unit model spans -0.25 to 1.25, overhanging each face by 0.25.
        transform.translate(0.5D, 0.5D, 0.5D);
        // A zero angle would only be an identity rotation, so the step is skipped.
        if (angle != 0.0f) {
            transform.mulPose(new Quaternionf()
                    .rotateAxis(Mth.DEG_TO_RAD * angle, rotationAxis.x, rotationAxis.y, rotationAxis.z));
        }
        transform.mulPose(SimMathUtils.getBlockStateOrientation(direction));
        transform.scale(scale, scale, scale);
        transform.translate(-0.5D, -0.5D, -0.5D);

        propeller.transform(transform).light(light);
    }

    private float getAngleDegrees(float partialTicks, Direction direction, EngineFanBlockEntity be) {
        // Blends the previous and current angle by partialTicks, then doubles the result. For
        // example, previous 10, current 20 and partialTicks 0.25 give 12.5, which doubles to 25
        // before the per-position offset is added.
        float angle = be.getPreviousAngle() * (1 - partialTicks) + be.getAngle() * (partialTicks);
        angle *= 2;
        angle += KineticBlockEntityRenderer.getRotationOffsetForPosition(
                be, be.getBlockPos(), direction.getAxis());
        return angle;
    }

}
