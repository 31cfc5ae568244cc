/*
 * Directional kinetic gearbox for the engine. It turns on its facing axis and has a shaft only on
 * the side opposite its facing. When it is placed from an item that carries a bound combustor
 * position, that binding is copied into the new block entity.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.EngineGearboxBlockEntity;
import com.torsavik.aeroengineering.content.item.EngineGearboxItem;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class EngineGearboxBlock extends DirectionalKineticBlock implements IBE<EngineGearboxBlockEntity> {
    public EngineGearboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    // The output shaft points away from the block's face, so a gearbox facing the engine drives outward.
    public static Direction getOutputDirection(BlockState state) {
        return state.getValue(FACING).getOpposite();
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // FACING and its opposite share one axis, so the rotation axis is the same whichever way
        // the gearbox faces.
        return state.getValue(FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // FACING NORTH gives a shaft on SOUTH only; every other face reports no shaft.
        return face == getOutputDirection(state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A null position means the item carried no binding, and the block entity is then left as
        // it was created.
        BlockPos boundCombustor = EngineGearboxItem.getBoundCombustor(stack);
        // Server only, and only if the gearbox entity exists at pos after the parent's
        // setPlacedBy.
        if (!level.isClientSide && boundCombustor != null
                && level.getBlockEntity(pos) instanceof EngineGearboxBlockEntity gearbox) {
            gearbox.setBoundCombustor(boundCombustor);
        }
    }

    @Override
    public Class<EngineGearboxBlockEntity> getBlockEntityClass() {
        return EngineGearboxBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends EngineGearboxBlockEntity> getBlockEntityType() {
        return ModBlockEntities.ENGINE_GEARBOX.get();
    }
}
