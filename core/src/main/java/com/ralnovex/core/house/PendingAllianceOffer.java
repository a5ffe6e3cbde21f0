/*
 * Holds a proposed alliance between two houses as three immutable strings and converts it to and
 * from a compound tag. Save and load use the same three keys, so a saved offer reloads with
 * identical values.
 */
package com.ralnovex.core.house;

import net.minecraft.nbt.CompoundTag;

public class PendingAllianceOffer {
    public final String fromHouseId;
    public final String toHouseId;
    public final String offeredBy;

    public PendingAllianceOffer(String fromHouseId, String toHouseId, String offeredBy) {
        // Each null argument becomes an empty string, so save never writes a null value.
        this.fromHouseId = fromHouseId == null ? "" : fromHouseId;
        this.toHouseId = toHouseId == null ? "" : toHouseId;
        this.offeredBy = offeredBy == null ? "" : offeredBy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("FromHouse", fromHouseId);
        tag.m_128359_("ToHouse", toHouseId);
        tag.m_128359_("OfferedBy", offeredBy);
        return tag;
    }

    public static PendingAllianceOffer load(CompoundTag tag) {
        return new PendingAllianceOffer(tag.m_128461_("FromHouse"), tag.m_128461_("ToHouse"),
            tag.m_128461_("OfferedBy"));
    }
}
