// Stand-in for Minecraft's Font: fixed per-character width, greedy word wrap, records drawInBatch calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(String text, float x, float y, int color, boolean shadow, Matrix4f pose, DisplayMode mode, int packedLight) {}

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /**
     * Every character counts as 6 pixels here, whereas vanilla adds up each glyph's own width, so
     * "il" and "WW" measure the same.
     */
    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                lines.add(FormattedCharSequence.forward(rest.substring(0, cut > 0 ? cut : perLine)));
                rest = rest.substring(cut > 0 ? cut + 1 : perLine);
            }
            lines.add(FormattedCharSequence.forward(rest));
        }
        return lines;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        // The call is only recorded and the buffer is ignored, whereas vanilla emits glyph quads.
        drawn.add(new Drawn(text, x, y, color, shadow, new Matrix4f(pose), mode, packedLight));
        return (int) x + width(text) + (shadow ? 1 : 0);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return drawInBatch(text.text(), x, y, color, shadow, pose, buffer, mode, backgroundColor, packedLight);
    }
}
