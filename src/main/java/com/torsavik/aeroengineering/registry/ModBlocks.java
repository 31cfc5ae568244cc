/*
 * Registers the mod's blocks, and the block items that go with them, through the shared builder on
 * AeroEngineering.REGISTRATE. Each public static field chains one builder: starting properties,
 * property tweaks, harvest-tool tags, blockstate and item-model generation, loot and an optional
 * item, ending in register(), which records the entry. Java runs these initializers top to bottom
 * when the class is first initialized, which calling the empty register() method triggers. Entries
 * that read another field, such as the encased pipe and shaft reading ENGINE_CASING, must
 * therefore stay below that field. Shared settings come from standardMetalProperties,
 * pilotHelmetLoot and legacyHiddenMissileBlock, and many entries pass no-op blockstate or model
 * lambdas so data generation writes nothing for them.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.content.block.AdjustableCopycatSailBlock;
import com.torsavik.aeroengineering.content.block.AdjustableCopycatSymmetricSailBlock;
import com.torsavik.aeroengineering.content.block.AirborneRadarBlock;
import com.torsavik.aeroengineering.content.block.AirflowEngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.block.AirflowNozzleBlock;
import com.torsavik.aeroengineering.content.block.CopycatEngineCasingBlock;
import com.torsavik.aeroengineering.content.block.CopycatEngineCasingSlabBlock;
import com.torsavik.aeroengineering.content.block.CopycatEngineCasingStairsBlock;
import com.torsavik.aeroengineering.content.block.CopycatEngineNozzleBlock;
import com.torsavik.aeroengineering.content.block.CopycatEngineNozzleSlabBlock;
import com.torsavik.aeroengineering.content.block.CopycatEngineNozzleStairsBlock;
import com.torsavik.aeroengineering.content.block.EngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.block.EngineCasingBlock;
import com.torsavik.aeroengineering.content.block.EngineCombustorBlock;
import com.torsavik.aeroengineering.content.block.EngineCompressorBlock;
import com.torsavik.aeroengineering.content.block.EngineEncasedPipeBlock;
import com.torsavik.aeroengineering.content.block.EngineEncasedShaftBlock;
import com.torsavik.aeroengineering.content.block.EngineExhaustConeBlock;
import com.torsavik.aeroengineering.content.block.EngineExhaustNozzleBlock;
import com.torsavik.aeroengineering.content.block.EngineFanBlock;
import com.torsavik.aeroengineering.content.block.EngineGearboxBlock;
import com.torsavik.aeroengineering.content.block.EnginePropellerBlock;
import com.torsavik.aeroengineering.content.block.EngineTurbineBlock;
import com.torsavik.aeroengineering.content.block.FoldingLandingGearBearingBlock;
import com.torsavik.aeroengineering.content.block.HudDisplayBlock;
import com.torsavik.aeroengineering.content.block.LargeEngineFanBlock;
import com.torsavik.aeroengineering.content.block.MissileAssemblyStationBlock;
import com.torsavik.aeroengineering.content.block.PilotHelmetSkullBlock;
import com.torsavik.aeroengineering.content.block.PilotHelmetWallSkullBlock;
import com.torsavik.aeroengineering.content.block.PropellerPitchControllerBlock;
import com.torsavik.aeroengineering.content.block.VectorBearingBlock;
import com.torsavik.aeroengineering.content.item.EngineGearboxItem;
import com.torsavik.aeroengineering.content.item.EnginePlacementHintBlockItem;
import com.torsavik.aeroengineering.content.item.MissileAssemblyStationBlockItem;
import com.torsavik.aeroengineering.content.render.EngineCopycatModel;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.encasing.EncasingRegistry;
import com.simibubi.create.content.fluids.PipeAttachmentModel;
import com.simibubi.create.foundation.data.BlockStateGen;
import com.simibubi.create.foundation.data.BuilderTransformers;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.providers.loot.RegistrateBlockLootTables;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

/**
 * Holds only static members, so nothing here needs an instance; a BlockEntry's get() returns the
 * registered block once registration has run.
 */
public class ModBlocks {

    /**
     * Floor variant of the pilot helmet, built from the wither skeleton skull's properties. Its
     * blockstate lambda is empty, so data generation writes no blockstate for it. No item() call
     * appears, so no block item is created; its loot comes from pilotHelmetLoot, which drops the
     * engine monitor helmet item instead.
     */
    public static final BlockEntry<PilotHelmetSkullBlock> PILOT_HELMET_SKULL = AeroEngineering.REGISTRATE
            .block("pilot_helmet_skull", PilotHelmetSkullBlock::new)
            .initialProperties(() -> Blocks.WITHER_SKELETON_SKULL)
            .blockstate((ctx, prov) -> {})
            .loot(ModBlocks::pilotHelmetLoot)
            .register();

    /**
     * Wall variant, built from the wither skeleton wall skull's properties. The lang call binds
     * the explicit key block.aeroengineering.pilot_helmet_wall_skull to the display name "Pilot
     * Helmet". It shares pilotHelmetLoot with the floor variant, so breaking either placement
     * yields the same helmet item with the same copied data.
     */
    public static final BlockEntry<PilotHelmetWallSkullBlock> PILOT_HELMET_WALL_SKULL = AeroEngineering.REGISTRATE
            .block("pilot_helmet_wall_skull", PilotHelmetWallSkullBlock::new)
            .initialProperties(() -> Blocks.WITHER_SKELETON_WALL_SKULL)
            .lang(block -> "block.aeroengineering.pilot_helmet_wall_skull", "Pilot Helmet")
            .blockstate((ctx, prov) -> {})
            .loot(ModBlocks::pilotHelmetLoot)
            .register();

    /**
     * Plain Block with no item and no subclass behaviour, built from soft-metal starting
     * properties. It uses noOcclusion so neighbouring faces are not culled against it, a metal map
     * colour, and the cutout-mipped render layer so fully transparent texels in its model are
     * discarded. COPYCAT_NOZZLE_BASE repeats this setup and differs only in map colour.
     */
    public static final BlockEntry<Block> COPYCAT_CASING_BASE = AeroEngineering.REGISTRATE
            .block("copycat_casing_base", Block::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p.noOcclusion().mapColor(MapColor.METAL))
            .addLayer(() -> RenderType::cutoutMipped)
            .blockstate((ctx, prov) -> {})
            .register();

    /**
     * Same setup as COPYCAT_CASING_BASE, but drawn on maps with MapColor.COLOR_GRAY instead of the
     * metal colour.
     */
    public static final BlockEntry<Block> COPYCAT_NOZZLE_BASE = AeroEngineering.REGISTRATE
            .block("copycat_nozzle_base", Block::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p.noOcclusion().mapColor(MapColor.COLOR_GRAY))
            .addLayer(() -> RenderType::cutoutMipped)
            .blockstate((ctx, prov) -> {})
            .register();

    /**
     * Starts from glass pane properties, then applies strength 0.3, which sets both hardness and
     * blast resistance. It also sets glass sounds and noOcclusion, and renders in the translucent
     * layer so partly transparent pixels blend. Its item model is generated as a child of
     * block/hud_display, and build() returns from the item builder to the block builder before
     * register().
     */
    public static final BlockEntry<HudDisplayBlock> HUD_DISPLAY = AeroEngineering.REGISTRATE
        .block("hud_display", HudDisplayBlock::new)
        .initialProperties(() -> Blocks.GLASS_PANE)
        .properties(p -> p.noOcclusion().strength(0.3f).sound(SoundType.GLASS))
        .addLayer(() -> RenderType::translucent)
        .blockstate((ctx, prov) -> {})
        .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/hud_display")))
        .build()
        .register();

    /**
     * Wooden starting properties plus wood sounds, and TagGen.axeOrPickaxe adds the tags that let
     * either tool mine it. The blockstate comes from Create's directional provider, which rotates
     * the model to the block's facing. ModelGen.customItemModel supplies the item model and closes
     * the item builder itself, which is why no build() call follows.
     */
    public static final BlockEntry<EngineFanBlock> ENGINE_FAN = AeroEngineering.REGISTRATE
            .block("engine_fan", EngineFanBlock::new)
            .initialProperties(SharedProperties::wooden)
            .transform(TagGen.axeOrPickaxe())
            .properties(p -> p.sound(SoundType.WOOD).noOcclusion())
            .blockstate(BlockStateGen.directionalBlockProvider(true))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .transform(ModelGen.customItemModel())
            .register();

    /**
     * Repeats ENGINE_FAN's chain exactly with LargeEngineFanBlock; only the id and block class
     * differ.
     */
    public static final BlockEntry<LargeEngineFanBlock> LARGE_ENGINE_FAN = AeroEngineering.REGISTRATE
        .block("large_engine_fan", LargeEngineFanBlock::new)
        .initialProperties(SharedProperties::wooden)
        .transform(TagGen.axeOrPickaxe())
        .properties(p -> p.sound(SoundType.WOOD).noOcclusion())
        .blockstate(BlockStateGen.directionalBlockProvider(true))
        .item()
        .removeTab(CreativeModeTabs.COMBAT)
        .transform(ModelGen.customItemModel())
        .register();

    /**
     * Repeats ENGINE_FAN's chain exactly with EnginePropellerBlock; only the id and block class
     * differ.
     */
    public static final BlockEntry<EnginePropellerBlock> ENGINE_PROPELLER = AeroEngineering.REGISTRATE
            .block("engine_propeller", EnginePropellerBlock::new)
            .initialProperties(SharedProperties::wooden)
            .transform(TagGen.axeOrPickaxe())
            .properties(p -> p.sound(SoundType.WOOD).noOcclusion())
            .blockstate(BlockStateGen.directionalBlockProvider(true))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .transform(ModelGen.customItemModel())
            .register();

    /**
     * Starts from iron block properties, then standardMetalProperties lowers hardness from the
     * iron block's 5.0 to 3.0 while blast resistance stays 6.0. The two properties calls apply in
     * the order written. The item is an EnginePlacementHintBlockItem made with its two-argument
     * constructor. The encased pipe and shaft below pass ENGINE_CASING::get into their blocks, so
     * this field must stay declared above them.
     */
    public static final BlockEntry<EngineCasingBlock> ENGINE_CASING = AeroEngineering.REGISTRATE
            .block("engine_casing", EngineCasingBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .blockstate((ctx, prov) -> {})
            .transform(TagGen.pickaxeOnly())
            .item(EnginePlacementHintBlockItem::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * Create's copycat transformer supplies the copycat builder setup. onRegister registers
     * EngineCopycatModel to wrap the block's model once the block is registered. The item model is
     * a child of block/copycat_engine_casing.
     */
    public static final BlockEntry<CopycatEngineCasingBlock> COPYCAT_ENGINE_CASING = AeroEngineering.REGISTRATE
            .block("copycat_engine_casing", CopycatEngineCasingBlock::new)
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/copycat_engine_casing")))
            .build()
            .register();

    /**
     * Same chain as COPYCAT_ENGINE_CASING; only the block class, id and parent model path change.
     */
    public static final BlockEntry<CopycatEngineCasingStairsBlock> COPYCAT_ENGINE_CASING_STAIRS = AeroEngineering.REGISTRATE
            .block("copycat_engine_casing_stairs", CopycatEngineCasingStairsBlock::new)
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/copycat_engine_casing_stairs")))
            .build()
            .register();

    public static final BlockEntry<CopycatEngineCasingSlabBlock> COPYCAT_ENGINE_CASING_SLAB = AeroEngineering.REGISTRATE
            .block("copycat_engine_casing_slab", CopycatEngineCasingSlabBlock::new)
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/copycat_engine_casing_slab")))
            .build()
            .register();

    /**
     * The nozzle copycats follow the casing copycats' chain and share EngineCopycatModel,
     * differing in block class, id and parent model path.
     */
    public static final BlockEntry<CopycatEngineNozzleBlock> COPYCAT_ENGINE_NOZZLE = AeroEngineering.REGISTRATE
            .block("copycat_engine_nozzle", CopycatEngineNozzleBlock::new)
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/copycat_engine_nozzle")))
            .build()
            .register();

    public static final BlockEntry<CopycatEngineNozzleStairsBlock> COPYCAT_ENGINE_NOZZLE_STAIRS = AeroEngineering.REGISTRATE
            .block("copycat_engine_nozzle_stairs", CopycatEngineNozzleStairsBlock::new)
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/copycat_engine_nozzle_stairs")))
            .build()
            .register();

    public static final BlockEntry<CopycatEngineNozzleSlabBlock> COPYCAT_ENGINE_NOZZLE_SLAB = AeroEngineering.REGISTRATE
            .block("copycat_engine_nozzle_slab", CopycatEngineNozzleSlabBlock::new)
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/copycat_engine_nozzle_slab")))
            .build()
            .register();

    /**
     * Sail copycats pass a SailOffset into the constructor, and the three plain sail ids map to
     * CENTER, TOP and BOTTOM. Each sets wooden starting properties with scaffolding sounds and
     * noOcclusion before the copycat transformer runs. Each item model points at the block model
     * of the same name.
     */
    public static final BlockEntry<AdjustableCopycatSailBlock> ADJUSTABLE_COPYCAT_SAIL = AeroEngineering.REGISTRATE
            .block("adjustable_copycat_sail", p -> new AdjustableCopycatSailBlock(p, AdjustableCopycatSailBlock.SailOffset.CENTER))
            .initialProperties(SharedProperties::wooden)
            .properties(p -> p.sound(SoundType.SCAFFOLDING).noOcclusion())
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/adjustable_copycat_sail")))
            .build()
            .register();

    /**
     * Same as ADJUSTABLE_COPYCAT_SAIL except for the TOP offset, the id and the parent model path.
     */
    public static final BlockEntry<AdjustableCopycatSailBlock> ADJUSTABLE_COPYCAT_SAIL_TOP = AeroEngineering.REGISTRATE
            .block("adjustable_copycat_sail_top", p -> new AdjustableCopycatSailBlock(p, AdjustableCopycatSailBlock.SailOffset.TOP))
            .initialProperties(SharedProperties::wooden)
            .properties(p -> p.sound(SoundType.SCAFFOLDING).noOcclusion())
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/adjustable_copycat_sail_top")))
            .build()
            .register();

    /**
     * Same as ADJUSTABLE_COPYCAT_SAIL except for the BOTTOM offset, the id and the parent model
     * path.
     */
    public static final BlockEntry<AdjustableCopycatSailBlock> ADJUSTABLE_COPYCAT_SAIL_BOTTOM = AeroEngineering.REGISTRATE
            .block("adjustable_copycat_sail_bottom", p -> new AdjustableCopycatSailBlock(p, AdjustableCopycatSailBlock.SailOffset.BOTTOM))
            .initialProperties(SharedProperties::wooden)
            .properties(p -> p.sound(SoundType.SCAFFOLDING).noOcclusion())
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/adjustable_copycat_sail_bottom")))
            .build()
            .register();

    /**
     * The symmetric sails reuse the SailOffset enum nested in AdjustableCopycatSailBlock, so both
     * sail families draw on the same CENTER, TOP and BOTTOM values.
     */
    public static final BlockEntry<AdjustableCopycatSymmetricSailBlock> ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL = AeroEngineering.REGISTRATE
            .block("adjustable_copycat_symmetric_sail", p -> new AdjustableCopycatSymmetricSailBlock(p, AdjustableCopycatSailBlock.SailOffset.CENTER))
            .initialProperties(SharedProperties::wooden)
            .properties(p -> p.sound(SoundType.SCAFFOLDING).noOcclusion())
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/adjustable_copycat_symmetric_sail")))
            .build()
            .register();

    public static final BlockEntry<AdjustableCopycatSymmetricSailBlock> ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL_TOP = AeroEngineering.REGISTRATE
            .block("adjustable_copycat_symmetric_sail_top", p -> new AdjustableCopycatSymmetricSailBlock(p, AdjustableCopycatSailBlock.SailOffset.TOP))
            .initialProperties(SharedProperties::wooden)
            .properties(p -> p.sound(SoundType.SCAFFOLDING).noOcclusion())
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/adjustable_copycat_symmetric_sail_top")))
            .build()
            .register();

    public static final BlockEntry<AdjustableCopycatSymmetricSailBlock> ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL_BOTTOM = AeroEngineering.REGISTRATE
            .block("adjustable_copycat_symmetric_sail_bottom", p -> new AdjustableCopycatSymmetricSailBlock(p, AdjustableCopycatSailBlock.SailOffset.BOTTOM))
            .initialProperties(SharedProperties::wooden)
            .properties(p -> p.sound(SoundType.SCAFFOLDING).noOcclusion())
            .transform(BuilderTransformers.copycat())
            .onRegister(CreateRegistrate.blockModel(() -> EngineCopycatModel::new))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/adjustable_copycat_symmetric_sail_bottom")))
            .build()
            .register();

    /**
     * The block receives ENGINE_CASING::get as a supplier. That bound method reference reads
     * ENGINE_CASING when the factory lambda runs and would throw if the field were still null.
     * forceSolidOff sets the block's solid flag to false. There is no item() call, so there is no
     * item form, and dropOther makes breaking it yield Create's fluid pipe instead.
     * EncasingRegistry.addVariantTo records it as an encased variant of AllBlocks.FLUID_PIPE, and
     * PipeAttachmentModel::withAO wraps its model.
     */
    public static final BlockEntry<EngineEncasedPipeBlock> ENGINE_ENCASED_FLUID_PIPE = AeroEngineering.REGISTRATE
            .block("engine_encased_fluid_pipe", p -> new EngineEncasedPipeBlock(p, ENGINE_CASING::get))
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(p -> p.noOcclusion().forceSolidOff())
            .transform(TagGen.axeOrPickaxe())
            .blockstate((ctx, prov) -> {})
            .onRegister(CreateRegistrate.blockModel(() -> PipeAttachmentModel::withAO))
            .loot((prov, block) -> prov.dropOther(block, AllBlocks.FLUID_PIPE.get()))
            .transform(EncasingRegistry.addVariantTo(AllBlocks.FLUID_PIPE))
            .register();

    /**
     * Follows the pipe's pattern for Create's shaft. It starts from stone properties, but
     * standardMetalProperties then sets the metal colour, hardness 3.0 and resistance 6.0. Its
     * loot drops Create's shaft rather than itself. Unlike the pipe, it has an item whose model
     * points at block/encased_shaft/item_engine. build() must come before the encasing transform,
     * which is applied to the block builder.
     */
    public static final BlockEntry<EngineEncasedShaftBlock> ENGINE_ENCASED_SHAFT = AeroEngineering.REGISTRATE
            .block("engine_encased_shaft", p -> new EngineEncasedShaftBlock(p, ENGINE_CASING::get))
            .initialProperties(SharedProperties::stone)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .transform(TagGen.axeOrPickaxe())
            .blockstate((ctx, prov) -> {})
            .loot((prov, block) -> prov.dropOther(block, AllBlocks.SHAFT.get()))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/encased_shaft/item_engine")))
            .build()
            .transform(EncasingRegistry.addVariantTo(AllBlocks.SHAFT))
            .register();

    /**
     * The engine parts from here to ENGINE_EXHAUST_NOZZLE share iron starting properties,
     * standardMetalProperties, pickaxe-only tags and empty blockstate generators. Most also have
     * empty item-model generators, so this data generation produces no blockstate or item model
     * for them. This turbine is set up without noOcclusion, so it occludes neighbouring faces like
     * a full block.
     */
    public static final BlockEntry<EngineTurbineBlock> ENGINE_TURBINE = AeroEngineering.REGISTRATE
            .block("engine_turbine", EngineTurbineBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .blockstate((ctx, prov) -> {})
            .transform(TagGen.pickaxeOnly())
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * Same chain as the turbine, with noOcclusion added; the combustor, exhaust cone and
     * afterburner below repeat it with their own classes.
     */
    public static final BlockEntry<EngineCompressorBlock> ENGINE_COMPRESSOR = AeroEngineering.REGISTRATE
            .block("engine_compressor", EngineCompressorBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .blockstate((ctx, prov) -> {})
            .transform(TagGen.pickaxeOnly())
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<EngineCombustorBlock> ENGINE_COMBUSTOR = AeroEngineering.REGISTRATE
            .block("engine_combustor", EngineCombustorBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .blockstate((ctx, prov) -> {})
            .transform(TagGen.pickaxeOnly())
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<EngineExhaustConeBlock> ENGINE_EXHAUST_CONE = AeroEngineering.REGISTRATE
            .block("engine_exhaust_cone", EngineExhaustConeBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .blockstate((ctx, prov) -> {})
            .transform(TagGen.pickaxeOnly())
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<EngineAfterburnerBlock> ENGINE_AFTERBURNER = AeroEngineering.REGISTRATE
            .block("engine_afterburner", EngineAfterburnerBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .blockstate((ctx, prov) -> {})
            .transform(TagGen.pickaxeOnly())
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * Differs from ENGINE_AFTERBURNER only in generating an item model, as a child of
     * block/airflow_engine_afterburner, instead of leaving it empty.
     */
    public static final BlockEntry<AirflowEngineAfterburnerBlock> AIRFLOW_ENGINE_AFTERBURNER = AeroEngineering.REGISTRATE
            .block("airflow_engine_afterburner", AirflowEngineAfterburnerBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .blockstate((ctx, prov) -> {})
            .transform(TagGen.pickaxeOnly())
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/airflow_engine_afterburner")))
            .build()
            .register();

    /**
     * The item is an EnginePlacementHintBlockItem given the translation key
     * tooltip.aeroengineering.engine_exhaust_nozzle_placement_hint through its three-argument
     * constructor. ENGINE_CASING uses the two-argument form without a key.
     */
    public static final BlockEntry<EngineExhaustNozzleBlock> ENGINE_EXHAUST_NOZZLE = AeroEngineering.REGISTRATE
            .block("engine_exhaust_nozzle", EngineExhaustNozzleBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .blockstate((ctx, prov) -> {})
            .transform(TagGen.pickaxeOnly())
            .item((block, properties) -> new EnginePlacementHintBlockItem(block, properties, "tooltip.aeroengineering.engine_exhaust_nozzle_placement_hint"))
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * The item model's parent is nested one folder deeper, at block/airflow_nozzle/airflow_nozzle.
     */
    public static final BlockEntry<AirflowNozzleBlock> AIRFLOW_NOZZLE = AeroEngineering.REGISTRATE
            .block("airflow_nozzle", AirflowNozzleBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .blockstate((ctx, prov) -> {})
            .transform(TagGen.pickaxeOnly())
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/airflow_nozzle/airflow_nozzle")))
            .build()
            .register();

    /**
     * No standardMetalProperties call here, so the bearing keeps Create's stone starting
     * properties with only noOcclusion added.
     */
    public static final BlockEntry<VectorBearingBlock> VECTOR_BEARING = AeroEngineering.REGISTRATE
            .block("vector_bearing", VectorBearingBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> {})
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * This id, GAS_TURBINE_GEARBOX and TURBOSHAFT_GEARBOX all build EngineGearboxBlock with an
     * EngineGearboxItem. They differ only in id and, for the turboshaft one, an explicit display
     * name. None of the three sets noOcclusion.
     */
    public static final BlockEntry<EngineGearboxBlock> ENGINE_GEARBOX = AeroEngineering.REGISTRATE
            .block("engine_gearbox", EngineGearboxBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(ModBlocks::standardMetalProperties)
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> {})
            .item(EngineGearboxItem::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * lang sets the display name directly to "Folding Landing Gear Bearing".
     */
    public static final BlockEntry<FoldingLandingGearBearingBlock> FOLDING_LANDING_GEAR_BEARING = AeroEngineering.REGISTRATE
            .block("folding_landing_gear_bearing", FoldingLandingGearBearingBlock::new)
            .lang("Folding Landing Gear Bearing")
            .initialProperties(SharedProperties::stone)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> {})
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<EngineGearboxBlock> GAS_TURBINE_GEARBOX = AeroEngineering.REGISTRATE
            .block("gas_turbine_gearbox", EngineGearboxBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(ModBlocks::standardMetalProperties)
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> {})
            .item(EngineGearboxItem::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<EngineGearboxBlock> TURBOSHAFT_GEARBOX = AeroEngineering.REGISTRATE
            .block("turboshaft_gearbox", EngineGearboxBlock::new)
            .lang("Turboshaft Engine Gearbox")
            .initialProperties(SharedProperties::stone)
            .properties(ModBlocks::standardMetalProperties)
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> {})
            .item(EngineGearboxItem::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<PropellerPitchControllerBlock> PROPELLER_PITCH_CONTROLLER = AeroEngineering.REGISTRATE
            .block("propeller_pitch_controller", PropellerPitchControllerBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(ModBlocks::standardMetalProperties)
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> {})
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * Metal properties plus noOcclusion and the cutout-mipped layer, so transparent texels in its
     * model are discarded. The blockstate uses Create's directional provider with false where the
     * fans pass true. Its item model is a child of block/airborne_radar.
     */
    public static final BlockEntry<AirborneRadarBlock> AIRBORNE_RADAR = AeroEngineering.REGISTRATE
            .block("airborne_radar", AirborneRadarBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .addLayer(() -> RenderType::cutoutMipped)
            .transform(TagGen.pickaxeOnly())
            .blockstate(BlockStateGen.directionalBlockProvider(false))
            .item()
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/airborne_radar")))
            .build()
            .register();

    // Plain iron-textured block with no item, registered under an old missile part id.
    private static BlockEntry<Block> legacyHiddenMissileBlock(String id) {
        // The blockstate maps every state to a cube_all model named after the id, textured with
        // block/iron_block from the minecraft namespace, as mcLoc resolves there.
        // standardMetalProperties gives it the same hardness, resistance and tool rule as the
        // engine parts.
        return AeroEngineering.REGISTRATE
                .block(id, Block::new)
                .initialProperties(() -> Blocks.IRON_BLOCK)
                .properties(ModBlocks::standardMetalProperties)
                .blockstate((ctx, prov) -> prov.simpleBlock(ctx.getEntry(), prov.models().cubeAll(ctx.getName(), prov.mcLoc("block/iron_block"))))
                .register();
    }

    /**
     * Each call runs the helper once, so each of these five ids gets its own Block, its own
     * BlockEntry and a cube model named after that id.
     */
    public static final BlockEntry<Block> LEGACY_MISSILE_GUIDANCE_FUSE = legacyHiddenMissileBlock("missile_guidance_fuse");
    public static final BlockEntry<Block> LEGACY_MISSILE_WARHEAD = legacyHiddenMissileBlock("missile_warhead");
    public static final BlockEntry<Block> LEGACY_MISSILE_ATTITUDE_CONTROLLER = legacyHiddenMissileBlock("missile_attitude_controller");
    public static final BlockEntry<Block> LEGACY_MISSILE_PYLON = legacyHiddenMissileBlock("missile_pylon");
    public static final BlockEntry<Block> LEGACY_MISSILE_THRUSTER = legacyHiddenMissileBlock("missile_thruster");

    /**
     * Uses the dedicated MissileAssemblyStationBlockItem and an item model parented on
     * block/missile_assembly_station; it does not set noOcclusion.
     */
    public static final BlockEntry<MissileAssemblyStationBlock> MISSILE_ASSEMBLY_STATION = AeroEngineering.REGISTRATE
            .block("missile_assembly_station", MissileAssemblyStationBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(ModBlocks::standardMetalProperties)
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> {})
            .item(MissileAssemblyStationBlockItem::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/missile_assembly_station")))
            .build()
            .register();

    /**
     * Shared property tweak, passed as a method reference to properties(...). It sets the metal
     * map colour, hardness 3.0 and blast resistance 6.0, and requiresCorrectToolForDrops, so
     * breaking without a suitable tool yields no drops. Which tool counts comes from the TagGen
     * tag each entry adds. It returns the same builder so the chain continues.
     */
    private static BlockBehaviour.Properties standardMetalProperties(BlockBehaviour.Properties p) {
        return p
                .mapColor(MapColor.METAL)
                .strength(3.0f, 6.0f)
                .requiresCorrectToolForDrops();
    }

    /**
     * Builds the loot table shared by both helmet blocks: one pool with exactly one roll, whose
     * single entry is ModItems.ENGINE_MONITOR_HELMET. applyExplosionCondition wraps the pool so an
     * explosion can destroy the drop. CopyComponentsFunction copies the block entity's CUSTOM_DATA
     * component onto the dropped stack, carrying data stored in the placed helmet back to the
     * item. The helmet item is looked up only when this method runs during loot generation, not
     * when the fields initialize.
     */
    private static void pilotHelmetLoot(RegistrateBlockLootTables tables, Block block) {
        tables.add(
                block,
                LootTable.lootTable()
                        .withPool(tables.applyExplosionCondition(
                                block,
                                LootPool.lootPool()
                                        .setRolls(ConstantValue.exactly(1.0F))
                                        .add(
                                                LootItem.lootTableItem(ModItems.ENGINE_MONITOR_HELMET.get())
                                                        .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                                                                .include(DataComponents.CUSTOM_DATA))
                                        )
                        ))
        );
    }

    /**
     * Has no body; calling it forces ModBlocks to initialize, which runs every field initializer
     * above and records each entry with REGISTRATE. Later calls do nothing more, since a class
     * initializes only once.
     */
    public static void register() {
    }
}
