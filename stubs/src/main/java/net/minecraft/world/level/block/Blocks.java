// Stand-in for Minecraft's Blocks: the vanilla blocks Aero Engineering and the stand-ins name, registered under minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1, 3600000).noLootTable()));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6)));
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2).sound(SoundType.WOOD)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().mapColor(MapColor.METAL).strength(5, 6).sound(SoundType.METAL)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of().mapColor(MapColor.METAL).strength(3, 6).sound(SoundType.METAL)));
    /**
     * A plain block here, so it never weathers as Minecraft's copper block does.
     */
    public static final Block COPPER_BLOCK = register("copper_block", new Block(Properties.of().mapColor(MapColor.METAL).strength(3, 6).sound(SoundType.COPPER)));
    /**
     * A plain block here, so it never joins neighbouring panes as Minecraft's glass pane does.
     */
    public static final Block GLASS_PANE = register("glass_pane", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(1.8F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2, 3).sound(SoundType.WOOD)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(OAK_PLANKS.defaultBlockState(), Properties.ofFullCopy(OAK_PLANKS)));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollission().strength(0.5F).sound(SoundType.STONE)));
    public static final Block LECTERN = register("lectern", new LecternBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    /**
     * A plain block here, so using it opens no cartography menu, unlike Minecraft.
     */
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new SkullBlock(SkullBlock.Types.WITHER_SKELETON, Properties.of().strength(1)));
    public static final Block WITHER_SKELETON_WALL_SKULL = register("wither_skeleton_wall_skull", new WallSkullBlock(SkullBlock.Types.WITHER_SKELETON, Properties.of().strength(1)));

    static { Items.bootstrap(); }

    public static void bootstrap() {}

    private static Block register(String name, Block block) { return Registry.register(BuiltInRegistries.BLOCK, name, block); }
}
