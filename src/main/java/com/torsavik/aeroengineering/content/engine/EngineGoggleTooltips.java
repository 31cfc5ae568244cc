/*
 * Builds goggle tooltip lines that show an engine part's facing as the front of the engine it
 * belongs to, rather than the part's own facing. Each part-specific method passes the matching
 * EngineStructure facing rule to engineFront, which searches for the front whose expected facing
 * equals the part's facing. addFacing then appends one line indented by a space: a gray translated
 * label, a gray colon and the direction name in aqua.
 */
package com.torsavik.aeroengineering.content.engine;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

public final class EngineGoggleTooltips {
    private EngineGoggleTooltips() {}

    public static void addFacing(List<Component> tooltip, Direction facing) {
        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.facing").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(facingValue(facing).copy().withStyle(ChatFormatting.AQUA)));
    }

    public static void addCompressorEngineFacing(List<Component> tooltip, Direction facing) {
        addFacing(tooltip, compressorEngineFacing(facing));
    }

    public static void addCombustorEngineFacing(List<Component> tooltip, Direction facing) {
        // The combustor rule is the identity, so a combustor's facing is reported unchanged.
        addFacing(tooltip, engineFront(EngineStructure::expectedCombustorFacing, facing));
    }

    public static void addTurbineEngineFacing(List<Component> tooltip, Direction facing) {
        addFacing(tooltip, turbineEngineFacing(facing));
    }

    public static void addTailEngineFacing(List<Component> tooltip, Direction facing) {
        addFacing(tooltip, tailEngineFacing(facing));
    }

    /**
     * Compressor, turbine and tail all face backward, so the reported front is the opposite
     * direction: a compressor facing north reports south.
     */
    public static Direction compressorEngineFacing(Direction facing) {
        return engineFront(EngineStructure::expectedCompressorFacing, facing);
    }

    public static Direction turbineEngineFacing(Direction facing) {
        return engineFront(EngineStructure::expectedTurbineFacing, facing);
    }

    public static Direction tailEngineFacing(Direction facing) {
        return engineFront(EngineStructure::expectedTailFacing, facing);
    }

    public static Component facingValue(Direction facing) {
        // Uses the direction's lowercase serialized name, such as north, untranslated.
        return Component.literal(facing.getSerializedName());
    }

    // The engine front for which a part with this facing sits correctly in the line.
    private static Direction engineFront(UnaryOperator<Direction> expectedFacing, Direction facing) {
        // Every rule passed in this class (identity or getOpposite) maps each front to a different
        // facing, so exactly one front matches.
        for (Direction front : Direction.values()) {
            if (expectedFacing.apply(front) == facing) {
                return front;
            }
        }
        // Fallback when no front matches; the part's own facing is shown as is.
        return facing;
    }
}
