// Stand-in for Minecraft 1.20.1's MinecraftServer (net.minecraft.server): a run folder, the overworld,
// nether and end, the player list, scoreboard, commands and tick count.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    private final Path runDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final Commands commands = new Commands();
    private final WorldData worldData = new WorldData("world");
    private int tickCount;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
        for (String id : new String[] {"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"}) {
            ResourceKey<Level> key = dimension(id);
            levels.put(key, new ServerLevel(this, key));
        }
        // The world's clock, as level.dat keeps it.
        try {
            CompoundTag saved = NbtIo.read(runDir.resolve("level.dat"));
            if (saved != null) {
                for (ServerLevel level : levels.values()) {
                    level.setGameTime(saved.m_128454_("Time"));
                    level.setDayTime(saved.m_128454_("DayTime"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The dimension key for an id such as "minecraft:the_nether". */
    public static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id));
    }

    public Path getRunDir() { return runDir; }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(dimension("minecraft:overworld")); }

    /** getLevel(key): null when there is no such dimension. */
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getScoreboard */
    public Scoreboard m_129896_() { return scoreboard; }

    /** getWorldData */
    public WorldData m_129910_() { return worldData; }

    /** The command tree (RegisterCommandsEvent gets commands.getDispatcher()). */
    public Commands getCommands() { return commands; }

    /** One server tick: every level (time, then entities). The host fires the tick events around it. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Writes every level's saved data and the world's clock. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8895_().save();
        CompoundTag clock = new CompoundTag();
        clock.m_128356_("Time", m_129783_().m_46467_());
        clock.m_128356_("DayTime", m_129783_().m_46468_());
        try {
            NbtIo.write(clock, runDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
