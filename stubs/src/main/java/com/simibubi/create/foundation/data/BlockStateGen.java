// Stand-in for Create's BlockStateGen: blockstate generators (kept, not run).
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;

import net.minecraft.world.level.block.Block;

public class BlockStateGen {
    /**
     * Ignores customItem, which in Create picks the model.
     */
    public static <T extends Block> NonNullBiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> directionalBlockProvider(boolean customItem) {
        return (c, p) -> p.directionalBlock(c.get(), p.getExistingFile(p.modLoc("block/" + c.getName() + "/block")));
    }
}
