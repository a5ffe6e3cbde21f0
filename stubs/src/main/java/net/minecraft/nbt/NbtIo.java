// Stand-in for Minecraft 1.20.1's NbtIo (net.minecraft.nbt): a gzip'd binary format of its own.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    // Writes the compound to a file (parent folders are made), replacing it.
    public static void write(CompoundTag tag, Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp))))) {
            write(tag, out);
        }
        Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    // Reads a compound written by write(CompoundTag, Path); null when the file does not exist.
    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            return read(in);
        }
    }

    /**
     * This writes only the compound body; Minecraft first writes the root's type byte and an empty
     * name, so the two stream formats differ.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return (CompoundTag) read((byte) 10, in, 0);
    }

    private static Tag read(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (id) {
            case 1: return new PrimitiveTag(id, in.readByte());
            case 3: return new PrimitiveTag(id, in.readInt());
            case 4: return new PrimitiveTag(id, in.readLong());
            case 6: return new PrimitiveTag(id, in.readDouble());
            case 8: return new StringTag(in.readUTF());
            // Type 11 is read as two longs here; in Minecraft it is an int array with a length
            // prefix.
            case 11: return new PrimitiveTag(id, new UUID(in.readLong(), in.readLong()));
            case 9: {
                byte type = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(type, in, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    tag.tags.put(key, read(t, in, depth + 1));
                }
                return tag;
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
