/*
 * Holds the single shared Capability handle for IClassData, obtained once from CapabilityManager
 * through an anonymous CapabilityToken; the class cannot be instantiated.
 */
package com.ralnovex.core.player;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public final class ClassCapability {
    public static final Capability<IClassData> INSTANCE = CapabilityManager.get(new CapabilityToken<>() {});

    private ClassCapability() {
    }
}
