/*
 * Handles a player's region assignment on the server: the first choice, a forced assignment,
 * clearing, and re-applying stored effects. Each path stores the region id in the player's
 * capability and leaves attribute work to RegionEffects. teleport and setRegionalRespawn turn the
 * region's spawn data into a level key and a position. The result of a player's own choice is sent
 * back through NetworkHandler as SelectionResultPacket messages, while the other methods report
 * through a boolean or not at all.
 */
package com.ralnovex.core.region;

import com.ralnovex.core.config.RegionDefinition;
import com.ralnovex.core.config.RegionManager;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.SelectionResultPacket;
import com.ralnovex.core.player.RegionCapability;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class RegionService {
    private RegionService() {
    }

    /**
     * The checks run in a fixed order: the region exists, no region is stored yet, the spawn is
     * configured, and the teleport succeeds. The region is stored only after the teleport, so a
     * failed move leaves the player free to choose again. If the capability is absent, no packet
     * is sent.
     */
    public static void choose(ServerPlayer player, String regionId) {
        RegionDefinition region = RegionManager.find(regionId).orElse(null);
        if (region == null) {
            NetworkHandler.sendToPlayer(player, new SelectionResultPacket(false, "That region does not exist."));
            return;
        }

        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            if (data.hasRegion()) {
                NetworkHandler.sendToPlayer(player, new SelectionResultPacket(false, "Your region has already been chosen."));
                return;
            }

            if (!region.spawn.configured) {
                NetworkHandler.sendToPlayer(player, new SelectionResultPacket(false, "The spawn point for " + region.name + " has not yet been configured. Please contact staff."));
                return;
            }

            if (!teleport(player, region)) {
                NetworkHandler.sendToPlayer(player, new SelectionResultPacket(false, "The spawn point for " + region.name + " could not be reached. Please contact staff."));
                return;
            }

            data.setRegion(region.id);
            RegionEffects.apply(player, region);
            setRegionalRespawn(player, region);
            player.m_213846_(Component.m_237113_("You have chosen " + region.name + "."));
            player.m_213846_(Component.m_237113_("You have arrived in the lands of " + region.name + "."));
            NetworkHandler.sendToPlayer(player, new SelectionResultPacket(true, "Welcome to " + region.name + "."));
            // The class selection screen opens only after a successful choice, as the final step.
            NetworkHandler.openClassSelection(player);
        });
    }

    /**
     * Returns false without moving the player when the spawn is missing or not configured, its
     * dimension string parses to null, or the server has no level under that key.
     */
    public static boolean teleport(ServerPlayer player, RegionDefinition region) {
        if (region == null || region.spawn == null || !region.spawn.configured) {
            return false;
        }

        ResourceLocation dimensionId = ResourceLocation.m_135820_(region.spawn.dimension);
        if (dimensionId == null) {
            return false;
        }

        // The dimension string becomes a level key, e.g. "minecraft:overworld" gives the
        // overworld's key.
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return false;
        }

        ServerLevel target = server.m_129880_(key);
        if (target == null) {
            return false;
        }

        // Load the target chunk before moving the player there
        target.m_46745_(BlockPos.m_274561_(region.spawn.x, region.spawn.y, region.spawn.z));
        player.m_8999_(target, region.spawn.x, region.spawn.y, region.spawn.z, region.spawn.yaw, region.spawn.pitch);
        return true;
    }

    /**
     * Re-applies effects from the stored id; if that id is no longer configured, nothing is
     * applied and nothing is cleared.
     */
    public static void applyStoredRegion(ServerPlayer player) {
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasRegion()) {
                return;
            }
            RegionManager.find(data.getRegion()).ifPresent(region -> RegionEffects.apply(player, region));
        });
    }

    /**
     * RegionEffects.clear runs outside the capability callback, so attribute modifiers are removed
     * even when the capability is absent.
     */
    public static void clearRegion(ServerPlayer player, boolean reopenMenu) {
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            data.setRegion("");
        });
        RegionEffects.clear(player);
        if (reopenMenu) {
            NetworkHandler.openRegionSelection(player);
        }
    }

    /**
     * Unlike choose, this ignores an already stored region and sends no packets; when a teleport
     * is requested and fails, it returns false before anything is stored.
     */
    public static boolean forceSet(ServerPlayer player, String regionId, boolean teleport) {
        RegionDefinition region = RegionManager.find(regionId).orElse(null);
        if (region == null) {
            return false;
        }

        if (teleport && !teleport(player, region)) {
            return false;
        }

        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            data.setRegion(region.id);
        });
        RegionEffects.apply(player, region);

        // The respawn point is set only for a configured spawn, but effects are applied either
        // way.
        if (region.spawn.configured) {
            setRegionalRespawn(player, region);
        }
        return true;
    }

    /**
     * Validates the spawn the same way teleport does, and also requires the server to have a level
     * for the key, so the respawn is never set to a dimension the server lacks.
     */
    public static boolean setRegionalRespawn(ServerPlayer player, RegionDefinition region) {
        if (region == null || region.spawn == null || !region.spawn.configured) {
            return false;
        }

        ResourceLocation dimensionId = ResourceLocation.m_135820_(region.spawn.dimension);
        if (dimensionId == null) {
            return false;
        }

        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
        MinecraftServer server = player.m_20194_();
        if (server == null || server.m_129880_(key) == null) {
            return false;
        }

        BlockPos pos = BlockPos.m_274561_(region.spawn.x, region.spawn.y, region.spawn.z);
        // The spawn's yaw is passed along with the position; its pitch is not used here.
        player.m_9158_(key, pos, region.spawn.yaw, true, false);
        return true;
    }

    /**
     * Does nothing when m_8961_ returns non-null. Otherwise it moves the player to the stored
     * region's spawn, and only if that move succeeds sets it as the respawn point again.
     */
    public static void restoreRegionalFallbackAfterRespawn(ServerPlayer player) {
        if (player.m_8961_() != null) {
            return;
        }

        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasRegion()) {
                return;
            }

            RegionManager.find(data.getRegion()).ifPresent(region -> {
                if (!region.spawn.configured) {
                    return;
                }
                if (teleport(player, region)) {
                    setRegionalRespawn(player, region);
                }
            });
        });
    }
}
