// Stand-in for Create's AllBlocks: the blocks Aero Engineering names, registered under create:.
package com.simibubi.create;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import com.simibubi.create.content.contraptions.bearing.SailBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AllBlocks {
    public static final Entry<Block> COPYCAT_BASE = register("copycat_base", new Block(props()));
    public static final Entry<ShaftBlock> SHAFT = register("shaft", new ShaftBlock(props()));
    /**
     * An anonymous block turning about its facing axis; Create uses its own CreativeMotorBlock
     * class.
     */
    public static final Entry<DirectionalKineticBlock> CREATIVE_MOTOR = register("creative_motor",
        new DirectionalKineticBlock(props()) {
            @Override
            public Direction.Axis getRotationAxis(BlockState state) {
                return state.getValue(FACING).getAxis();
            }
        });
    /**
     * A plain Block here; Create's redstone link is a RedstoneLinkBlock.
     */
    public static final Entry<Block> REDSTONE_LINK = register("redstone_link", new Block(props()));
    public static final Entry<FluidPipeBlock> FLUID_PIPE = register("fluid_pipe", new FluidPipeBlock(props()));
    public static final Entry<BlazeBurnerBlock> BLAZE_BURNER = register("blaze_burner", new BlazeBurnerBlock(props()));
    public static final Map<DyeColor, Entry<SailBlock>> DYED_SAILS = new EnumMap<>(DyeColor.class);

    static {
        for (DyeColor color : DyeColor.values())
            DYED_SAILS.put(color, register(color.getSerializedName() + "_sail", new SailBlock(props())));
    }

    /**
     * Default properties for every block; Create sets strength, sound and more per block.
     */
    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    private static <T extends Block> Entry<T> register(String name, T block) {
        Registry.register(BuiltInRegistries.BLOCK, Create.asResource(name), block);
        return new Entry<>(block);
    }

    public static final class Entry<T extends Block> implements Supplier<T> {
        private final T block;

        private Entry(T block) {
            this.block = block;
        }

        @Override
        public T get() {
            return block;
        }

        public boolean has(BlockState state) {
            return state.is(block);
        }

        public BlockState getDefaultState() {
            return block.defaultBlockState();
        }
    }
}
