/*
 * A client asks the server for the main menu. Nothing is written or read, so decode always builds
 * an empty request. handle passes the sender to NetworkHandler.openMainMenu on the server thread,
 * which sends the menu back.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.network.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the main menu. It has no fields; the server answers with the menu summary.
 */
public class RequestMainMenuPacket {
    public RequestMainMenuPacket() {
    }

    public static void encode(RequestMainMenuPacket message, FriendlyByteBuf buf) {
    }

    public static RequestMainMenuPacket decode(FriendlyByteBuf buf) {
        return new RequestMainMenuPacket();
    }

    public static void handle(RequestMainMenuPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sender is read before the work is queued. It is null when no player sent the packet,
        // hence the check inside the task.
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender != null) {
                NetworkHandler.openMainMenu(sender);
            }
        });
        // The packet is marked handled even when there is no sender and nothing runs.
        context.setPacketHandled(true);
    }
}
