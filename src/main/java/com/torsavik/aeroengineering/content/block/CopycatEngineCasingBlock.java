/*
 * Full-block copycat engine casing that takes all of its behaviour unchanged from
 * AbstractCopycatEngineCasingBlock.
 */
package com.torsavik.aeroengineering.content.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CopycatEngineCasingBlock extends AbstractCopycatEngineCasingBlock {
    public CopycatEngineCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
