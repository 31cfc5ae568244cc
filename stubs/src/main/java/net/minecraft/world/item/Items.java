// Stand-in for Minecraft's Items: the vanilla items Aero Engineering and the stand-ins name, registered under minecraft: ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
    public static final Item GOLD_BLOCK = block(Blocks.GOLD_BLOCK);
    public static final Item COPPER_BLOCK = block(Blocks.COPPER_BLOCK);
    public static final Item GLASS_PANE = block(Blocks.GLASS_PANE);
    public static final Item LIGHT_GRAY_CONCRETE = block(Blocks.LIGHT_GRAY_CONCRETE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_STAIRS = block(Blocks.OAK_STAIRS);
    public static final Item LEVER = block(Blocks.LEVER);
    public static final Item LECTERN = block(Blocks.LECTERN);
    public static final Item CARTOGRAPHY_TABLE = block(Blocks.CARTOGRAPHY_TABLE);
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull",
            new StandingAndWallBlockItem(Blocks.WITHER_SKELETON_SKULL, Blocks.WITHER_SKELETON_WALL_SKULL, new Item.Properties(), net.minecraft.core.Direction.DOWN));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    /**
     * A plain Item in this stub; in Minecraft the compass is its own item class that can track a
     * lodestone.
     */
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));

    public static void bootstrap() {}

    private static Item block(Block block) { return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties())); }
    private static Item register(String name, Item item) { return Registry.register(BuiltInRegistries.ITEM, name, item); }
}
