/*
 * Draws the propeller of an engine fan block entity, but only when the level does not support
 * Flywheel visualization. getCurrentModel chooses the normal or reversed propeller partial from
 * the REVERSED block property. renderSafe spins that partial by getAngle about the facing axis,
 * then turns it to match FACING. getAngle blends the block entity's previous and current angles
 * for the frame, doubles the result, and adds the position-based offset.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.eriksonn.aeronautics.content.blocks.propeller.small.BasePropellerBlock;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class EngineFanRenderer extends KineticBlockEntityRenderer<EngineFanBlockEntity> {

    public EngineFanRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    public PartialModel getCurrentModel(EngineFanBlockEntity blockEntity) {
        return blockEntity.getBlockState().getValue(BasePropellerBlock.REVERSED) ? ModPartialModels.ENGINE_FAN_PROPELLER_REVERSED : ModPartialModels.ENGINE_FAN_PROPELLER;
    }

    @Override
    public void renderSafe(EngineFanBlockEntity blockEntity, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        // When the level supports visualization, this method draws nothing.
        if (!VisualizationManager.supportsVisualization(blockEntity.getLevel())) {
            BlockState state = blockEntity.getBlockState();
            Direction dir = state.getValue(BlockStateProperties.FACING);
            VertexConsumer vb = buffer.getBuffer(RenderType.solid());
            SuperByteBuffer superBuffer = CachedBuffers.partialFacing(this.getCurrentModel(blockEntity), state);
            // The spin comes from getAngle, which is built from the block entity's own stored
            // angles.
            this.kineticRotationTransform(superBuffer, blockEntity, dir.getAxis(), this.getAngle(partialTicks, dir, blockEntity), light);
            // The facing turns are queued after the spin. A horizontal facing turns about UP to
            // face the opposite direction, a vertical facing turns about EAST, and a final turn of
            // -90 minus the facing's vertical angle about EAST is always applied.
            if (dir.getAxis().isHorizontal()) {
                superBuffer.rotateCentered(AngleHelper.rad(AngleHelper.horizontalAngle(dir.getOpposite())), Direction.UP);
            }

            if (dir.getAxis().isVertical()) {
                superBuffer.rotateCentered(AngleHelper.rad(AngleHelper.verticalAngle(dir.getOpposite())), Direction.EAST);
            }

            superBuffer.rotateCentered(AngleHelper.rad(-90.0F - AngleHelper.verticalAngle(dir)), Direction.EAST).renderInto(ms, vb);
        }
    }

    public float getAngle(float partialTicks, Direction dir, EngineFanBlockEntity blockEntity) {
        // The angle is a straight blend between the previous and current angle by partialTicks.
        // For example, 10 and 20 at 0.25 give 12.5, which the next line doubles to 25 degrees.
        float angle = blockEntity.getPreviousAngle() * (1 - partialTicks) + blockEntity.getAngle() * partialTicks;
        angle *= 2;
        angle += getRotationOffsetForPosition(blockEntity, blockEntity.getBlockPos(), dir.getAxis());
        // Degrees are converted to radians here, so 25 degrees with no position offset becomes
        // about 0.436.
        return angle / 180.0F * (float) Math.PI;
    }
}
