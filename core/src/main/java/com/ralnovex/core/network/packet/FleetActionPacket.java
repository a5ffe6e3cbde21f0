/*
 * Asks the server to run FleetService.commissionNearest or FleetService.unregisterNearest for the
 * sending player, with the action string as the only field. handle runs on the server work queue
 * and switches on that string. Both service methods return HouseService.Result, which is why the
 * unknown-action branch builds that type. The message always goes to the sender, and the main menu
 * reopens only when the result reports success.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.fleet.FleetService;
import com.ralnovex.core.house.HouseService;
import com.ralnovex.core.network.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class FleetActionPacket {
    private final String action;

    /**
     * A null action becomes empty, which handle treats as unknown.
     */
    public FleetActionPacket(String action) {
        this.action = action == null ? "" : action;
    }

    public static FleetActionPacket commissionNearest() {
        return new FleetActionPacket("commission_nearest");
    }

    public static FleetActionPacket unregisterNearest() {
        return new FleetActionPacket("unregister_nearest");
    }

    public static void encode(FleetActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.action, 32);
    }

    public static FleetActionPacket decode(FriendlyByteBuf buf) {
        return new FleetActionPacket(buf.m_130136_(32));
    }

    public static void handle(FleetActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender == null) {
                return;
            }
            HouseService.Result result = switch (packet.action) {
                case "commission_nearest" -> FleetService.commissionNearest(sender);
                case "unregister_nearest" -> FleetService.unregisterNearest(sender);
                default -> new HouseService.Result(false, "Unknown fleet action.");
            };
            sender.m_213846_(Component.m_237113_(result.message()));
            if (result.success()) {
                NetworkHandler.openMainMenu(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
