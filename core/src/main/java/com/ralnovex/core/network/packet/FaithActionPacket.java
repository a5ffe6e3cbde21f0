/*
 * Sends a faith request to the server: choose carries a faith id, and pray carries only the
 * action. handle queues server work that dispatches the action to FaithService.chooseFaith or
 * FaithService.pray. Any other action string yields a failed Result. The sender always receives
 * the result message, but the main menu is reopened only on success.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.religion.FaithService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class FaithActionPacket {
    private final String action;
    private final String faithId;

    /**
     * A null action or id becomes an empty string, so encode never receives null, and an empty
     * action falls through to the default branch in handle.
     */
    public FaithActionPacket(String action, String faithId) {
        this.action = action == null ? "" : action;
        this.faithId = faithId == null ? "" : faithId;
    }

    public static FaithActionPacket choose(String faithId) {
        return new FaithActionPacket("choose", faithId);
    }

    public static FaithActionPacket pray() {
        return new FaithActionPacket("pray", "");
    }

    public static void encode(FaithActionPacket packet, FriendlyByteBuf buf) {
        // The action is written with 16 and the id with 64, and decode must use the same values in
        // the same order.
        buf.m_130072_(packet.action, 16);
        buf.m_130072_(packet.faithId, 64);
    }

    public static FaithActionPacket decode(FriendlyByteBuf buf) {
        return new FaithActionPacket(buf.m_130136_(16), buf.m_130136_(64));
    }

    public static void handle(FaithActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender == null) {
                return;
            }
            FaithService.Result result = switch (packet.action) {
                case "choose" -> FaithService.chooseFaith(sender, packet.faithId);
                case "pray" -> FaithService.pray(sender);
                default -> new FaithService.Result(false, "Unknown faith action.");
            };
            sender.m_213846_(Component.m_237113_(result.message()));
            if (result.success()) {
                NetworkHandler.openMainMenu(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
