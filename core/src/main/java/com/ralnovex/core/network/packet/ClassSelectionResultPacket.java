/*
 * Delivers the outcome of a class choice, a success flag and a message, to
 * ClientPacketHandler.classSelectionResult. The flag goes first and the message second, with 256
 * passed on both sides. handle queues the call, and DistExecutor runs it only on the client dist.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClassSelectionResultPacket {
    private final boolean success;
    private final String message;

    public ClassSelectionResultPacket(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static void encode(ClassSelectionResultPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.success);
        buf.m_130072_(packet.message, 256);
    }

    public static ClassSelectionResultPacket decode(FriendlyByteBuf buf) {
        return new ClassSelectionResultPacket(buf.readBoolean(), buf.m_130136_(256));
    }

    public static void handle(ClassSelectionResultPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Nothing goes back to the server; the flag and message are handed to the client handler
        // unchanged.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.classSelectionResult(packet.success, packet.message)));
        context.setPacketHandled(true);
    }
}
