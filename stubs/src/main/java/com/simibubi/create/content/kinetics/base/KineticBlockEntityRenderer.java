// Stand-in for Create's KineticBlockEntityRenderer: Create's rotation math, drawing through Catnip's SuperByteBuffer.
package com.simibubi.create.content.kinetics.base;

import com.mojang.blaze3d.vertex.PoseStack;

import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntityRenderer<T extends KineticBlockEntity> extends SafeBlockEntityRenderer<T> {
    public KineticBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        if (VisualizationManager.supportsVisualization(be.getLevel()))
            return;
        kineticRotationTransform(CachedBuffers.block(getRenderedBlockState(be)), be, getRotationAxisOf(be),
            getAngleForBe(be, be.getBlockPos(), getRotationAxisOf(be)), light)
            .renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }

    protected BlockState getRenderedBlockState(T be) {
        return be.getBlockState();
    }

    public static Axis getRotationAxisOf(KineticBlockEntity be) {
        return ((IRotate) be.getBlockState().getBlock()).getRotationAxis(be.getBlockState());
    }

    public static float getAngleForBe(KineticBlockEntity be, BlockPos pos, Axis axis) {
        // Uses whole game ticks without the partial tick, while Create uses render time, so the
        // angle here steps once per tick.
        float time = be.getLevel().getGameTime();
        float offset = getRotationOffsetForPosition(be, pos, axis);
        return ((time * be.getSpeed() * 3f / 10 + offset) % 360) / 180 * (float) Math.PI;
    }

    /**
     * Gives only the 22.5 degree parity offset, while Create also offsets large cogwheels and adds
     * the block entity's own angle offset.
     */
    public static float getRotationOffsetForPosition(KineticBlockEntity be, BlockPos pos, Axis axis) {
        int sum = (axis == Axis.X ? 0 : pos.getX()) + (axis == Axis.Y ? 0 : pos.getY()) + (axis == Axis.Z ? 0 : pos.getZ());
        return sum % 2 == 0 ? 22.5f : 0;
    }

    public static SuperByteBuffer kineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be, Axis axis, float angle, int light) {
        return buffer.light(light).rotateCentered(angle, Direction.get(Direction.AxisDirection.POSITIVE, axis));
    }
}
