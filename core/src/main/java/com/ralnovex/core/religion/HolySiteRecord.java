/*
 * Describes one holy site: its normalized id, display name, faith id, dimension key string, block
 * position and radius. FaithSavedData saves and loads it through NBT. FaithService uses contains
 * to decide whether a player stands at the site.
 */
package com.ralnovex.core.religion;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class HolySiteRecord {
    public final String id;
    public String name;
    public String faithId;
    public String dimension;
    public int x;
    public int y;
    public int z;
    public int radius;

    public HolySiteRecord(String id, String name, String faithId, String dimension, int x, int y, int z, int radius) {
        this.id = safe(id);
        this.name = safe(name);
        this.faithId = safe(faithId);
        this.dimension = safe(dimension);
        this.x = x;
        this.y = y;
        this.z = z;
        // The radius is kept within 2..64, for loaded values as well: 100 becomes 64 and 0 becomes
        // 2.
        this.radius = Math.max(2, Math.min(64, radius));
    }

    /**
     * Returns false when the level's key string differs from dimension. Otherwise it tests a
     * sphere around the block centre using squared distances. A site at (0, 64, 0) with radius 12
     * and a player at (8.5, 64.5, 8.5) give 64 + 0 + 64 = 128 <= 144, so the player is inside.
     */
    public boolean contains(Level level, double px, double py, double pz) {
        if (level == null || !dimension.equals(level.m_46472_().m_135782_().toString())) return false;
        double dx = px - (x + 0.5D);
        double dy = py - (y + 0.5D);
        double dz = pz - (z + 0.5D);
        return dx * dx + dy * dy + dz * dz <= (double) radius * radius;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128359_("Name", name);
        tag.m_128359_("Faith", faithId);
        tag.m_128359_("Dimension", dimension);
        tag.m_128405_("X", x);
        tag.m_128405_("Y", y);
        tag.m_128405_("Z", z);
        tag.m_128405_("Radius", radius);
        return tag;
    }

    /**
     * An entry without a Radius key gets DEFAULT_SITE_RADIUS instead of 0, which the constructor
     * would raise to 2.
     */
    public static HolySiteRecord load(CompoundTag tag) {
        return new HolySiteRecord(
                tag.m_128461_("Id"),
                tag.m_128461_("Name"),
                tag.m_128461_("Faith"),
                tag.m_128461_("Dimension"),
                tag.m_128451_("X"),
                tag.m_128451_("Y"),
                tag.m_128451_("Z"),
                tag.m_128441_("Radius") ? tag.m_128451_("Radius") : FaithService.DEFAULT_SITE_RADIUS
        );
    }

    private static String safe(String value) { return value == null ? "" : value; }
}
