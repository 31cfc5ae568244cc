// Stand-in for Minecraft's ShortTag.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short v) { super(v); }
    /**
     * Allocates a new tag on each call, where the game caches small values.
     */
    public static ShortTag valueOf(short v) { return new ShortTag(v); }
    @Override public byte getId() { return 2; }
}
