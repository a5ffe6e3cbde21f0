/*
 * One player's character profile (title, age and biography), tied to a fixed UUID, with conversion
 * to and from a CompoundTag. save replaces null strings with empty strings and negative ages with
 * 0 before writing. load returns null for a tag that fails the "Player" check.
 */
package com.ralnovex.core.profile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class CharacterProfileRecord {
    public final UUID playerUuid;
    public String title = "";
    public int age = 0;
    public String biography = "";

    public CharacterProfileRecord(UUID playerUuid) {
        this.playerUuid = playerUuid;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Player", playerUuid);
        tag.m_128359_("Title", title == null ? "" : title);
        tag.m_128405_("Age", Math.max(0, age));
        tag.m_128359_("Biography", biography == null ? "" : biography);
        return tag;
    }

    public static CharacterProfileRecord load(CompoundTag tag) {
        if (!tag.m_128403_("Player")) {
            return null;
        }
        CharacterProfileRecord record = new CharacterProfileRecord(tag.m_128342_("Player"));
        record.title = tag.m_128461_("Title");
        // Ages read back below zero become 0, matching what save writes.
        record.age = Math.max(0, tag.m_128451_("Age"));
        record.biography = tag.m_128461_("Biography");
        return record;
    }
}
