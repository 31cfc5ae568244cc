/*
 * Copycat block entity for adjustable sails whose fallback material is a yellow dyed sail instead
 * of Create's generic copycat base. The symmetric block uses the symmetric sail from SimBlocks,
 * and every other block uses Create's sail. onLoad writes that fallback into storage. getMaterial
 * also copies the host block's FACING or AXIS onto the material so the model turns with the sail.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.AdjustableCopycatSailBlock;
import com.torsavik.aeroengineering.content.block.AdjustableCopycatSymmetricSailBlock;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.content.decoration.copycat.CopycatModel;

import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CopycatSailBlockEntity extends CopycatBlockEntity {

    public CopycatSailBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Calls super.getMaterial to check the raw stored value, because the override below never
        // returns the base.
        if (AllBlocks.COPYCAT_BASE.has(super.getMaterial())) {
            setMaterial(defaultSailMaterial(this.getBlockState()));
        }
    }

    @Override
    public BlockState getMaterial() {
        BlockState material = super.getMaterial();
        BlockState state = this.getBlockState();
        if (AllBlocks.COPYCAT_BASE.has(material)) {
            material = defaultSailMaterial(state);
        }
        // Orientation is applied on every read rather than stored, so rotating the host block is
        // reflected at once.
        return alignMaterialState(state, material);
    }

    private static BlockState alignMaterialState(BlockState state, BlockState material) {
        // The first matching branch wins, and a material without the matching property is returned
        // as is.
        if (state.getBlock() instanceof AdjustableCopycatSailBlock
                && state.hasProperty(AdjustableCopycatSailBlock.FACING)
                && material.hasProperty(BlockStateProperties.FACING)) {
            return material.setValue(BlockStateProperties.FACING, state.getValue(AdjustableCopycatSailBlock.FACING));
        }

        if (state.getBlock() instanceof AdjustableCopycatSymmetricSailBlock
                && state.hasProperty(AdjustableCopycatSymmetricSailBlock.AXIS)
                && material.hasProperty(BlockStateProperties.AXIS)) {
            return material.setValue(BlockStateProperties.AXIS, state.getValue(AdjustableCopycatSymmetricSailBlock.AXIS));
        }

        return material;
    }


    public boolean hasCustomMaterial() {
        BlockState material = super.getMaterial();
        // Compares blocks, not states, so the default yellow sail at any orientation still counts
        // as not custom. A raw stored base also counts as not custom.
        return !AllBlocks.COPYCAT_BASE.has(material) && !material.is(defaultSailMaterial(this.getBlockState()).getBlock());
    }

    @Override
    public void setMaterial(BlockState state) {
        // The default is chosen from the current block state, so symmetric and directional sails
        // get different sails.
        super.setMaterial(AllBlocks.COPYCAT_BASE.has(state) ? defaultSailMaterial(this.getBlockState()) : state);
    }

    public ModelData getModelData() {
        return ModelData.builder()
                .with(CopycatModel.MATERIAL_PROPERTY, getMaterial())
                .build();
    }

    private static BlockState defaultSailMaterial(BlockState state) {
        if (state.getBlock() instanceof AdjustableCopycatSymmetricSailBlock) {
            return SimBlocks.DYED_SYMMETRIC_SAILS.get(DyeColor.YELLOW).getDefaultState();
        }
        return AllBlocks.DYED_SAILS.get(DyeColor.YELLOW).getDefaultState();
    }
}
