/*
 * Holds one House fleet entry keyed by ship UUID and converts it to and from a CompoundTag under
 * the keys Uuid, Type and Name. load must read the same keys that save writes.
 */
package com.ralnovex.core.fleet;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A Small Ships vehicle registered as belonging to a House fleet.
 */
public class FleetRecord {
    public final UUID shipUuid;
    public final String typeId;
    public String displayName;

    public FleetRecord(UUID shipUuid, String typeId, String displayName) {
        this.shipUuid = shipUuid;
        // A null type or name becomes an empty string so that save never writes null; shipUuid is
        // stored as given.
        this.typeId = typeId == null ? "" : typeId;
        this.displayName = displayName == null ? "" : displayName;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Uuid", shipUuid);
        tag.m_128359_("Type", typeId);
        tag.m_128359_("Name", displayName);
        return tag;
    }

    public static FleetRecord load(CompoundTag tag) {
        // Without a Uuid entry there is no key for the ship, so load returns null and callers have
        // to skip the result.
        if (!tag.m_128403_("Uuid")) {
            return null;
        }
        return new FleetRecord(
                tag.m_128342_("Uuid"),
                tag.m_128461_("Type"),
                tag.m_128461_("Name")
        );
    }
}
