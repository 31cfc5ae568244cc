/*
 * Holds one labelled value for an engine monitor and turns it into a single indented chat line.
 * The label uses a fixed RGB colour, the separator is gray, and the value uses the entry's own
 * style.
 */
package com.torsavik.aeroengineering.content.engine;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public record EngineMonitorEntry(String id, Component label, Component value, ChatFormatting valueStyle) {
    private static final int LABEL_COLOR = 0xDDC166;

    /**
     * Defaults the value style to aqua.
     */
    public static EngineMonitorEntry of(String id, Component label, Component value) {
        return new EngineMonitorEntry(id, label, value, ChatFormatting.AQUA);
    }

    public Component asLine() {
        // Styles copies of the label and value rather than the record's own components.
        return Component.literal(" ")
            .append(label.copy().withStyle(style -> style.withColor(LABEL_COLOR)))
            .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
            .append(value.copy().withStyle(valueStyle));
    }
}
