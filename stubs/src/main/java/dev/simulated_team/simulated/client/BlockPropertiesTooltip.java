// Stand-in for Simulated's BlockPropertiesTooltip: the mass line of a block's tooltip, if the block has a mass entry.
package dev.simulated_team.simulated.client;

import dev.ryanhcode.sable.mixinterface.block_properties.BlockStateExtension;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.BlockItem;
import org.jetbrains.annotations.Nullable;

public final class BlockPropertiesTooltip {
    private BlockPropertiesTooltip() {
    }

    public static @Nullable MutableComponent getMassComponent(BlockStateExtension properties, BlockItem item, boolean indent) {
        Double mass = properties.sable$getMass();
        if (mass == null) {
            return null;
        }
        MutableComponent line = Component.translatable("simulated.tooltip.mass", mass).withStyle(ChatFormatting.DARK_GRAY);
        return indent ? Component.literal(" ").append(line) : line;
    }
}
