// Stand-in for Sable's BlockStateExtension mixin interface (every BlockState implements it): physics block properties.
package dev.ryanhcode.sable.mixinterface.block_properties;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface BlockStateExtension {
    // Mass entries by block (Sable reads them from data packs); blocks without an entry have none.
    Map<Block, Double> MASS_ENTRIES = new HashMap<>();

    default @Nullable Double sable$getMass() {
        return MASS_ENTRIES.get(((BlockState) this).getBlock());
    }
}
