// Stand-in for Simulated's AbstractDirectionalAxisBlock: a facing plus one of the two axes across it.
package dev.simulated_team.simulated.content.blocks.util;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDirectionalAxisBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty AXIS_ALONG_FIRST_COORDINATE = BooleanProperty.create("axis_along_first");

    protected AbstractDirectionalAxisBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, AXIS_ALONG_FIRST_COORDINATE);
    }

    // Positive direction of the axis across FACING: the first (X before Y before Z) of the other two, or the second.
    public static @Nullable Direction getDirectionOfAxis(BlockState state) {
        if (!(state.getBlock() instanceof AbstractDirectionalAxisBlock)) {
            return null;
        }
        boolean first = state.getValue(AXIS_ALONG_FIRST_COORDINATE);
        Direction.Axis axis = switch (state.getValue(FACING).getAxis()) {
            case X -> first ? Direction.Axis.Y : Direction.Axis.Z;
            case Y -> first ? Direction.Axis.X : Direction.Axis.Z;
            case Z -> first ? Direction.Axis.X : Direction.Axis.Y;
        };
        return Direction.get(Direction.AxisDirection.POSITIVE, axis);
    }
}
