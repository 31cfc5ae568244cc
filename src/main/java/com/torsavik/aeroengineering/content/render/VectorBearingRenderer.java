/*
 * Renders the afterburner of a vector bearing whenever the engine fan four blocks behind its
 * output reports active afterburner particles. It places the flame origin at the attached nozzle
 * ring along the rendered output direction. The client config then chooses between the beam
 * renderer and the textured renderer; with neither option chosen nothing is drawn.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.content.block.VectorBearingBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.VectorBearingBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SmartBlockEntityRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class VectorBearingRenderer extends SmartBlockEntityRenderer<VectorBearingBlockEntity> {
    public VectorBearingRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(VectorBearingBlockEntity bearing, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay) {
        Direction output = bearing.getBlockState().getValue(VectorBearingBlock.FACING);
        // The fan is expected exactly four blocks behind the output face, opposite FACING.
        BlockPos fanPos = bearing.getBlockPos().relative(output.getOpposite(), 4);
        if (bearing.getLevel().getBlockEntity(fanPos) instanceof EngineFanBlockEntity fan && fan.areAfterburnerParticlesActive()) {
            Vec3 direction = bearing.getRenderedOutputDirection(partialTicks);
            int ringDistance = bearing.getAttachedNozzleRingDistance();
            // Block-centre offset plus the ring distance along the current,
            // partial-tick-interpolated direction.
            Vec3 origin = new Vec3(0.5D, 0.5D, 0.5D).add(direction.scale(ringDistance));
            if (ModConfigs.CLIENT.usesRenderedAfterburner()) {
                AfterburnerBeamRenderer.render(poseStack, bufferSource, origin, direction, ringDistance, bearing.getLevel().getGameTime(), partialTicks);
            } else if (ModConfigs.CLIENT.usesTexturedAfterburner()) {
                // The block position hash seeds the frame offset and wobble phase. The received
                // strength divided by 15 becomes the 0–1 signal that is clamped there.
                TexturedAfterburnerRenderer.render(poseStack, bufferSource, origin, direction, bearing.getLevel().getGameTime(), partialTicks, bearing.getBlockPos().hashCode(), bearing.getAfterburnerReceivedStrength() / 15.0F);
            }
        }
    }

    @Override
    public boolean shouldRenderOffScreen(@NotNull VectorBearingBlockEntity blockEntity) {
        return true;
    }

    /**
     * The flame is visible up to 192 blocks away.
     */
    public int getViewDistance() {
        return 192;
    }
}
