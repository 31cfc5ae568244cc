/*
 * Draws an afterburner flame whenever the block entity reports the flame as visible. The flame
 * starts at a point the cached nozzle ring distance out from the block centre, along the output
 * direction. Client config picks either a beam renderer or a textured renderer, and with neither
 * option on nothing is drawn. Both renderers get the world game time and partial ticks for
 * animation.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.content.blockentity.EngineAfterburnerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SmartBlockEntityRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class EngineAfterburnerRenderer extends SmartBlockEntityRenderer<EngineAfterburnerBlockEntity> {

	public EngineAfterburnerRenderer(BlockEntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	protected void renderSafe(EngineAfterburnerBlockEntity afterburner, float partialTicks, PoseStack poseStack,
							  MultiBufferSource bufferSource, int light, int overlay) {
		if (!afterburner.isFlameVisible()) {
			return;
		}

		Direction output = afterburner.getOutputDirection();
		// For example, output NORTH gives direction (0, 0, -1), and with ring distance 3 the
		// origin is (0.5, 0.5, -2.5) in block-local coordinates.
		Vec3 direction = Vec3.atLowerCornerOf(output.getNormal());
		int ringDistance = afterburner.getCachedNozzleRingDistance();
		Vec3 origin = new Vec3(0.5, 0.5, 0.5).add(direction.scale(ringDistance));

		// Beam rendering takes priority when both options are enabled.
		if (ModConfigs.CLIENT.usesRenderedAfterburner()) {
			AfterburnerBeamRenderer.render(poseStack, bufferSource, origin, direction, ringDistance,
				afterburner.getLevel().getGameTime(), partialTicks);
		} else if (ModConfigs.CLIENT.usesTexturedAfterburner()) {
			// Instead of the ring distance, the textured renderer gets a per-block value from the
			// position's hash code and the received strength divided by 15.
			TexturedAfterburnerRenderer.render(poseStack, bufferSource, origin, direction,
				afterburner.getLevel().getGameTime(), partialTicks, afterburner.getBlockPos().hashCode(),
				afterburner.getReceivedStrength() / 15.0F);
		}
	}

	/**
	 * Raises the view distance to 96 blocks so that the flame, which can start several blocks from
	 * its block, is still drawn from afar.
	 */
	@Override
	public int getViewDistance() {
		return 96;
	}
}
