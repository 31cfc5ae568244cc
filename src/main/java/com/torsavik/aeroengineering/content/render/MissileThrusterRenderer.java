/*
 * Client entity renderer that draws a missile thruster entity with the thruster item's FIXED
 * model. It applies the entity's interpolated yaw and pitch inside a pushPose/popPose pair. Unlike
 * the missile renderer it adds no tip correction, so the item model's own orientation is used.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.entity.MissileThrusterEntity;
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

// Draws the thruster item turned by the thruster's yaw and pitch; the missile body riding it is Create's contraption.
public class MissileThrusterRenderer extends EntityRenderer<MissileThrusterEntity> {
    private final ItemRenderer itemRenderer;

    public MissileThrusterRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(MissileThrusterEntity thruster, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Lifts the pivot to half the bounding box height so rotation happens about the body's
        // centre.
        poseStack.translate(0.0D, thruster.getBbHeight() * 0.5D, 0.0D);
        poseStack.mulPose(Axis.YP.rotationDegrees(thruster.getViewYRot(partialTick)));
        // Pitch is negated because Minecraft's X rotation is positive when pointing down.
        poseStack.mulPose(Axis.XP.rotationDegrees(-thruster.getViewXRot(partialTick)));
        // The entity id is the model seed, keeping any model randomness the same for each
        // thruster.
        itemRenderer.renderStatic(new ItemStack(ModItems.MISSILE_THRUSTER.get()), ItemDisplayContext.FIXED, packedLight,
                OverlayTexture.NO_OVERLAY, poseStack, bufferSource, thruster.level(), thruster.getId());
        poseStack.popPose();
        // Runs after popPose, so the base renderer sees the untransformed pose.
        super.render(thruster, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(MissileThrusterEntity thruster) {
        // Returns the block atlas, which also holds item textures.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
