// Stand-in for Minecraft 1.20.1's Tag (net.minecraft.nbt): a value in an NBT tree.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    // Type ids as Minecraft numbers them: 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list,
    // 10 compound, 11 int array (UUIDs).
    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;

    default String getAsString() {
        return toString();
    }
}
