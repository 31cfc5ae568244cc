// Stand-in for Minecraft's LecternBlock: a horizontal-facing block (no book logic).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class LecternBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<LecternBlock> CODEC = simpleCodec(LecternBlock::new);

    public LecternBlock(Properties properties) { super(properties); }

    @Override protected MapCodec<LecternBlock> codec() { return CODEC; }
    /**
     * Only FACING is defined here; Minecraft's lectern also has POWERED and HAS_BOOK.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
}
