/*
 * Sends a region id to the server, where handle queues a call to RegionService.choose for the
 * sending player. encode and decode both pass 64 with the id, so the two must stay in step.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.region.RegionService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ChooseRegionPacket {
    private final String regionId;

    public ChooseRegionPacket(String regionId) {
        this.regionId = regionId;
    }

    public static void encode(ChooseRegionPacket message, FriendlyByteBuf buf) {
        buf.m_130072_(message.regionId, 64);
    }

    public static ChooseRegionPacket decode(FriendlyByteBuf buf) {
        return new ChooseRegionPacket(buf.m_130136_(64));
    }

    public static void handle(ChooseRegionPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Any reply is left to RegionService, and a missing sender makes the queued work a no-op.
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender != null) {
                RegionService.choose(sender, message.regionId);
            }
        });
        context.setPacketHandled(true);
    }
}
