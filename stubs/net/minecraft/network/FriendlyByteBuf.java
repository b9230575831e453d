// Stand-in for Minecraft's FriendlyByteBuf: the game's wire encodings over a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;

/**
 * Wraps a ByteBuf instead of extending it as the game's class does, so only the methods listed
 * here exist.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() { return source.readableBytes(); }
    public void writeByte(int v) { source.writeByte(v); }
    public byte readByte() { return source.readByte(); }
    public void writeInt(int v) { source.writeInt(v); }
    public int readInt() { return source.readInt(); }
    public void writeBoolean(boolean v) { source.writeBoolean(v); }
    public boolean readBoolean() { return source.readBoolean(); }
    public void writeBlockPos(BlockPos pos) { source.writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }
    public void writeEnum(Enum<?> v) { writeVarInt(v.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    /** Seven bits a byte, low first; the high bit says more follow. */
    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public void writeByteArray(byte[] v) {
        writeVarInt(v.length);
        source.writeBytes(v);
    }

    public byte[] readByteArray(int max) {
        byte[] v = new byte[checkLength(readVarInt(), max)];
        source.readBytes(v);
        return v;
    }

    public void writeVarIntArray(int[] v) {
        writeVarInt(v.length);
        for (int i : v) {
            writeVarInt(i);
        }
    }

    public int[] readVarIntArray(int max) {
        int[] v = new int[checkLength(readVarInt(), max)];
        for (int i = 0; i < v.length; i++) {
            v[i] = readVarInt();
        }
        return v;
    }

    /**
     * Throws IllegalStateException, where the game's array reads throw netty's DecoderException.
     */
    private static int checkLength(int length, int max) {
        if (length > max) {
            throw new IllegalStateException("Array with " + length + " elements, at most " + max + " allowed");
        }
        return length;
    }
}
