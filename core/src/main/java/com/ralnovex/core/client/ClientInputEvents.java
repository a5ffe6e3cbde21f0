/*
 * At the end of each client tick, handles presses of the open-menu key. It closes the main screen
 * if that screen is open. It does nothing when another screen is shown or when there is no player
 * or connection. Otherwise it asks the server for the main menu data, which the server answers
 * with a packet that opens the screen.
 */
package com.ralnovex.core.client;

import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.RequestMainMenuPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core", value = Dist.CLIENT)
public final class ClientInputEvents {
    private ClientInputEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // The loop runs while m_90859_ on the shared mapping reports true. The early returns end
        // handling for this tick.
        while (ClientKeyMappings.OPEN_MENU.get().m_90859_()) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ == null || minecraft.m_91403_() == null) {
                return;
            }

            if (minecraft.f_91080_ instanceof WesterosMainScreen) {
                minecraft.m_91152_(null);
                return;
            }
            if (minecraft.f_91080_ != null) {
                return;
            }

            NetworkHandler.sendToServer(new RequestMainMenuPacket());
        }
    }
}
