/*
 * Declares the open-menu key mapping lazily and registers it when the mod bus fires the
 * key-mapping registration event. ClientInputEvents polls the same instance that Lazy returns
 * here.
 */
package com.ralnovex.core.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.util.Lazy;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientKeyMappings {
    // Default key code 72 (H).
    public static final Lazy<KeyMapping> OPEN_MENU = Lazy.of(() -> new KeyMapping(
        "key.westeros_core.open_menu",
        InputConstants.Type.KEYSYM,
        72,
        "key.categories.westeros_core"
    ));

    private ClientKeyMappings() {
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        // The first get() builds the mapping, and every later get() returns that same object.
        event.register(OPEN_MENU.get());
    }
}
