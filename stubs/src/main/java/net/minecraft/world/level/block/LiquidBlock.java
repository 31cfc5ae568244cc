// Stand-in for Minecraft's LiquidBlock: the block form of a flowing fluid (no flow).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    /**
     * The fluid is ignored, whereas Minecraft's class keeps it and gives each state its fluid.
     */
    public LiquidBlock(FlowingFluid fluid, Properties properties) { super(properties); }

    @Override protected MapCodec<LiquidBlock> codec() { return new MapCodec<>(); }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.empty(); }
}
