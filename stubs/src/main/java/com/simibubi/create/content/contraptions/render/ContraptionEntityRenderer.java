// Stand-in for Create's ContraptionEntityRenderer: draws each contraption block through a SuperByteBuffer.
package com.simibubi.create.content.contraptions.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class ContraptionEntityRenderer<C extends AbstractContraptionEntity> extends EntityRenderer<C> {
    public ContraptionEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(C entity) {
        return null;
    }

    @Override
    public void render(C entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        super.render(entity, yaw, partialTicks, poseStack, buffers, light);
        Contraption contraption = entity.getContraption();
        if (contraption == null)
            return;
        poseStack.pushPose();
        entity.applyLocalTransforms(poseStack, partialTicks);
        for (StructureBlockInfo info : contraption.getBlocks().values()) {
            poseStack.pushPose();
            poseStack.translate(info.pos().getX(), info.pos().getY(), info.pos().getZ());
            // Each block goes into the solid layer with the entity's light; Create renders
            // contraptions through their own per-layer buffers and also draws their block entities
            // and actors.
            CachedBuffers.block(info.state()).light(light).renderInto(poseStack, buffers.getBuffer(RenderType.solid()));
            poseStack.popPose();
        }
        poseStack.popPose();
    }
}
