// Stand-in for NeoForge's BaseFlowingFluid: a source/flowing fluid pair wired to its type, bucket and block by suppliers.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> source, flowing;
    private final Supplier<? extends Item> bucket;
    private final Supplier<? extends LiquidBlock> block;
    private final int slopeFindDistance, levelDecreasePerBlock, tickRate;
    private final float explosionResistance;

    protected BaseFlowingFluid(Properties properties) {
        fluidType = properties.fluidType;
        source = properties.still;
        flowing = properties.flowing;
        bucket = properties.bucket;
        block = properties.block;
        slopeFindDistance = properties.slopeFindDistance;
        levelDecreasePerBlock = properties.levelDecreasePerBlock;
        tickRate = properties.tickRate;
        explosionResistance = properties.explosionResistance;
    }

    @Override public FluidType getFluidType() { return fluidType.get(); }
    @Override public Fluid getSource() { return source.get(); }
    @Override public Fluid getFlowing() { return flowing.get(); }
    @Override public Item getBucket() { return bucket != null ? bucket.get() : Items.AIR; }
    public LiquidBlock getBlock() { return block != null ? block.get() : null; }
    public int getSlopeFindDistance() { return slopeFindDistance; }
    public int getDropOff() { return levelDecreasePerBlock; }
    public int getTickDelay() { return tickRate; }
    public float getExplosionResistance() { return explosionResistance; }
    @Override public abstract boolean isSource();

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) { super(properties); }

        @Override public boolean isSource() { return false; }
    }

    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) { super(properties); }

        @Override public boolean isSource() { return true; }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still, flowing;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;
        private int slopeFindDistance = 4, levelDecreasePerBlock = 1, tickRate = 5;
        private float explosionResistance = 1;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties bucket(Supplier<? extends Item> bucket) { this.bucket = bucket; return this; }
        public Properties block(Supplier<? extends LiquidBlock> block) { this.block = block; return this; }
        public Properties slopeFindDistance(int value) { slopeFindDistance = value; return this; }
        public Properties levelDecreasePerBlock(int value) { levelDecreasePerBlock = value; return this; }
        public Properties tickRate(int value) { tickRate = value; return this; }
        public Properties explosionResistance(float value) { explosionResistance = value; return this; }
    }
}
