/*
 * Declares a plain block with no behaviour beyond its supplied properties.
 */
package com.torsavik.aeroengineering.content.block;

import net.minecraft.world.level.block.Block;

public class MissileThrusterBlock extends Block {
    public MissileThrusterBlock(Properties properties) {
        super(properties);
    }
}
