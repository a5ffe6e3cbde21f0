/*
 * Mutable record of one siege on a settlement. It holds the settlement id, the attacking and
 * defending house ids, the starter's name, the progress in ticks and the last announced quarter.
 * save and load convert it to and from an NBT compound with fixed keys. load falls back to "" and
 * 0 when StartedBy or LastAnnouncedQuarter is absent or of another type.
 */
package com.ralnovex.core.territory;

import net.minecraft.nbt.CompoundTag;

public class SiegeRecord {
    public String settlementId;
    public String attackerHouseId;
    public String defenderHouseId;
    public String startedByName;
    public int progressTicks;
    public int lastAnnouncedQuarter;

    /**
     * Null strings become "" and negative progress is clamped to 0. The fields are public, though,
     * so later assignments bypass these rules.
     */
    public SiegeRecord(String settlementId, String attackerHouseId, String defenderHouseId, String startedByName, int progressTicks) {
        this.settlementId = settlementId == null ? "" : settlementId;
        this.attackerHouseId = attackerHouseId == null ? "" : attackerHouseId;
        this.defenderHouseId = defenderHouseId == null ? "" : defenderHouseId;
        this.startedByName = startedByName == null ? "" : startedByName;
        this.progressTicks = Math.max(0, progressTicks);
        // A new record starts at quarter 0, and load overwrites that value from the tag.
        this.lastAnnouncedQuarter = 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Settlement", settlementId);
        tag.m_128359_("AttackerHouse", attackerHouseId);
        tag.m_128359_("DefenderHouse", defenderHouseId);
        tag.m_128359_("StartedBy", startedByName);
        tag.m_128405_("ProgressTicks", progressTicks);
        tag.m_128405_("LastAnnouncedQuarter", lastAnnouncedQuarter);
        return tag;
    }

    public static SiegeRecord load(CompoundTag tag) {
        // NBT type ids: 8 = string, 3 = int
        SiegeRecord record = new SiegeRecord(
                tag.m_128461_("Settlement"),
                tag.m_128461_("AttackerHouse"),
                tag.m_128461_("DefenderHouse"),
                tag.m_128425_("StartedBy", 8) ? tag.m_128461_("StartedBy") : "",
                tag.m_128451_("ProgressTicks")
        );
        // A missing entry, or one whose type is not int, reads as 0.
        record.lastAnnouncedQuarter = tag.m_128425_("LastAnnouncedQuarter", 3) ? tag.m_128451_("LastAnnouncedQuarter") : 0;
        return record;
    }
}
