// Stand-in for Aeronautics' BasePropellerBlock: a directional kinetic block whose blades may be REVERSED.
package dev.eriksonn.aeronautics.content.blocks.propeller.small;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class BasePropellerBlock extends DirectionalKineticBlock implements IBE<BasePropellerBlockEntity> {
    public static final BooleanProperty REVERSED = BooleanProperty.create("reversed");

    protected BasePropellerBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(REVERSED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(REVERSED);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public Class<BasePropellerBlockEntity> getBlockEntityClass() {
        return BasePropellerBlockEntity.class;
    }
}
