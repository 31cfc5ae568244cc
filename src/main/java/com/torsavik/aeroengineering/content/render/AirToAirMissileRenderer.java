/*
 * Client entity renderer that draws an air-to-air missile with the missile item's FIXED model
 * rather than a dedicated entity model. The rotations are applied between pushPose and popPose, so
 * only the item is transformed. The base renderer runs afterwards for the shared entity extras.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.entity.AirToAirMissileEntity;
import com.torsavik.aeroengineering.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

// Draws the missile item along the missile's flight direction (yaw about Y, pitch up from +Z).
public class AirToAirMissileRenderer extends EntityRenderer<AirToAirMissileEntity> {
    private final ItemRenderer itemRenderer;

    public AirToAirMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(AirToAirMissileEntity missile, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Lifts the pivot to the middle of the bounding box so the item turns about the body's
        // centre.
        poseStack.translate(0.0D, missile.getBbHeight() * 0.5D, 0.0D);
        poseStack.mulPose(Axis.YP.rotationDegrees(missile.getViewYRot(partialTick)));
        // Minecraft's X rotation is positive when pointing down, so it is negated to tilt the item
        // up for a climbing missile.
        poseStack.mulPose(Axis.XP.rotationDegrees(-missile.getViewXRot(partialTick)));
        // The rocket sprite points diagonally up its item quad; turn its tip onto +Z
        poseStack.mulPose(Axis.XP.rotationDegrees(45.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
        // The entity id is the model seed, so any randomness in the model stays the same for each
        // missile.
        itemRenderer.renderStatic(new ItemStack(ModItems.AIR_TO_AIR_MISSILE.get()), ItemDisplayContext.FIXED, packedLight,
                OverlayTexture.NO_OVERLAY, poseStack, bufferSource, missile.level(), missile.getId());
        poseStack.popPose();
        // Called after popPose, so the base renderer sees the untransformed pose.
        super.render(missile, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(AirToAirMissileEntity missile) {
        // Returns the block atlas, which also holds item textures.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
