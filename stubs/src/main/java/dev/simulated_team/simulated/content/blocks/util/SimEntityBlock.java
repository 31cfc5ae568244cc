// Stand-in for Simulated's sensor and navigation table blocks: a directional-axis block with its block entity.
package dev.simulated_team.simulated.content.blocks.util;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SimEntityBlock extends AbstractDirectionalAxisBlock implements EntityBlock {
    private final Supplier<BlockEntityType<?>> type;

    public SimEntityBlock(Properties properties, Supplier<BlockEntityType<?>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }
}
