/*
 * Holds one bounty target's id, name and amount in stars, and converts it to and from a
 * CompoundTag.
 */
package com.ralnovex.core.economy;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class BountyRecord {
    public final UUID targetUuid;
    public String targetName;
    public int amountStars;

    /**
     * Clamps the inputs, so a negative amount is stored as 0 and a null name as "Unknown". Only
     * the target id is final.
     */
    public BountyRecord(UUID targetUuid, String targetName, int amountStars) {
        this.targetUuid = targetUuid;
        this.targetName = targetName == null ? "Unknown" : targetName;
        this.amountStars = Math.max(0, amountStars);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Target", this.targetUuid);
        tag.m_128359_("TargetName", this.targetName);
        tag.m_128405_("AmountStars", Math.max(0, this.amountStars));
        return tag;
    }

    public static BountyRecord load(CompoundTag tag) {
        // A tag whose Target check fails still loads, using a UUID built from two zero longs, and
        // the amount is clamped again to 0 or more.
        UUID target = tag.m_128403_("Target") ? tag.m_128342_("Target") : new UUID(0L, 0L);
        return new BountyRecord(target, tag.m_128461_("TargetName"), Math.max(0, tag.m_128451_("AmountStars")));
    }
}
