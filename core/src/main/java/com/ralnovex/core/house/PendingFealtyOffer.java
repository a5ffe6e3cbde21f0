/*
 * Holds one house's offer to become vassal of another, with who made it, as immutable strings that
 * round-trip through a compound tag under matching keys in save and load.
 */
package com.ralnovex.core.house;

import net.minecraft.nbt.CompoundTag;

public class PendingFealtyOffer {
    public final String vassalHouseId;
    public final String liegeHouseId;
    public final String offeredBy;

    public PendingFealtyOffer(String vassalHouseId, String liegeHouseId, String offeredBy) {
        // Each null argument is stored as an empty string, so every field is non-null by the time
        // save runs.
        this.vassalHouseId = vassalHouseId == null ? "" : vassalHouseId;
        this.liegeHouseId = liegeHouseId == null ? "" : liegeHouseId;
        this.offeredBy = offeredBy == null ? "" : offeredBy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("VassalHouse", vassalHouseId);
        tag.m_128359_("LiegeHouse", liegeHouseId);
        tag.m_128359_("OfferedBy", offeredBy);
        return tag;
    }

    public static PendingFealtyOffer load(CompoundTag tag) {
        return new PendingFealtyOffer(tag.m_128461_("VassalHouse"), tag.m_128461_("LiegeHouse"),
            tag.m_128461_("OfferedBy"));
    }
}
