// Stand-in for NeoForge's BaseFlowingFluid: a source/flowing fluid pair wired to its type by suppliers.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> source, flowing;

    protected BaseFlowingFluid(Properties properties) {
        fluidType = properties.fluidType;
        source = properties.still;
        flowing = properties.flowing;
    }

    @Override public FluidType getFluidType() { return fluidType.get(); }
    @Override public Fluid getSource() { return source.get(); }
    @Override public Fluid getFlowing() { return flowing.get(); }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) { super(properties); }
    }

    /**
     * Adds nothing, unlike NeoForge's Source, which reports itself a source of amount 8.
     */
    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) { super(properties); }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still, flowing;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        /**
         * These keep nothing, so bucket, block and flow settings are lost; NeoForge stores and
         * applies them.
         */
        public Properties bucket(Supplier<? extends Item> bucket) { return this; }
        public Properties block(Supplier<? extends LiquidBlock> block) { return this; }
        public Properties slopeFindDistance(int value) { return this; }
        public Properties levelDecreasePerBlock(int value) { return this; }
        public Properties tickRate(int value) { return this; }
        public Properties explosionResistance(float value) { return this; }
    }
}
