// Stand-in for Minecraft's FriendlyByteBuf: the game's encodings (VarInt, UTF, positions, enums, NBT...) over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Wraps rather than extends ByteBuf, unlike the game's class, so only these methods exist.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeShort(int v) { source.writeShort(v); return this; }
    public short readShort() { return source.readShort(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeByteArray(byte[] v) { writeVarInt(v.length); source.writeBytes(v); return this; }
    /**
     * Allocates whatever length it reads; the game's readByteArray rejects a length above the
     * readable bytes first.
     */
    public byte[] readByteArray() { byte[] b = new byte[readVarInt()]; source.readBytes(b); return b; }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        source.writeByte(v);
        return this;
    }
    public int readVarInt() {
        int result = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return result;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, Short.MAX_VALUE); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return writeByteArray(s.getBytes(StandardCharsets.UTF_8));
    }
    public String readUtf() { return readUtf(Short.MAX_VALUE); }
    public String readUtf(int maxLength) {
        // Checks only the decoded character count; the game also limits the encoded byte length to
        // three bytes per allowed character, on write as well.
        String s = new String(readByteArray(), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { return writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeEnum(Enum<?> v) { return writeVarInt(v.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> clazz) { return clazz.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeNbt(Tag tag) {
        if (tag == null) { writeByte(Tag.TAG_END); return this; }
        writeByte(tag.getId());
        writeTag(tag);
        return this;
    }
    /**
     * No size limit, and a non-compound root throws ClassCastException; the game reads under a
     * byte quota.
     */
    public CompoundTag readNbt() { byte id = readByte(); return id == Tag.TAG_END ? null : (CompoundTag) readTag(id); }

    private void writeTag(Tag tag) {
        switch (tag) {
            case CompoundTag c -> {
                // Keys, strings, list sizes and int array lengths take VarInt prefixes here, so
                // these bytes differ from the game's NBT encoding, which uses short and int
                // lengths.
                for (String key : c.getAllKeys()) { Tag t = c.get(key); writeByte(t.getId()); writeUtf(key); writeTag(t); }
                writeByte(Tag.TAG_END);
            }
            case ListTag l -> { writeByte(l.getElementType()); writeVarInt(l.size()); l.forEach(this::writeTag); }
            case IntArrayTag a -> { writeVarInt(a.getAsIntArray().length); for (int i : a.getAsIntArray()) writeInt(i); }
            case StringTag s -> writeUtf(s.getAsString());
            case ByteTag n -> writeByte(n.getAsByte());
            case ShortTag n -> writeShort(n.getAsShort());
            case IntTag n -> writeInt(n.getAsInt());
            case LongTag n -> writeLong(n.getAsLong());
            case FloatTag n -> writeFloat(n.getAsFloat());
            case DoubleTag n -> writeDouble(n.getAsDouble());
            default -> throw new IllegalArgumentException("Unknown tag " + tag);
        }
    }
    private Tag readTag(byte id) {
        return switch (id) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (byte t = readByte(); t != Tag.TAG_END; t = readByte()) { String key = readUtf(); c.put(key, readTag(t)); }
                yield c;
            }
            case Tag.TAG_LIST -> {
                byte type = readByte();
                ListTag l = new ListTag();
                for (int i = readVarInt(); i > 0; i--) l.add(readTag(type));
                yield l;
            }
            case Tag.TAG_INT_ARRAY -> { int[] a = new int[readVarInt()]; for (int i = 0; i < a.length; i++) a[i] = readInt(); yield new IntArrayTag(a); }
            case Tag.TAG_STRING -> StringTag.valueOf(readUtf());
            case Tag.TAG_BYTE -> ByteTag.valueOf(readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(readShort());
            case Tag.TAG_INT -> IntTag.valueOf(readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(readDouble());
            default -> throw new IllegalArgumentException("Unknown tag id " + id);
        };
    }
}
