/*
 * Holds a peace proposal from one realm to another together with who offered it, stored as
 * immutable strings and written to or rebuilt from a compound tag under three matching keys.
 */
package com.ralnovex.core.house;

import net.minecraft.nbt.CompoundTag;

public class PendingPeaceOffer {
    public final String fromRealmId;
    public final String toRealmId;
    public final String offeredBy;

    public PendingPeaceOffer(String fromRealmId, String toRealmId, String offeredBy) {
        // Null inputs become empty strings, which keeps save free of null values.
        this.fromRealmId = fromRealmId == null ? "" : fromRealmId;
        this.toRealmId = toRealmId == null ? "" : toRealmId;
        this.offeredBy = offeredBy == null ? "" : offeredBy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("FromRealm", fromRealmId);
        tag.m_128359_("ToRealm", toRealmId);
        tag.m_128359_("OfferedBy", offeredBy);
        return tag;
    }

    public static PendingPeaceOffer load(CompoundTag tag) {
        return new PendingPeaceOffer(tag.m_128461_("FromRealm"), tag.m_128461_("ToRealm"),
            tag.m_128461_("OfferedBy"));
    }
}
