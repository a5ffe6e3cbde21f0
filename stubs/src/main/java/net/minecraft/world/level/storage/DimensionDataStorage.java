// Stand-in for Minecraft 1.20.1's DimensionDataStorage (net.minecraft.world.level.storage): SavedData as NBT files NAME.dat in a folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    public Path file(String name) { return folder.resolve(name + ".dat"); }

    /** computeIfAbsent: the cached data, else loaded from NAME.dat, else made new (and cached). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = file(name);
            if (Files.exists(file)) {
                try {
                    data = loader.apply(NbtIo.read(file).m_128469_("data"));
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not load data " + file, e);
                }
            } else {
                data = factory.get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty SavedData to its file. */
    public void save() {
        cache.forEach((name, data) -> data.save(file(name)));
    }
}
