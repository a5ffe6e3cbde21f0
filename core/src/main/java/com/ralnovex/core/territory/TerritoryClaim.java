/*
 * Claim of one chunk by a house, identified by dimension and chunk coordinates. A null or blank
 * dimension becomes "minecraft:overworld" in the constructor, in the static key and in load, so
 * claims and lookups for the same chunk produce matching keys. save and load round-trip the four
 * fields through NBT.
 */
package com.ralnovex.core.territory;

import net.minecraft.nbt.CompoundTag;

public class TerritoryClaim {
    public String dimension;
    public int chunkX;
    public int chunkZ;
    public String ownerHouseId;

    public TerritoryClaim(String dimension, int chunkX, int chunkZ, String ownerHouseId) {
        // The default here keeps the instance key identical to one built by the static key method
        // for the same chunk.
        this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.ownerHouseId = ownerHouseId == null ? "" : ownerHouseId;
    }

    public String key() {
        return key(dimension, chunkX, chunkZ);
    }

    /**
     * Example: a null dimension with chunk (3, -7) gives "minecraft:overworld|3|-7". The static
     * form lets callers build a lookup key without creating a claim.
     */
    public static String key(String dimension, int chunkX, int chunkZ) {
        String dim = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        return dim + "|" + chunkX + "|" + chunkZ;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Only null is replaced here; a blank dimension assigned after construction is saved as it
        // is.
        tag.m_128359_("Dimension", dimension == null ? "minecraft:overworld" : dimension);
        tag.m_128405_("ChunkX", chunkX);
        tag.m_128405_("ChunkZ", chunkZ);
        tag.m_128359_("OwnerHouse", ownerHouseId == null ? "" : ownerHouseId);
        return tag;
    }

    /**
     * A missing or wrongly typed dimension or owner falls back to the defaults, while the chunk
     * coordinates are read without a type check.
     */
    public static TerritoryClaim load(CompoundTag tag) {
        // NBT type id 8 = string
        String dimension = tag.m_128425_("Dimension", 8) ? tag.m_128461_("Dimension") : "minecraft:overworld";
        int chunkX = tag.m_128451_("ChunkX");
        int chunkZ = tag.m_128451_("ChunkZ");
        String owner = tag.m_128425_("OwnerHouse", 8) ? tag.m_128461_("OwnerHouse") : "";
        return new TerritoryClaim(dimension, chunkX, chunkZ, owner);
    }
}
