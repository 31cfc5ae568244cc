// Stand-in for Minecraft's GuiGraphics: records strings, fills, blits and tooltips with the pose they were drawn in.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color, boolean shadow, Matrix4f pose) {}
    public record Fill(int x1, int y1, int x2, int y2, int color, Matrix4f pose) {}
    public record Blit(ResourceLocation texture, int x, int y, int width, int height, Matrix4f pose) {}

    public final List<Text> strings = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Blit> sprites = new ArrayList<>();
    public final List<ItemStack> tooltips = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    private Matrix4f matrix() {
        return new Matrix4f(pose.last().pose());
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(new Text(text, x, y, color, shadow, matrix()));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, matrix()));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // u, v and the texture size are ignored, so only the destination rectangle and pose are
        // kept, whereas vanilla draws that region of the texture.
        blits.add(new Blit(texture, x, y, width, height, matrix()));
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        sprites.add(new Blit(sprite, x, y, width, height, matrix()));
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        // Only the stack is recorded, with font and position ignored, whereas vanilla draws the
        // tooltip lines next to the mouse.
        tooltips.add(stack);
    }
}
