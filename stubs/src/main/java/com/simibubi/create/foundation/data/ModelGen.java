// Stand-in for Create's ModelGen: item model transform pointing at the block's hand-made item model.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.world.item.BlockItem;

public class ModelGen {
    public static <I extends BlockItem, P> NonNullFunction<ItemBuilder<I, P>, P> customItemModel() {
        return b -> b.model((c, p) -> p.withExistingParent(c.getName(), p.modLoc("block/" + c.getName() + "/item"))).build();
    }
}
