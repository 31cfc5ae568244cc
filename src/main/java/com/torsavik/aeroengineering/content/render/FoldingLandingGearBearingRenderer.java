/*
 * Draws a bearing block in two parts: a half shaft on the side opposite the facing, spun by the
 * kinetic network, and a head posed by the block entity's fold progress. The head turns twice by
 * the same progress. It twists about the facing axis, then folds about a hinge axis that
 * `foldAxisDirection` derives from facing and retraction direction. Finally it is turned from its
 * model orientation to the block's facing.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.block.FoldingLandingGearBearingBlock;
import com.torsavik.aeroengineering.content.blockentity.FoldingLandingGearBearingBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class FoldingLandingGearBearingRenderer extends KineticBlockEntityRenderer<FoldingLandingGearBearingBlockEntity> {

    public FoldingLandingGearBearingRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(FoldingLandingGearBearingBlockEntity blockEntity, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState state = blockEntity.getBlockState();

        Direction facing = state.getValue(FoldingLandingGearBearingBlock.FACING);
        // The stored retraction direction goes through the block's normalization against the
        // facing first, so the cross product below receives that normalized value.
        Direction retractionDirection = FoldingLandingGearBearingBlock.normalizeRetractionDirection(
                facing,
                state.getValue(FoldingLandingGearBearingBlock.RETRACTION_DIRECTION)
        );
        // The shaft is drawn on the back face, opposite the facing. Its spin axis and angle come
        // from that side's axis.
        Direction input = facing.getOpposite();
        SuperByteBuffer halfShaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, input);
        kineticRotationTransform(halfShaft, blockEntity, input.getAxis(),
                getAngleForBe(blockEntity, blockEntity.getBlockPos(), input.getAxis()), light);
        halfShaft.renderInto(ms, buffer.getBuffer(RenderType.solid()));

        // Progress is treated as degrees. The `AngleHelper.rad` calls below convert it.
        float progress = blockEntity.getInterpolatedAngle(partialTicks - 1);
        Direction foldAxisDirection = foldAxisDirection(facing, retractionDirection);
        // Each axis's step (+1 or -1) signs the angle, so a positive progress turns the same way
        // relative to the facing or hinge vector whichever way it points.
        float twistAngle = progress * facing.getAxisDirection().getStep();
        float foldAngle = progress * foldAxisDirection.getAxisDirection().getStep();

        SuperByteBuffer head = CachedBuffers.partial(ModPartialModels.FOLDING_LANDING_GEAR_BEARING_HEAD, state);
        head.rotateCentered(AngleHelper.rad(twistAngle), facing.getAxis());
        head.rotateCentered(AngleHelper.rad(foldAngle), foldAxisDirection.getAxis());
        // Only horizontal facings get an extra yaw about UP. Vertical facings are oriented by the
        // EAST rotation alone.
        if (facing.getAxis().isHorizontal()) {
            head.rotateCentered(
                    AngleHelper.rad(AngleHelper.horizontalAngle(facing.getOpposite())),
                    Direction.UP
            );
        }
        head.rotateCentered(AngleHelper.rad(-90 - AngleHelper.verticalAngle(facing)), Direction.EAST);
        head.light(light)
                .renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }

    // Cross product of facing and retraction direction gives the hinge axis of the fold.
    private static Direction foldAxisDirection(Direction facing, Direction retractionDirection) {
        // The components are the cross product facing × retraction, for example UP (0,1,0) × NORTH
        // (0,0,-1) = (-1,0,0), which `getNearest` maps to WEST.
        int x = facing.getStepY() * retractionDirection.getStepZ()
                - facing.getStepZ() * retractionDirection.getStepY();
        int y = facing.getStepZ() * retractionDirection.getStepX()
                - facing.getStepX() * retractionDirection.getStepZ();
        int z = facing.getStepX() * retractionDirection.getStepY()
                - facing.getStepY() * retractionDirection.getStepX();
        // If the two directions are parallel, every component is 0 and `getNearest` receives a
        // zero vector.
        return Direction.getNearest(x, y, z);
    }
}
