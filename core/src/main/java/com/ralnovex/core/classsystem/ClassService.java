/*
 * Server-side handling of a player's class: it checks a class id, stores the id and XP in the
 * player's class capability, applies or clears class effects, and sends a progress sync packet
 * after each change. choose needs a region already recorded and refuses a second pick, while
 * forceSet and clearClass skip those checks. XP changes all pass through setClassXp, which clamps
 * values, reapplies effects when the rank changes and announces promotions. Capability reads
 * happen inside ifPresent callbacks, so results leave them through one-element arrays.
 */
package com.ralnovex.core.classsystem;

import com.ralnovex.core.config.ClassDefinition;
import com.ralnovex.core.config.ClassManager;
import com.ralnovex.core.influence.InfluenceService;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.ClassProgressSyncPacket;
import com.ralnovex.core.network.packet.ClassSelectionResultPacket;
import com.ralnovex.core.player.ClassCapability;
import com.ralnovex.core.player.RegionCapability;
import com.ralnovex.core.progression.ClassProgression;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ClassService {
    private ClassService() {
    }

    /**
     * An unknown id or a missing region sends a failure result and stops before the class
     * capability is read. If that capability is absent, no result packet is sent at all.
     */
    public static void choose(ServerPlayer player, String classId) {
        ClassDefinition playerClass = ClassManager.find(classId).orElse(null);
        if (playerClass == null) {
            NetworkHandler.sendToPlayer(player, new ClassSelectionResultPacket(false, "That class does not exist."));
            return;
        }

        // A one-element array lets the lambda write a result. A player without the region
        // capability keeps false and is treated as having no region.
        final boolean[] hasRegion = {false};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            hasRegion[0] = data.hasRegion();
        });
        if (!hasRegion[0]) {
            NetworkHandler.sendToPlayer(player, new ClassSelectionResultPacket(false, "Choose a region before choosing a class."));
            return;
        }

        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (data.hasClass()) {
                NetworkHandler.sendToPlayer(player, new ClassSelectionResultPacket(false, "Your class has already been chosen."));
                return;
            }
            // The id and the zeroed XP are stored before effects and sync, so the sync packet
            // already carries the new class.
            data.setPlayerClass(playerClass.id);
            data.setClassXp(0);
            ClassEffects.apply(player, playerClass);
            syncProgress(player);
            player.m_213846_(Component.m_237113_("Your class is now " + playerClass.name + "."));
            NetworkHandler.sendToPlayer(player, new ClassSelectionResultPacket(true, "You have chosen " + playerClass.name + "."));
        });
    }

    /**
     * Reapplies effects for the stored class. A stored id with no matching definition gets no
     * effects, but both branches still sync so the client copy is refreshed.
     */
    public static void applyStoredClass(ServerPlayer player) {
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasClass()) {
                syncProgress(player);
                return;
            }
            ClassManager.find(data.getPlayerClass()).ifPresent(playerClass -> ClassEffects.apply(player, playerClass));
            syncProgress(player);
        });
    }

    /**
     * The empty string marks "no class". Effects are cleared and a sync is sent even when the
     * capability is absent.
     */
    public static void clearClass(ServerPlayer player, boolean reopenMenu) {
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            data.setPlayerClass("");
            data.setClassXp(0);
        });
        ClassEffects.clear(player);
        syncProgress(player);
        if (reopenMenu) {
            NetworkHandler.openClassSelection(player);
        }
    }

    /**
     * Skips the region and already-chosen checks, overwrites any current class and resets XP.
     * Returns true whenever the id resolves, even if the capability is absent.
     */
    public static boolean forceSet(ServerPlayer player, String classId) {
        ClassDefinition playerClass = ClassManager.find(classId).orElse(null);
        if (playerClass == null) {
            return false;
        }

        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            data.setPlayerClass(playerClass.id);
            data.setClassXp(0);
        });
        ClassEffects.apply(player, playerClass);
        syncProgress(player);
        return true;
    }

    /**
     * Returns false when the player has no class or no capability. Both XP values are clamped
     * before their ranks are compared. A rank rise reapplies effects, syncs, then sends the title
     * and perk lines. A rank drop reapplies effects without any message.
     */
    public static boolean setClassXp(ServerPlayer player, int xp) {
        final boolean[] changed = {false};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasClass()) {
                return;
            }
            int oldXp = ClassProgression.clampXp(data.getClassXp());
            int newXp = ClassProgression.clampXp(xp);
            int oldRank = ClassProgression.rankForXp(oldXp);
            int newRank = ClassProgression.rankForXp(newXp);
            data.setClassXp(newXp);
            changed[0] = true;

            if (newRank != oldRank) {
                ClassManager.find(data.getPlayerClass()).ifPresent(playerClass -> ClassEffects.apply(player, playerClass));
            }
            syncProgress(player);

            if (newRank > oldRank) {
                String title = ClassProgression.titleFor(data.getPlayerClass(), newRank);
                String perk = ClassProgression.perkFor(data.getPlayerClass(), newRank);
                player.m_213846_(Component.m_237113_("CLASS ADVANCEMENT: You are now " + title + "!"));
                // A rank with a blank perk gets only the title line.
                if (!perk.isBlank()) {
                    player.m_213846_(Component.m_237113_("Unlocked: " + perk));
                }
            }
        });
        return changed[0];
    }

    /**
     * The amount may be negative; setClassXp clamps the sum, so the stored XP stays within
     * clampXp's range.
     */
    public static boolean addClassXp(ServerPlayer player, int amount) {
        final boolean[] changed = {false};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasClass()) {
                return;
            }
            changed[0] = setClassXp(player, data.getClassXp() + amount);
        });
        return changed[0];
    }

    /**
     * Rejects null players and non-positive amounts. It records the amount with InfluenceService
     * only after XP is set. Returns true for any player with a class, whatever setClassXp reports.
     */
    public static boolean addClassXpNatural(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) {
            return false;
        }

        final boolean[] hasClass = {false};
        final int[] oldXp = {0};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasClass()) {
                return;
            }
            hasClass[0] = true;
            oldXp[0] = data.getClassXp();
        });
        if (!hasClass[0]) {
            return false;
        }

        setClassXp(player, oldXp[0] + amount);
        InfluenceService.recordNaturalClassXp(player, amount);
        return true;
    }

    /**
     * The id comparison ignores case, so "Knight" matches a stored "knight". A missing capability
     * gives false.
     */
    public static boolean isClass(ServerPlayer player, String classId) {
        if (player == null || classId == null) {
            return false;
        }
        final boolean[] matches = {false};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            matches[0] = data.hasClass() && classId.equalsIgnoreCase(data.getPlayerClass());
        });
        return matches[0];
    }

    /**
     * Sends the stored class id, the clamped XP and the influence value. Nothing is sent when the
     * capability is absent.
     */
    public static void syncProgress(ServerPlayer player) {
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            NetworkHandler.sendToPlayer(player, new ClassProgressSyncPacket(
                data.getPlayerClass(),
                ClassProgression.clampXp(data.getClassXp()),
                data.getInfluence()
            ));
        });
    }
}
