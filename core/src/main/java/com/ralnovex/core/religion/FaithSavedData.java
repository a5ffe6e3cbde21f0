/*
 * Keeps the server-wide faith state: one record per player UUID, and holy sites keyed by their id.
 * Both live in insertion-ordered maps, so saving writes them in a stable order. FaithService
 * fetches this object through get on every call and mutates records in place, then calls changed,
 * which calls m_77762_ as the other mutating methods here do. Saving writes Players and Sites
 * lists. Loading rebuilds both maps and drops any site whose id is blank or whose faith
 * FaithType.find no longer knows.
 */
package com.ralnovex.core.religion;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class FaithSavedData extends SavedData {
    private static final String DATA_NAME = "westeros_core_faith";

    private final Map<UUID, FaithPlayerRecord> players = new LinkedHashMap<>();
    private final Map<String, HolySiteRecord> sites = new LinkedHashMap<>();

    public static FaithSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(FaithSavedData::load, FaithSavedData::new, DATA_NAME);
    }

    /**
     * Creates the record the first time a UUID is seen, and creation alone does not call m_77762_.
     * Afterwards, a non-blank name that differs from the stored one replaces it, so renamed
     * players stay current.
     */
    public FaithPlayerRecord player(UUID uuid, String name) {
        FaithPlayerRecord record = players.computeIfAbsent(uuid, key -> new FaithPlayerRecord(key, name));
        if (name != null && !name.isBlank() && !name.equals(record.playerName)) {
            record.playerName = name;
            m_77762_();
        }
        return record;
    }

    public Optional<FaithPlayerRecord> player(UUID uuid) {
        return Optional.ofNullable(players.get(uuid));
    }

    public Collection<HolySiteRecord> sites() {
        return sites.values();
    }

    /**
     * Tries the normalized input as a map key first, then compares it with each site's normalized
     * display name. For example, "Old Stone Sept!" becomes old_stone_sept and can match either
     * way.
     */
    public Optional<HolySiteRecord> site(String idOrName) {
        if (idOrName == null) return Optional.empty();
        String needle = normalize(idOrName);
        HolySiteRecord byId = sites.get(needle);
        if (byId != null) return Optional.of(byId);
        return sites.values().stream().filter(site -> normalize(site.name).equals(needle)).findFirst();
    }

    /**
     * Returns false for a null site, a blank id, or an id already present, and leaves any existing
     * site untouched.
     */
    public boolean putSite(HolySiteRecord site) {
        if (site == null || site.id.isBlank() || sites.containsKey(site.id)) return false;
        sites.put(site.id, site);
        m_77762_();
        return true;
    }

    /**
     * Resolves the site by id or name through site, then removes it by the matched site's own id;
     * returns null when nothing matched.
     */
    public HolySiteRecord removeSite(String idOrName) {
        Optional<HolySiteRecord> existing = site(idOrName);
        if (existing.isEmpty()) return null;
        HolySiteRecord removed = sites.remove(existing.get().id);
        if (removed != null) m_77762_();
        return removed;
    }

    public void changed() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag playersTag = new ListTag();
        for (FaithPlayerRecord record : players.values()) playersTag.add(record.save());
        tag.m_128365_("Players", playersTag);

        ListTag sitesTag = new ListTag();
        for (HolySiteRecord site : sites.values()) sitesTag.add(site.save());
        tag.m_128365_("Sites", sitesTag);
        return tag;
    }

    public static FaithSavedData load(CompoundTag tag) {
        FaithSavedData data = new FaithSavedData();
        // 10 is the NBT compound tag type
        ListTag playersTag = tag.m_128437_("Players", 10);
        for (int i = 0; i < playersTag.size(); i++) {
            CompoundTag playerTag = playersTag.m_128728_(i);
            if (!playerTag.m_128403_("Player")) continue;
            FaithPlayerRecord record = FaithPlayerRecord.load(playerTag);
            data.players.put(record.playerUuid, record);
        }

        ListTag sitesTag = tag.m_128437_("Sites", 10);
        for (int i = 0; i < sitesTag.size(); i++) {
            HolySiteRecord site = HolySiteRecord.load(sitesTag.m_128728_(i));
            // Sites whose faith id FaithType.find cannot resolve are skipped here, so changing an
            // enum id discards that faith's sites on the next load.
            if (site.id.isBlank() || FaithType.find(site.faithId).isEmpty()) continue;
            data.sites.put(site.id, site);
        }
        return data;
    }

    /**
     * Trims, lowercases and collapses each run of characters outside a-z and 0-9 into one
     * underscore, then strips leading and trailing underscores. "  Old Stone Sept! " becomes
     * old_stone_sept, and a name with no letters or digits becomes empty.
     */
    public static String normalize(String value) {
        if (value == null) return "";
        String normalized = value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        while (normalized.startsWith("_")) normalized = normalized.substring(1);
        while (normalized.endsWith("_")) normalized = normalized.substring(0, normalized.length() - 1);
        return normalized;
    }
}
