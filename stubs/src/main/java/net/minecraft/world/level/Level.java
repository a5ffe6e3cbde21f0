// Stand-in for Minecraft 1.20.1's Level (net.minecraft.world.level): dimension, time, entities, block states, random.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level implements LevelAccessor {
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private long gameTime;
    private long dayTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    @Override public boolean m_5776_() { return clientSide; }
    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** getServer: none for a plain level; ServerLevel answers its server. */
    @Nullable public MinecraftServer m_7654_() { return null; }
    /** getScoreboard: the server's. */
    public Scoreboard m_6188_() { MinecraftServer s = m_7654_(); return s == null ? null : s.m_129896_(); }

    /** getGameTime */
    public long m_46467_() { return gameTime; }
    /** getDayTime */
    public long m_46468_() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public void setGameTime(long time) { gameTime = time; }
    /** Host: one tick of game and day time. */
    public void tickTime() { gameTime++; dayTime++; }

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }
    public void setBlock(BlockPos pos, BlockState state) {
        if (state == null || state.m_60713_(Blocks.AIR)) blocks.remove(pos); else blocks.put(pos, state);
    }
    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

    /** addFreshEntity: fires EntityJoinLevelEvent; a cancelled join leaves the entity out. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
        addEntity(entity);
        return true;
    }
    /** Host: adds without an event (players, loaded entities). */
    public void addEntity(Entity entity) { if (!entities.contains(entity)) entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }
    public List<Entity> allEntities() { return entities; }

    /** getEntities(): a live, read-only view of every entity in the level, as the game's is. */
    public LevelEntityGetter<Entity> m_142646_() { return () -> Collections.unmodifiableList(entities); }

    /** getEntities: entities other than except whose box meets box and that pass the filter. */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, @Nullable Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && e.m_20191_().intersects(box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    /** getNearestPlayer within distance (negative: any distance). */
    @Nullable public Player m_45924_(double x, double y, double z, double distance, boolean creativeToo) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity e : entities) {
            if (!(e instanceof Player p)) continue;
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bestSq) { best = p; bestSq = d; }
        }
        return best;
    }

    @Override public String toString() { return String.valueOf(dimension); }
}
