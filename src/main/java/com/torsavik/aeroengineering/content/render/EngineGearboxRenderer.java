/*
 * Renders the engine gearbox's output shaft each frame without instancing. A cached half-shaft
 * model is turned to face the gearbox's output direction and rotated about that direction's axis
 * by Create's kinetic angle for this block entity.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.block.EngineGearboxBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineGearboxBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class EngineGearboxRenderer extends KineticBlockEntityRenderer<EngineGearboxBlockEntity> {
    public EngineGearboxRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(EngineGearboxBlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay) {
        BlockState blockState = blockEntity.getBlockState();
        // The shaft's facing and its spin axis both follow this output direction, so a change in
        // the block state moves the rendered shaft with it.
        Direction outputDirection = EngineGearboxBlock.getOutputDirection(blockState);
        VertexConsumer vb = bufferSource.getBuffer(RenderType.solid());
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, blockState, outputDirection);

        // The inherited getAngleForBe computes the angle for the output axis, and it is applied
        // about that same axis together with the block light.
        kineticRotationTransform(shaft, blockEntity, outputDirection.getAxis(), getAngleForBe(blockEntity, blockEntity.getBlockPos(), outputDirection.getAxis()), light);
        shaft.renderInto(poseStack, vb);
    }
}
