/*
 * A rotated-pillar kinetic block that records in a POWERED state flag whether it receives
 * redstone, and attaches a pitch controller block entity. The flag is set from the neighbour
 * signal at placement and refreshed on the server whenever a neighbour changes. The block reports
 * no shaft on any face.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.PropellerPitchControllerBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class PropellerPitchControllerBlock extends RotatedPillarKineticBlock implements IBE<PropellerPitchControllerBlockEntity> {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public PropellerPitchControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Unpowered by default; getStateForPlacement replaces this with the real signal.
        registerDefaultState(defaultBlockState().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Keeps the axis chosen by the parent placement and adds the current neighbour signal, so
        // a block placed next to an active lever starts POWERED.
        return super.getStateForPlacement(context)
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        boolean powered = level.hasNeighborSignal(pos);
        // Writes only on the server and only when the flag differs, so repeated updates with the
        // same signal cause no block change.
        if (!level.isClientSide && powered != state.getValue(POWERED)) {
            // UPDATE_CLIENTS sends the new state to clients without notifying neighbouring blocks.
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Returns false for every face, so no adjacent shaft counts as connected to this block.
        return false;
    }

    @Override
    public Class<PropellerPitchControllerBlockEntity> getBlockEntityClass() {
        return PropellerPitchControllerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends PropellerPitchControllerBlockEntity> getBlockEntityType() {
        return ModBlockEntities.PROPELLER_PITCH_CONTROLLER.get();
    }
}
