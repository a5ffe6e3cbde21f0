/*
 * Carries a bounty request from a player to the server. The constructor normalizes the action,
 * target name and amount, and encode and decode carry those three fields in the same order. handle
 * runs the request on the server work queue, where only the "place" action built by place() can
 * reach BountyService.place. Every outcome is sent to the sender as a message, and the main menu
 * is reopened only after a success.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.economy.BountyService;
import com.ralnovex.core.network.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class BountyActionPacket {
    private final String action;
    private final String targetName;
    private final int amount;

    /**
     * decode also builds through this constructor, so received values follow the same rules: null
     * strings become empty, the name is trimmed, and the amount is clamped to 0..2,000,000,000, so
     * -5 becomes 0 and Integer.MAX_VALUE becomes 2,000,000,000.
     */
    public BountyActionPacket(String action, String targetName, int amount) {
        this.action = action == null ? "" : action;
        this.targetName = targetName == null ? "" : targetName.trim();
        this.amount = Math.max(0, Math.min(2000000000, amount));
    }

    public static BountyActionPacket place(String targetName, int amount) {
        return new BountyActionPacket("place", targetName, amount);
    }

    public static void encode(BountyActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.action, 16);
        buf.m_130072_(packet.targetName, 16);
        buf.m_130130_(Math.max(0, packet.amount));
    }

    public static BountyActionPacket decode(FriendlyByteBuf buf) {
        return new BountyActionPacket(buf.m_130136_(16), buf.m_130136_(16), buf.m_130242_());
    }

    public static void handle(BountyActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sender is read before the work is queued, and the queued lambda returns without any
        // message if it or its m_20194_() is null.
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender == null || sender.m_20194_() == null) {
                return;
            }
            BountyService.Result result;
            if ("place".equals(packet.action)) {
                // The target is looked up by the trimmed name through m_6846_().m_11255_, and a
                // null from that lookup becomes the failed Result below instead of a call to
                // BountyService.
                ServerPlayer target = sender.m_20194_().m_6846_().m_11255_(packet.targetName);
                if (target == null) {
                    result = new BountyService.Result(false, "That player must be online to receive a bounty.");
                } else {
                    result = BountyService.place(sender, target, packet.amount);
                }
            } else {
                result = new BountyService.Result(false, "Unknown bounty action.");
            }
            sender.m_213846_(Component.m_237113_(result.message()));
            if (result.success()) {
                NetworkHandler.openMainMenu(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
