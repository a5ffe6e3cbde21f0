/*
 * Records an invitation for one player, identified by UUID and display name, to join a house, and
 * round-trips it through a compound tag. Load reads the same four keys that save writes.
 */
package com.ralnovex.core.house;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class PendingHouseInvite {
    public final UUID targetUuid;
    public final String targetName;
    public final String houseId;
    public final String inviterName;

    public PendingHouseInvite(UUID targetUuid, String targetName, String houseId, String inviterName) {
        this.targetUuid = targetUuid;
        // Missing names fall back to "Unknown" for display, while the UUID and house id are kept
        // exactly as passed.
        this.targetName = targetName == null ? "Unknown" : targetName;
        this.houseId = houseId;
        this.inviterName = inviterName == null ? "Unknown" : inviterName;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Target", targetUuid);
        tag.m_128359_("TargetName", targetName);
        tag.m_128359_("House", houseId);
        tag.m_128359_("Inviter", inviterName);
        return tag;
    }

    public static PendingHouseInvite load(CompoundTag tag) {
        return new PendingHouseInvite(tag.m_128342_("Target"), tag.m_128461_("TargetName"),
            tag.m_128461_("House"), tag.m_128461_("Inviter"));
    }
}
