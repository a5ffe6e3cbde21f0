/*
 * Sends a class id to the server, where handle queues a call to ClassService.choose for the
 * sending player. encode and decode both pass 64 with the id, so the two must change together.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.classsystem.ClassService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ChooseClassPacket {
    private final String classId;

    public ChooseClassPacket(String classId) {
        this.classId = classId;
    }

    public static void encode(ChooseClassPacket message, FriendlyByteBuf buf) {
        buf.m_130072_(message.classId, 64);
    }

    public static ChooseClassPacket decode(FriendlyByteBuf buf) {
        return new ChooseClassPacket(buf.m_130136_(64));
    }

    public static void handle(ChooseClassPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // No reply is built here, and when the context has no sender the queued work does nothing.
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender != null) {
                ClassService.choose(sender, message.classId);
            }
        });
        context.setPacketHandled(true);
    }
}
