/*
 * Copycat block entity for an engine nozzle that replaces Create's generic copycat base with this
 * mod's nozzle base whenever a material is read or written. As a result, getMaterial,
 * hasCustomMaterial and getModelData all see the nozzle base and never the generic one when no
 * material has been applied.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.content.decoration.copycat.CopycatModel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CopycatEngineNozzleBlockEntity extends CopycatBlockEntity {

    public CopycatEngineNozzleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public BlockState getMaterial() {
        BlockState material = super.getMaterial();
        // The substitution on read also covers a base that was stored before setMaterial began
        // substituting.
        return AllBlocks.COPYCAT_BASE.has(material)
                ? ModBlocks.COPYCAT_NOZZLE_BASE.getDefaultState()
                : material;
    }

    public boolean hasCustomMaterial() {
        // True for any material other than the nozzle base.
        return !getMaterial().is(ModBlocks.COPYCAT_NOZZLE_BASE.get());
    }

    public ModelData getModelData() {
        return ModelData.builder()
                .with(CopycatModel.MATERIAL_PROPERTY, getMaterial())
                .build();
    }

    @Override
    public void setMaterial(BlockState state) {
        // Storing the substitute means the generic base never reaches the saved state through this
        // setter.
        super.setMaterial(AllBlocks.COPYCAT_BASE.has(state)
                ? ModBlocks.COPYCAT_NOZZLE_BASE.getDefaultState()
                : state);
    }
}
