// Stand-in for Minecraft 1.20.1's StringTag (net.minecraft.nbt): only the members westeros_core calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    public StringTag {
        if (value == null) throw new NullPointerException("Null string not allowed");
    }

    // valueOf
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        // Always uses double quotes, while Minecraft uses single quotes for text whose first quote
        // mark is a double quote.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
