/*
 * Behaves as the copycat engine casing stairs, but is marked EngineNozzleLike and uses the copycat
 * engine nozzle block entity type.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.CopycatEngineNozzleBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class CopycatEngineNozzleStairsBlock extends CopycatEngineCasingStairsBlock implements EngineNozzleLike {
    public CopycatEngineNozzleStairsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Overrides the inherited type so the block entity created here is a
     * CopycatEngineNozzleBlockEntity.
     */
    @Override
    public BlockEntityType<? extends CopycatEngineNozzleBlockEntity> getBlockEntityType() {
        return ModBlockEntities.COPYCAT_ENGINE_NOZZLE.get();
    }
}
