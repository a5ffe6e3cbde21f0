/*
 * Exposes the shared Capability handle for IRegionData, resolved once through CapabilityManager
 * with an anonymous CapabilityToken. The private constructor prevents instances.
 */
package com.ralnovex.core.player;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public final class RegionCapability {
    public static final Capability<IRegionData> INSTANCE = CapabilityManager.get(new CapabilityToken<>() {});

    private RegionCapability() {
    }
}
