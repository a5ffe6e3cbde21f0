/*
 * World-level store of character profiles, one per player UUID, kept in a LinkedHashMap so records
 * are written in first-insertion order. get hands the storage lookup this class's load function
 * and constructor under DATA_NAME. profile fetches or creates a record. changed is the only place
 * this class calls m_77762_; profile() does not call it, so editing a returned record does not
 * trigger that call by itself.
 */
package com.ralnovex.core.profile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class CharacterProfileSavedData extends SavedData {
    private static final String DATA_NAME = "westeros_core_character_profiles";

    private final Map<UUID, CharacterProfileRecord> profiles = new LinkedHashMap<>();

    public static CharacterProfileSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
            CharacterProfileSavedData::load,
            CharacterProfileSavedData::new,
            DATA_NAME
        );
    }

    public CharacterProfileRecord profile(UUID playerUuid) {
        // Creates and stores an empty record on first request, so looking up an unseen player adds
        // an entry to the map.
        return profiles.computeIfAbsent(playerUuid, CharacterProfileRecord::new);
    }

    public void changed() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Iterates in insertion order, so the list order matches the order in which profiles were
        // first created or loaded.
        for (CharacterProfileRecord record : profiles.values()) {
            list.add(record.save());
        }
        tag.m_128365_("Profiles", list);
        return tag;
    }

    public static CharacterProfileSavedData load(CompoundTag tag) {
        CharacterProfileSavedData data = new CharacterProfileSavedData();
        ListTag list = tag.m_128437_("Profiles", 10);
        for (int i = 0; i < list.size(); i++) {
            // Entries without a "Player" value load as null and are skipped rather than stored.
            CharacterProfileRecord record = CharacterProfileRecord.load(list.m_128728_(i));
            if (record != null) {
                // A later entry with the same UUID replaces an earlier one.
                data.profiles.put(record.playerUuid, record);
            }
        }
        return data;
    }
}
