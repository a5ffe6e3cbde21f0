// Stand-in for Minecraft 1.20.1's numeric tags (ByteTag, IntTag, LongTag, DoubleTag) and the UUID int-array tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.UUID;

/**
 * Any id other than 1, 3, 4 or 6 writes the UUID as two longs with no length, unlike Minecraft's
 * IntArrayTag, which writes an int count and four ints.
 */
record PrimitiveTag(byte id, Object value) implements Tag {
    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    boolean numeric() {
        return value instanceof Number;
    }

    Number number() {
        return (Number) value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(number().byteValue());
            case 3 -> out.writeInt(number().intValue());
            case 4 -> out.writeLong(number().longValue());
            case 6 -> out.writeDouble(number().doubleValue());
            default -> {
                UUID u = (UUID) value;
                out.writeLong(u.getMostSignificantBits());
                out.writeLong(u.getLeastSignificantBits());
            }
        }
    }

    @Override
    public String toString() {
        return switch (id) {
            case 1 -> value + "b";
            case 4 -> value + "L";
            case 6 -> value + "d";
            default -> String.valueOf(value);
        };
    }
}
