/*
 * Sends one House summary to the client and opens the House screen from it. The summary writes and
 * reads itself, so the wire format lives entirely in HouseSummary's encode and decode. handle
 * queues the screen opening for the main thread and runs it only on the client.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.client.ClientPacketHandler;
import com.ralnovex.core.network.HouseSummary;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client House summary that opens the House screen.
 */
public class OpenHouseScreenPacket {
    private final HouseSummary summary;

    public OpenHouseScreenPacket(HouseSummary summary) {
        this.summary = summary;
    }

    public static void encode(OpenHouseScreenPacket message, FriendlyByteBuf buf) {
        message.summary.encode(buf);
    }

    public static OpenHouseScreenPacket decode(FriendlyByteBuf buf) {
        // This must read exactly what HouseSummary.encode wrote, or the rest of the buffer is
        // misread.
        return new OpenHouseScreenPacket(HouseSummary.decode(buf));
    }

    public static void handle(OpenHouseScreenPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.openHouseScreen(message.summary)));
        // The packet counts as handled as soon as the work is queued.
        context.setPacketHandled(true);
    }
}
