/*
 * Sends the main-menu summary to the client and opens the main menu with it. The format is
 * whatever MainMenuSummary's encode and decode write and read. handle queues the opening on the
 * main thread and runs it only on the client side.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.client.ClientPacketHandler;
import com.ralnovex.core.network.MainMenuSummary;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client menu summary that opens the main menu.
 */
public class OpenMainMenuPacket {
    private final MainMenuSummary summary;

    public OpenMainMenuPacket(MainMenuSummary summary) {
        this.summary = summary;
    }

    public static void encode(OpenMainMenuPacket message, FriendlyByteBuf buf) {
        message.summary.encode(buf);
    }

    public static OpenMainMenuPacket decode(FriendlyByteBuf buf) {
        // decode must mirror MainMenuSummary.encode exactly, or later fields are misread.
        return new OpenMainMenuPacket(MainMenuSummary.decode(buf));
    }

    public static void handle(OpenMainMenuPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.openMainMenu(message.summary)));
        // The packet is marked handled before the queued work runs.
        context.setPacketHandled(true);
    }
}
