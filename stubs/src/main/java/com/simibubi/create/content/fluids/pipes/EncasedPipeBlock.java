// Stand-in for Create's EncasedPipeBlock: a cased pipe; subclasses give the block entity type.
package com.simibubi.create.content.fluids.pipes;

import java.util.function.Supplier;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.Block;

/**
 * Has no per-side connection properties, unlike Create's encased pipe, which keeps one per face.
 */
public abstract class EncasedPipeBlock extends Block implements IBE<FluidPipeBlockEntity>, IWrenchable {
    private final Supplier<Block> casing;

    public EncasedPipeBlock(Properties properties, Supplier<Block> casing) {
        super(properties);
        this.casing = casing;
    }

    public Block getCasing() {
        return casing.get();
    }

    @Override
    public Class<FluidPipeBlockEntity> getBlockEntityClass() {
        return FluidPipeBlockEntity.class;
    }
}
