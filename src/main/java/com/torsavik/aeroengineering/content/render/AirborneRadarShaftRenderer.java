/*
 * Block entity renderer that draws the airborne radar's turning shaft with Create's kinetic
 * rendering helpers.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.ShaftRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

// The radar registers no Flywheel visual, so its shaft is drawn here whether or not Flywheel is on.
public class AirborneRadarShaftRenderer extends ShaftRenderer<AirborneRadarBlockEntity> {
    public AirborneRadarShaftRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(AirborneRadarBlockEntity radar, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay) {
        // The axis comes from the radar's block state, so the shaft follows its placement.
        Direction.Axis axis = getRotationAxisOf(radar);
        // Takes the block state the shaft renderer would show, turns it about the axis by the
        // angle Create computes from the radar's speed and position, and draws it in the solid
        // layer.
        kineticRotationTransform(CachedBuffers.block(getRenderedBlockState(radar)), radar, axis,
                getAngleForBe(radar, radar.getBlockPos(), axis), light)
                .renderInto(poseStack, bufferSource.getBuffer(RenderType.solid()));
    }
}
