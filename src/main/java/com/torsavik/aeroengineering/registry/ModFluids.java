/*
 * Defines aviation kerosene as a NeoForge fluid: a fluid type, a source fluid, a flowing fluid, a
 * liquid block and a bucket, each held in one of four deferred registers that register attaches to
 * the mod event bus. The source, flowing fluid, block and bucket refer to each other through their
 * holders, so aviationKeroseneProperties can link them before any of them is resolved. On the
 * client, registerClientExtensions draws the fluid with the vanilla water textures tinted by one
 * constant colour. isAviationKerosene lets other code recognise the fluid in a stack.
 */
package com.torsavik.aeroengineering.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModFluids {

    /**
     * Packed colour returned by getTintColor, used to tint the borrowed water textures.
     */
    private static final int AVIATION_KEROSENE_TINT = 0xD8_EE_D7_83;

    /**
     * Vanilla water textures in the minecraft namespace, reused for still, flowing and overlay
     * rendering.
     */
    private static final ResourceLocation WATER_STILL = ResourceLocation.withDefaultNamespace("block/water_still");
    private static final ResourceLocation WATER_FLOW = ResourceLocation.withDefaultNamespace("block/water_flow");
    private static final ResourceLocation WATER_OVERLAY = ResourceLocation.withDefaultNamespace("block/water_overlay");

    /**
     * All four registers use the aeroengineering namespace. The fluid type, source fluid and block
     * therefore share the id aviation_kerosene, while the flowing fluid and the bucket get ids of
     * their own.
     */
    private static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.FLUID_TYPES, "aeroengineering");

    private static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "aeroengineering");

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "aeroengineering");

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "aeroengineering");

    /**
     * The method reference runs only when the fluid type registry fills this holder.
     */
    public static final DeferredHolder<FluidType, FluidType> AVIATION_KEROSENE_TYPE =
            FLUID_TYPES.register("aviation_kerosene", ModFluids::createAviationKeroseneType);

    /**
     * The source and flowing suppliers each call aviationKeroseneProperties, so each gets its own
     * Properties instance naming the same three holders.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> AVIATION_KEROSENE =
            FLUIDS.register("aviation_kerosene", () -> new BaseFlowingFluid.Source(aviationKeroseneProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_AVIATION_KEROSENE =
            FLUIDS.register("flowing_aviation_kerosene", () -> new BaseFlowingFluid.Flowing(aviationKeroseneProperties()));

    /**
     * Unlike the properties, this supplier calls AVIATION_KEROSENE.get(), so the source fluid
     * holder must already be bound when the block is constructed. Having no loot table means
     * breaking the block drops nothing.
     */
    public static final DeferredHolder<Block, LiquidBlock> AVIATION_KEROSENE_BLOCK =
            BLOCKS.register("aviation_kerosene", () -> new LiquidBlock(
                    AVIATION_KEROSENE.get(),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_GRAY)
                            .replaceable()
                            .noCollission()
                            .strength(100.0F)
                            .noLootTable()
                            .liquid()));

    /**
     * An empty bucket is left behind as the crafting remainder, and a filled bucket stacks to at
     * most one.
     */
    public static final DeferredHolder<Item, BucketItem> AVIATION_KEROSENE_BUCKET =
            ITEMS.register("aviation_kerosene_bucket", () -> new BucketItem(
                    AVIATION_KEROSENE.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    // ── Registration ──────────────────────────────────────────────────────────────

    public static void register(IEventBus modEventBus) {
        // Each register must be attached to the bus. A register left off would leave its holders
        // unbound, and their get calls would fail.
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }

    // ── Client extensions ─────────────────────────────────────────────────────────

    public static void registerClientExtensions(final RegisterClientExtensionsEvent event) {
        // The anonymous extension replaces only the three textures and the tint. The second
        // argument binds it to the kerosene type, whose holder must already be resolved when this
        // client event fires.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return WATER_STILL;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return WATER_FLOW;
            }

            @Override
            public ResourceLocation getOverlayTexture() {
                return WATER_OVERLAY;
            }

            @Override
            public int getTintColor() {
                return AVIATION_KEROSENE_TINT;
            }
        }, AVIATION_KEROSENE_TYPE.get());
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    /**
     * Returns true if {@code fluidStack} is non-empty and holds Aviation Kerosene,
     * as decided by {@link Fluid#isSame} against the registered {@link #AVIATION_KEROSENE}.
     */
    public static boolean isAviationKerosene(FluidStack fluidStack) {
        return !fluidStack.isEmpty() && fluidStack.getFluid().isSame(AVIATION_KEROSENE.get());
    }

    // ── Private helpers ───────────────────────────────────────────────────────────

    private static FluidType createAviationKeroseneType() {
        // Viscosity 1200 is above the FluidType default of 1000. Because canExtinguish and
        // canHydrate are false, the fluid does not put out fire or hydrate as water does. The
        // descriptionId is the translation key for the fluid's name.
        return new FluidType(FluidType.Properties.create()
                .descriptionId("fluid.aeroengineering.aviation_kerosene")
                .density(800)   // Lighter than water
                .viscosity(1200)
                .temperature(300)
                .canExtinguish(false)
                .canHydrate(false)
                .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY));
    }

    /**
     * Called once by each fluid supplier. A slope search distance of 4, one level lost per block
     * and a 5-tick rate match water's flow settings, and the explosion resistance of 100 equals
     * the block's strength.
     */
    private static BaseFlowingFluid.Properties aviationKeroseneProperties() {
        return new BaseFlowingFluid.Properties(AVIATION_KEROSENE_TYPE, AVIATION_KEROSENE, FLOWING_AVIATION_KEROSENE)
                .bucket(AVIATION_KEROSENE_BUCKET)
                .block(AVIATION_KEROSENE_BLOCK)
                .slopeFindDistance(4)
                .levelDecreasePerBlock(1)
                .tickRate(5)
                .explosionResistance(100.0F);
    }
}
