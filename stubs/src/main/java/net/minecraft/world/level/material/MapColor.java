// Stand-in for Minecraft's MapColor: the colours the blocks name.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0), STONE = new MapColor(11, 0x707070), WOOD = new MapColor(13, 0x8F7748),
            METAL = new MapColor(6, 0xA7A7A7), WATER = new MapColor(12, 0x4040FF), COLOR_GRAY = new MapColor(21, 0x4C4C4C),
            COLOR_LIGHT_GRAY = new MapColor(22, 0x999999), COLOR_YELLOW = new MapColor(18, 0xE5E533), QUARTZ = new MapColor(14, 0xFFFCF5);

    public final int id, col;

    public MapColor(int id, int col) { this.id = id; this.col = col; }
}
