/*
 * Afterburner variant that keeps all of EngineAfterburnerBlock's behaviour. It supplies only its
 * own codec and the airflow afterburner block entity type, so its entity is a separate type from
 * the plain afterburner's.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.EngineAfterburnerBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AirflowEngineAfterburnerBlock extends EngineAfterburnerBlock {
    /**
     * The codec rebuilds this subclass rather than the parent from its properties.
     */
    public static final MapCodec<AirflowEngineAfterburnerBlock> CODEC = simpleCodec(AirflowEngineAfterburnerBlock::new);

    public AirflowEngineAfterburnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntityType<? extends EngineAfterburnerBlockEntity> getBlockEntityType() {
        // Must be an EngineAfterburnerBlockEntity type, as the parent's signature requires.
        return ModBlockEntities.AIRFLOW_ENGINE_AFTERBURNER.get();
    }
}
