// Stand-in for Minecraft's LongTag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long v) { super(v); }
    /**
     * Allocates a new tag on each call, where the game caches small values.
     */
    public static LongTag valueOf(long v) { return new LongTag(v); }
    @Override public byte getId() { return 4; }
}
