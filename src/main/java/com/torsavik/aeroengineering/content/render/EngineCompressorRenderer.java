/*
 * Draws the spinning rotor of an engine compressor block entity. renderSafe reads the block's
 * FACING, fetches the cached rotor partial model, queues the kinetic spin about the facing axis,
 * then queues a fixed turn from the model's stored orientation to that facing, and writes the
 * result into the solid buffer. rotateModelToFacing chooses the turn for each direction, and
 * rotateAroundModelCenter applies it about the block centre.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.block.EngineCompressorBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineCompressorBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

public class EngineCompressorRenderer extends KineticBlockEntityRenderer<EngineCompressorBlockEntity> {
    /**
     * Pivot for the facing turns, the centre of the unit block, so the rotated rotor stays inside
     * the block's own space.
     */
    private static final float MODEL_CENTER_X = 0.5F;
    private static final float MODEL_CENTER_Y = 0.5F;
    private static final float MODEL_CENTER_Z = 0.5F;

    public EngineCompressorRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(EngineCompressorBlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay) {
        BlockState blockState = blockEntity.getBlockState();
        Direction direction = blockState.getValue(EngineCompressorBlock.FACING);
        VertexConsumer vb = bufferSource.getBuffer(RenderType.solid());
        SuperByteBuffer rotor = CachedBuffers.partial(ModPartialModels.ENGINE_COMPRESSOR_ROTOR, blockState);

        // The angle from getAngleForBe is negated, so the rotor spins with the opposite sign to
        // what that method gives for this axis. The spin is queued before the facing turn, and
        // kineticRotationTransform also passes the light value on to the buffer.
        kineticRotationTransform(rotor, blockEntity, direction.getAxis(), -getAngleForBe(blockEntity, blockEntity.getBlockPos(), direction.getAxis()), light);
        rotateModelToFacing(rotor, direction);
        rotor.renderInto(poseStack, vb);
    }

    private static void rotateModelToFacing(SuperByteBuffer rotor, Direction direction) {
        // UP has no case, so the rotor is drawn as stored when facing up. Every other direction
        // gets one fixed turn, for example EAST is -90 degrees about the south axis and DOWN is a
        // half turn about the east axis.
        switch (direction) {
            case DOWN -> rotateAroundModelCenter(rotor, 180, Direction.EAST);
            case EAST -> rotateAroundModelCenter(rotor, -90, Direction.SOUTH);
            case WEST -> rotateAroundModelCenter(rotor, 90, Direction.SOUTH);
            case NORTH -> rotateAroundModelCenter(rotor, 90, Direction.EAST);
            case SOUTH -> rotateAroundModelCenter(rotor, -90, Direction.EAST);
        }
    }

    /**
     * The degrees are converted to radians, and axis.step() supplies the unit vector to turn
     * about, for example (0, 0, 1) for SOUTH.
     */
    private static void rotateAroundModelCenter(SuperByteBuffer rotor, float degrees, Direction axis) {
        rotor.rotateAround(
                new Quaternionf().rotationAxis(degrees * Mth.DEG_TO_RAD, axis.step()),
                MODEL_CENTER_X,
                MODEL_CENTER_Y,
                MODEL_CENTER_Z
        );
    }
}
