// Stand-in for Minecraft's FormattedCharSequence: the plain text of a component line, as the client font needs.
package net.minecraft.util;

public interface FormattedCharSequence {
    /**
     * Only in this stub; Minecraft's interface exposes accept with a sink instead.
     */
    String text();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
