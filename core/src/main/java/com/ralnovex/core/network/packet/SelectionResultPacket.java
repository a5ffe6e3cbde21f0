/*
 * Tells the client whether its region choice succeeded and passes along a message, which
 * ClientPacketHandler.selectionResult receives on the client thread. The boolean is written first
 * and the string second, and decode reads them in that order.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client reply to a region choice, carrying a success flag and a message limited to 256.
 */
public class SelectionResultPacket {
    private final boolean success;
    private final String message;

    public SelectionResultPacket(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static void encode(SelectionResultPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.success);
        // The 256 limit here matches the limit decode reads with, so both ends agree on the
        // longest message.
        buf.m_130072_(packet.message, 256);
    }

    public static SelectionResultPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so readBoolean runs before the string read,
        // matching the order encode writes them.
        return new SelectionResultPacket(buf.readBoolean(), buf.m_130136_(256));
    }

    public static void handle(SelectionResultPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.selectionResult(packet.success, packet.message)));
        // The packet is handled once the client work is queued.
        context.setPacketHandled(true);
    }
}
