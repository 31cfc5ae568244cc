// Stand-in for Create's BlazeBurnerRenderer: draws the blaze (and its flame when lit) through SuperByteBuffers; records the heat levels drawn.
package com.simibubi.create.content.processing.burner;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlazeBurnerRenderer {
    public static final List<HeatLevel> DRAWN = new ArrayList<>();

    /**
     * Adds each heat level to DRAWN, which Create lacks, and ignores goggles, hat and hashCode,
     * drawing the block model where Create draws the blaze head for the heat level.
     */
    public static void renderShared(PoseStack ms, @Nullable PoseStack modelTransform, MultiBufferSource bufferSource, Level level,
                                    BlockState blockState, HeatLevel heatLevel, float animation, float horizontalAngle,
                                    boolean canDrawFlame, boolean drawGoggles, @Nullable PartialModel drawHat, int hashCode) {
        DRAWN.add(heatLevel);
        SuperByteBuffer blaze = CachedBuffers.block(blockState);
        blaze.translate(0, animation, 0).rotateCentered(horizontalAngle, Direction.UP);
        if (modelTransform != null)
            blaze.transform(modelTransform);
        blaze.renderInto(ms, bufferSource.getBuffer(RenderType.cutoutMipped()));
        if (canDrawFlame && heatLevel.isAtLeast(HeatLevel.FADING))
            CachedBuffers.block(blockState).disableDiffuse().renderInto(ms, bufferSource.getBuffer(RenderType.translucent()));
    }
}
