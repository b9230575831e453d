// Stand-in for Minecraft's CompoundTag: named values, copied in and out as the game's tags are.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }
    /**
     * Copies; the game keeps the array itself.
     */
    public void putByteArray(String key, byte[] v) { values.put(key, v.clone()); }
    public void putIntArray(String key, int[] v) { values.put(key, v.clone()); }
    public void putBoolean(String key, boolean v) { values.put(key, v); }
    public void putLong(String key, long v) { values.put(key, v); }
    public byte[] getByteArray(String key) { return values.get(key) instanceof byte[] v ? v.clone() : new byte[0]; }
    public int[] getIntArray(String key) { return values.get(key) instanceof int[] v ? v.clone() : new int[0]; }
    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean v && v; }
    /**
     * Only longs read; the game reads any numeric tag.
     */
    public long getLong(String key) { return values.get(key) instanceof Long v ? v : 0L; }
}
