// Stand-in for Minecraft's BlockRenderDispatcher: the baked model of each block state (none put in: a model without quads).
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public final Map<BlockState, BakedModel> models = new HashMap<>();

    public BakedModel getBlockModel(BlockState state) {
        // Minecraft falls back to its missing model instead.
        return models.getOrDefault(state, (s, side, random) -> List.of());
    }
}
