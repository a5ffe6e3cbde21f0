/*
 * Capability contract for a player's region string, auto-registered with Forge. hasRegion treats
 * null, empty or whitespace-only values as unset.
 */
package com.ralnovex.core.player;

import net.minecraftforge.common.capabilities.AutoRegisterCapability;

@AutoRegisterCapability
public interface IRegionData {
    String getRegion();

    void setRegion(String region);

    default boolean hasRegion() {
        String region = getRegion();
        return region != null && !region.isBlank();
    }
}
