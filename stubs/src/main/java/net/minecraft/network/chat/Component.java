// Stand-in for Minecraft's Component: literal or translatable text with style and siblings; getString renders it plainly.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    ComponentContents getContents();
    Style getStyle();
    List<Component> getSiblings();

    default String getString() {
        StringBuilder b = new StringBuilder(getContents().text());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }
    default MutableComponent copy() { MutableComponent c = plainCopy(); c.setStyle(getStyle()); getSiblings().forEach(c::append); return c; }
    default MutableComponent plainCopy() { return new MutableComponent(getContents()); }
    /**
     * Drops style: the game orders the text through its language and keeps each part's style, not
     * just the plain string.
     */
    default FormattedCharSequence getVisualOrderText() { String s = getString(); return FormattedCharSequence.forward(s); }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return translatable(key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
}
