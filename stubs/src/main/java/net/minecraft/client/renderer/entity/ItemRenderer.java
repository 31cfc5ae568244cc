// Stand-in for Minecraft's ItemRenderer: records the items it is asked to draw and the pose they are drawn in.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

public class ItemRenderer {
    public final List<ItemStack> rendered = new ArrayList<>();
    public final List<Matrix4f> poses = new ArrayList<>();

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int light, int overlay, PoseStack poseStack,
                             MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        rendered.add(stack.copy());
        poses.add(new Matrix4f(poseStack.last().pose()));
    }
}
