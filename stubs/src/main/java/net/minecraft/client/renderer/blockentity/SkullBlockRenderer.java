// Stand-in for Minecraft's SkullBlockRenderer: the skin table; nothing is drawn.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

public class SkullBlockRenderer implements BlockEntityRenderer<SkullBlockEntity> {
    public static final Map<SkullBlock.Type, ResourceLocation> SKIN_BY_TYPE = new HashMap<>();

    public SkullBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Draws nothing in this stub, unlike Minecraft, which renders the skull model with its skin.
     */
    @Override
    public void render(SkullBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
    }
}
