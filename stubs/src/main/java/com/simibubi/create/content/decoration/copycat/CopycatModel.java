// Stand-in for Create's CopycatModel: hands the material from the model data to the subclass's quad cropping.
package com.simibubi.create.content.decoration.copycat;

import java.util.List;

import com.simibubi.create.AllBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public abstract class CopycatModel extends BakedModelWrapper<BakedModel> {
    public static final ModelProperty<BlockState> MATERIAL_PROPERTY = new ModelProperty<>();

    public CopycatModel(BakedModel originalModel) {
        super(originalModel);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        BlockState material = data.get(MATERIAL_PROPERTY);
        if (material == null)
            material = AllBlocks.COPYCAT_BASE.getDefaultState();
        // The wrapped data passed on is always ModelData.EMPTY; Create passes the material model's
        // own data, which it keeps alongside the material.
        return getCroppedQuads(state, side, rand, material, ModelData.EMPTY, renderType);
    }

    protected abstract List<BakedQuad> getCroppedQuads(BlockState state, Direction side, RandomSource rand, BlockState material,
                                                       ModelData wrappedData, RenderType renderType);

    public static BakedModel getModelOf(BlockState state) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
    }
}
