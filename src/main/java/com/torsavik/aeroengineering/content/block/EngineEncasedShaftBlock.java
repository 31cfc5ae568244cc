/*
 * Create encased shaft that keeps the parent's casing supplier and behaviour but reports the
 * engine encased shaft block entity type.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class EngineEncasedShaftBlock extends EncasedShaftBlock {
    public EngineEncasedShaftBlock(BlockBehaviour.Properties properties, Supplier<Block> casing) {
        super(properties, casing);
    }

    @Override
    public BlockEntityType<? extends KineticBlockEntity> getBlockEntityType() {
        // This type override is the only change this class makes to the parent.
        return ModBlockEntities.ENGINE_ENCASED_SHAFT.get();
    }
}
