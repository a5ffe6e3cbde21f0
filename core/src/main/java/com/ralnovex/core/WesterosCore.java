package com.ralnovex.core;

import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.registry.ModItems;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point: registers the items on the mod bus and the packets on the channel.
 * Everything else subscribes itself through @Mod.EventBusSubscriber.
 */
@Mod("westeros_core")
public class WesterosCore {
    public WesterosCore() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.register(modBus);
        // Packet ids follow registration order, so this runs exactly once.
        NetworkHandler.register();
    }
}
