// Stand-in for Minecraft 1.20.1's Entity (net.minecraft.world.entity): only the members westeros_core
// calls, plus plain host plumbing (setPos, tick, remove, saveData/loadData).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class Entity extends CapabilityProvider<Entity> {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK }

    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = new Vec3(0, 0, 0);
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private Entity vehicle;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private final RandomSource random = RandomSource.m_216327_();
    /** tickCount */
    public int f_19797_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        gatherCapabilities();
    }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** level() */
    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    /** getServer */
    @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    /** getX / getY / getZ */
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    /** chunkPosition */
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }

    /** getYRot / getXRot */
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void setRot(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }

    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setRot(yRot, xRot); }

    /** getBoundingBox: the type's width and height around the position. */
    public AABB m_20191_() {
        double w = type.getWidth() / 2.0D;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceTo(Entity) */
    public float m_20270_(Entity o) { return (float) Math.sqrt(m_20280_(o)); }

    /** getDeltaMovement / setDeltaMovement */
    public Vec3 m_20184_() { return motion; }
    public void m_20334_(double dx, double dy, double dz) { motion = new Vec3(dx, dy, dz); }

    /** getVehicle */
    @Nullable public Entity m_20202_() { return vehicle; }
    /**
     * Minecraft's startRiding checks whether riding is allowed, returns a boolean and adds this
     * entity to the vehicle's passengers; this stub only records the vehicle.
     */
    public void startRiding(@Nullable Entity vehicle) { this.vehicle = vehicle; }

    /** getScoreboardName: players use their name, other entities their UUID. */
    public String m_6302_() { return uuid.toString(); }

    /** getCustomName / hasCustomName / setCustomName */
    @Nullable public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(@Nullable Component name) { customName = name; }

    /** Whether the custom name tag is shown. */
    public void m_20340_(boolean visible) { customNameVisible = visible; }

    /** sendSystemMessage: nothing for a plain entity (ServerPlayer records it). */
    public void m_213846_(Component message) { }

    /** hasPermissions(level): plain entities have none. */
    public boolean m_20310_(int permissionLevel) { return false; }

    /** getRandom */
    public RandomSource m_217043_() { return random; }

    /** Forge's per-entity data, kept under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** One server tick. */
    public void tick() { f_19797_++; }

    /** discard */
    public void m_146870_() { remove(RemovalReason.DISCARDED); }

    /** Marks the entity removed, takes it out of its level and fires EntityLeaveLevelEvent. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) {
            level.removeEntity(this);
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
        }
    }

    /** getRemovalReason */
    @Nullable public RemovalReason m_146911_() { return removalReason; }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return removalReason == null; }

    /** Plain NBT of what the host keeps: UUID, position, rotation, ForgeData, ForgeCaps, tags. */
    public CompoundTag saveData() {
        // Minecraft saves position and rotation as the lists Pos and Rotation; this stub writes
        // separate X, Y, Z, Yaw and Pitch doubles.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("Yaw", yRot);
        tag.m_128347_("Pitch", xRot);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        tag.m_128365_("ForgeCaps", serializeCaps());
        // Minecraft stores Tags as a list of strings; this stub writes a compound with one true
        // flag per tag.
        CompoundTag t = new CompoundTag();
        for (String s : tags) t.m_128379_(s, true);
        tag.m_128365_("Tags", t);
        return tag;
    }

    public void loadData(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), (float) tag.m_128459_("Yaw"), (float) tag.m_128459_("Pitch"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        tags.clear();
        tags.addAll(tag.m_128469_("Tags").m_128431_());
    }

    /**
     * Minecraft's toString also names the entity id, level and coordinates; this one gives only
     * the class and the custom name or UUID.
     */
    @Override public String toString() {
        return getClass().getSimpleName() + "[" + (customName != null ? customName.getString() : uuid) + "]";
    }
}
