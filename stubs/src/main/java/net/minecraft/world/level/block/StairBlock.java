// Stand-in for Minecraft's StairBlock: its state properties (no shape logic).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class StairBlock extends Block {
    public static final MapCodec<StairBlock> CODEC = simpleCodec(p -> new StairBlock(Blocks.AIR.defaultBlockState(), p));
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;

    /**
     * The base state is ignored, whereas Minecraft's stairs keep it and take behaviour from it.
     */
    public StairBlock(BlockState baseState, Properties properties) { super(properties); }

    @Override protected MapCodec<? extends StairBlock> codec() { return CODEC; }
    /**
     * Minecraft's stairs also have WATERLOGGED.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, HALF, SHAPE); }
}
