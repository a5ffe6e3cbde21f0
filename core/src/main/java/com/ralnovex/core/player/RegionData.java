/*
 * Stores one player's region and saves or loads it under the "Region" key of a CompoundTag.
 * setRegion maps null to empty so hasRegion reports it as unset.
 */
package com.ralnovex.core.player;

import net.minecraft.nbt.CompoundTag;

public class RegionData implements IRegionData {
    private String region = "";

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public void setRegion(String region) {
        this.region = region == null ? "" : region;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Region", region);
        return tag;
    }

    public void load(CompoundTag tag) {
        this.region = tag.m_128461_("Region");
    }
}
