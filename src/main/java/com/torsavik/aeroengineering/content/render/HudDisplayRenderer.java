/*
 * Draws an engine-monitor HUD on the face of a display block. Each frame it builds a temporary
 * engine monitor helmet stack carrying the block entity's monitor data as custom data. It passes
 * that stack, the local player and a projection context (level, position, facing) to the helmet
 * HUD's world-display routine. The pose stack is set up first so the routine's drawing lands flat
 * on the block's front face.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.block.HudDisplayBlock;
import com.torsavik.aeroengineering.content.blockentity.HudDisplayBlockEntity;
import com.torsavik.aeroengineering.content.client.EngineMonitorHelmetHud;
import com.torsavik.aeroengineering.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class HudDisplayRenderer implements BlockEntityRenderer<HudDisplayBlockEntity> {

    /**
     * This uniform factor is applied to all three axes after the flip. It turns the HUD's drawing
     * units into block-space distances.
     */
    private static final float DISPLAY_SCALE = 0.00395f;

    public HudDisplayRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(HudDisplayBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Both the level and the local player are passed to `renderWorldDisplay`, so rendering is
        // skipped until both exist.
        if (blockEntity.getLevel() == null || Minecraft.getInstance().player == null) {
            return;
        }

        Direction facing = blockEntity.getBlockState().getValue(HudDisplayBlock.FACING);
        // A fresh stack is made every frame, so the block entity's stored data is never written
        // into an inventory item.
        ItemStack monitor = new ItemStack(ModItems.ENGINE_MONITOR_HELMET.get());
        CustomData.set(DataComponents.CUSTOM_DATA, monitor, blockEntity.getMonitorData());
        EngineMonitorHelmetHud.DisplayProjectionContext projection = new EngineMonitorHelmetHud.DisplayProjectionContext(
                blockEntity.getLevel(), blockEntity.getBlockPos(), facing);

        poseStack.pushPose();
        poseStack.translate(0.5D, 0.5D, 0.5D);
        // The yaw by the facing is applied about the block centre, so the offset that follows is
        // measured in the face's own frame.
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        poseStack.translate(-0.435D, 0.43D, 0.0D);
        // Flipping 180° about X makes downward-growing screen coordinates run down the face.
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0f));
        poseStack.scale(DISPLAY_SCALE, DISPLAY_SCALE, DISPLAY_SCALE);
        EngineMonitorHelmetHud.renderWorldDisplay(poseStack, buffer, packedLight, blockEntity.getLevel(),
                Minecraft.getInstance().player, monitor, projection);
        // The pop matches the push above, so the matrix changes do not leak to later renderers.
        poseStack.popPose();
    }
}
