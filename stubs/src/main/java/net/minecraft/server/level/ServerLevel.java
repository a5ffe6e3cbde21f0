// Stand-in for Minecraft 1.20.1's ServerLevel (net.minecraft.server.level): a server dimension with its
// server, saved-data storage and entity ticking.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        ResourceLocation id = dimension.location();
        Path folder = "minecraft:overworld".equals(id.toString()) ? server.getRunDir().resolve("data")
                : server.getRunDir().resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_()).resolve("data");
        this.dataStorage = new DimensionDataStorage(folder);
    }

    /** getServer */
    @Override public MinecraftServer m_7654_() { return server; }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** getChunk(pos): nothing to load here; answers the chunk's position. */
    public ChunkPos m_46745_(BlockPos pos) { return new ChunkPos(pos); }

    /** One server tick: game and day time, then every entity still in the level. */
    public void tick() {
        tickTime();
        for (Entity e : new ArrayList<>(allEntities())) if (!e.isRemoved()) e.tick();
    }
}
