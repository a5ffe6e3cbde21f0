// Stand-in for Minecraft 1.20.1's CompoundTag (net.minecraft.nbt): only the members westeros_core calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order, so write and toString follow it; Minecraft's compound uses a
     * HashMap, whose order differs.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    // put
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    // putBoolean / putInt / putLong / putDouble / putString / putUUID
    public void m_128379_(String key, boolean value) {
        tags.put(key, new PrimitiveTag((byte) 1, (byte) (value ? 1 : 0)));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new PrimitiveTag((byte) 3, value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new PrimitiveTag((byte) 4, value));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, new PrimitiveTag((byte) 6, value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    /**
     * The UUID is held as one value tagged 11; Minecraft stores it under that id as an int array
     * of four ints, so its hasUUID also checks the length.
     */
    public void m_128362_(String key, UUID value) {
        tags.put(key, new PrimitiveTag((byte) 11, value));
    }

    // contains(key)
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    // contains(key, type); type 99 means any number
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == 99 && tag instanceof PrimitiveTag p && p.numeric();
    }

    // hasUUID
    public boolean m_128403_(String key) {
        return m_128425_(key, 11);
    }

    // getUUID
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof PrimitiveTag p) || !(p.value() instanceof UUID u)) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found none at " + key);
        }
        return u;
    }

    private Number number(String key) {
        return tags.get(key) instanceof PrimitiveTag p && p.numeric() ? p.number() : 0;
    }

    // getBoolean / getInt / getLong / getDouble: 0 when absent or not a number
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    // getString: "" when absent or not a string
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    // getCompound: a new empty compound when absent
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getList(key, elementType): a new empty list when absent or of another type
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    // getAllKeys
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    // remove
    public void m_128473_(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
