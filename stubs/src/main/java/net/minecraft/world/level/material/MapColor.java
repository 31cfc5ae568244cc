// Stand-in for Minecraft's MapColor: the colours the blocks name.
package net.minecraft.world.level.material;

/**
 * Holds no id or colour, unlike Minecraft's MapColor.
 */
public class MapColor {
    public static final MapColor NONE = new MapColor(), STONE = new MapColor(), WOOD = new MapColor(),
            METAL = new MapColor(), COLOR_GRAY = new MapColor(), COLOR_LIGHT_GRAY = new MapColor();
}
