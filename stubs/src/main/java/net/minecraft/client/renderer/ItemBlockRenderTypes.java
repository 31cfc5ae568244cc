// Stand-in for Minecraft's ItemBlockRenderTypes: the render layers chosen per block (NeoForge's predicate form).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {
    public static final Map<Block, Predicate<RenderType>> BLOCK_LAYERS = new HashMap<>();

    public static void setRenderLayer(Block block, Predicate<RenderType> predicate) {
        BLOCK_LAYERS.put(block, predicate);
    }
}
