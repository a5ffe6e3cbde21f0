/*
 * Holds one player's faith state and converts it to and from a CompoundTag for FaithSavedData. The
 * state is the chosen faith id, the piety, and the days of the last prayer and the last faith
 * change. Long.MIN_VALUE in either day field means the event has never happened. FaithService
 * reads that as no change cooldown and as not yet prayed today.
 */
package com.ralnovex.core.religion;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class FaithPlayerRecord {
    public final UUID playerUuid;
    public String playerName;
    public String faithId;
    public int piety;
    public long lastPrayerDay;
    public long lastFaithChangeDay;

    /**
     * New players start with an empty faith id, which FaithType.find treats as no faith, and with
     * both day fields unset.
     */
    public FaithPlayerRecord(UUID playerUuid, String playerName) {
        this(playerUuid, playerName, "", 0, Long.MIN_VALUE, Long.MIN_VALUE);
    }

    public FaithPlayerRecord(UUID playerUuid, String playerName, String faithId, int piety, long lastPrayerDay, long lastFaithChangeDay) {
        this.playerUuid = playerUuid;
        this.playerName = playerName == null ? "" : playerName;
        this.faithId = faithId == null ? "" : faithId;
        // Clamps to 0..FaithService.MAX_PIETY on every construction, loaded values included.
        this.piety = Math.max(0, Math.min(FaithService.MAX_PIETY, piety));
        this.lastPrayerDay = lastPrayerDay;
        this.lastFaithChangeDay = lastFaithChangeDay;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Player", playerUuid);
        tag.m_128359_("Name", playerName);
        tag.m_128359_("Faith", faithId);
        tag.m_128405_("Piety", piety);
        tag.m_128356_("LastPrayerDay", lastPrayerDay);
        tag.m_128356_("LastFaithChangeDay", lastFaithChangeDay);
        return tag;
    }

    /**
     * Missing day keys fall back to Long.MIN_VALUE rather than 0, because 0 is a real day and
     * would read as a prayer or faith change on that day.
     */
    public static FaithPlayerRecord load(CompoundTag tag) {
        UUID uuid = tag.m_128342_("Player");
        String name = tag.m_128461_("Name");
        String faith = tag.m_128461_("Faith");
        int piety = tag.m_128451_("Piety");
        // 4 is the NBT long tag type
        long prayer = tag.m_128425_("LastPrayerDay", 4) ? tag.m_128454_("LastPrayerDay") : Long.MIN_VALUE;
        long change = tag.m_128425_("LastFaithChangeDay", 4) ? tag.m_128454_("LastFaithChangeDay") : Long.MIN_VALUE;
        return new FaithPlayerRecord(uuid, name, faith, piety, prayer, change);
    }
}
