/*
 * Describes a settlement: its fixed id, mutable name, owning house, dimension, block coordinates
 * and founder, and serialises it to a compound tag. Load tolerates tags lacking the owner,
 * dimension, founder UUID or founder name, filling in the same defaults the constructor uses, so
 * records saved without those keys still come back usable.
 */
package com.ralnovex.core.house;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class SettlementRecord {
    public final String id;
    public String name;
    public String ownerHouseId;
    public String dimension;
    public int x;
    public int y;
    public int z;
    public UUID foundedByUuid;
    public String foundedByName;

    public SettlementRecord(String id, String name, String ownerHouseId, String dimension,
            int x, int y, int z, UUID foundedByUuid, String foundedByName) {
        this.id = id;
        this.name = name;
        this.ownerHouseId = ownerHouseId == null ? "" : ownerHouseId;
        // A null or blank dimension defaults to the overworld key, the same value that save and
        // load fall back to.
        this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.foundedByUuid = foundedByUuid;
        this.foundedByName = foundedByName == null ? "" : foundedByName;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128359_("Name", name);
        // The fields are public and mutable, so null is checked again here even though the
        // constructor normalised it.
        tag.m_128359_("OwnerHouse", ownerHouseId == null ? "" : ownerHouseId);
        tag.m_128359_("Dimension", dimension == null ? "minecraft:overworld" : dimension);
        tag.m_128405_("X", x);
        tag.m_128405_("Y", y);
        tag.m_128405_("Z", z);
        // The founder UUID is written only when known; load checks for it before reading and
        // restores null otherwise.
        if (foundedByUuid != null) tag.m_128362_("FoundedBy", foundedByUuid);
        tag.m_128359_("FoundedByName", foundedByName == null ? "" : foundedByName);
        return tag;
    }

    public static SettlementRecord load(CompoundTag tag) {
        String id = tag.m_128461_("Id");
        String name = tag.m_128461_("Name");
        // 8 is the NBT string tag type
        String owner = tag.m_128425_("OwnerHouse", 8) ? tag.m_128461_("OwnerHouse") : "";
        String dimension = tag.m_128425_("Dimension", 8)
            ? tag.m_128461_("Dimension") : "minecraft:overworld";
        int x = tag.m_128451_("X");
        int y = tag.m_128451_("Y");
        int z = tag.m_128451_("Z");
        UUID founder = tag.m_128403_("FoundedBy") ? tag.m_128342_("FoundedBy") : null;
        String founderName = tag.m_128425_("FoundedByName", 8) ? tag.m_128461_("FoundedByName") : "";
        return new SettlementRecord(id, name, owner, dimension, x, y, z, founder, founderName);
    }
}
