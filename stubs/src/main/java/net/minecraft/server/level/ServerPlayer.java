// Stand-in for Minecraft 1.20.1's ServerPlayer (net.minecraft.server.level): a connected player; what it
// is shown is recorded in `received` ("chat: TEXT", "actionbar: TEXT", "feedback: TEXT", "error: TEXT").
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final List<String> received = new ArrayList<>();
    private final MinecraftServer server;
    /**
     * hasPermissions compares against this field, which starts at 0, while Minecraft asks the
     * server for the game profile's op level.
     */
    private int permissionLevel;
    private ResourceKey<Level> respawnDimension = MinecraftServer.dimension("minecraft:overworld");
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer m_20194_() { return server; }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** sendSystemMessage */
    @Override public void m_213846_(Component message) { received.add("chat: " + message.getString()); }

    /**
     * Records the plain text in received instead of sending it to a client as Minecraft does.
     */
    @Override public void m_5661_(Component message, boolean actionBar) {
        received.add((actionBar ? "actionbar: " : "chat: ") + message.getString());
    }

    /** hasPermissions */
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }
    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** teleportTo(level, x, y, z, yRot, xRot): moves between levels when needed. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        Level from = m_9236_();
        if (from != target) {
            if (from != null) from.removeEntity(this);
            setLevel(target);
            target.addEntity(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    /** setRespawnPosition(dimension, pos, angle, forced, sendMessage); a null pos clears it. */
    public void m_9158_(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            respawnDimension = MinecraftServer.dimension("minecraft:overworld");
            respawnPosition = null;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        if (sendMessage && !(pos.equals(respawnPosition) && dimension.equals(respawnDimension))) {
            // Sends fixed English text, while Minecraft sends the translatable
            // block.minecraft.set_spawn message.
            m_213846_(Component.m_237113_("Respawn point set"));
        }
        respawnDimension = dimension;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }

    /** getRespawnPosition */
    @Nullable public BlockPos m_8961_() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public float getRespawnAngle() { return respawnAngle; }
    public boolean isRespawnForced() { return respawnForced; }

    @Override public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        tag.m_128359_("Dimension", m_9236_().m_46472_().location().toString());
        if (respawnPosition != null) {
            tag.m_128405_("SpawnX", respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
            tag.m_128347_("SpawnAngle", respawnAngle);
            tag.m_128379_("SpawnForced", respawnForced);
            tag.m_128359_("SpawnDimension", respawnDimension.location().toString());
        }
        return tag;
    }

    /** Loads what saveData wrote; the host moves the player to the "Dimension" level itself. */
    @Override public void loadData(CompoundTag tag) {
        super.loadData(tag);
        if (tag.m_128441_("SpawnX")) {
            ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("SpawnDimension"));
            m_9158_(ResourceKey.m_135785_(Registries.f_256858_, dim == null ? new ResourceLocation("minecraft", "overworld") : dim),
                    new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ")),
                    (float) tag.m_128459_("SpawnAngle"), tag.m_128471_("SpawnForced"), false);
        }
    }
}
