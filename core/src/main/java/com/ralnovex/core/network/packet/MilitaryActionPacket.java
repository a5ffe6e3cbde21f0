/*
 * Carries a troop request to the server: muster an amount of a troop type, or dismiss through
 * TroopService.dismissNearest. handle switches on the action and takes a HouseService.Result from
 * TroopService, or builds a failure for an unknown action. The sender always gets the message, and
 * the main menu always reopens.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.house.HouseService;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.troops.TroopService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MilitaryActionPacket {
    private final String action;
    private final String troopType;
    private final int amount;

    public MilitaryActionPacket(String action, String troopType, int amount) {
        this.action = action == null ? "" : action;
        this.troopType = troopType == null ? "" : troopType;
        // Unlike the two strings above, the amount is stored as given; its bounds are applied in
        // encode and again in handle.
        this.amount = amount;
    }

    public static MilitaryActionPacket muster(String troopType, int amount) {
        return new MilitaryActionPacket("muster", troopType, amount);
    }

    public static MilitaryActionPacket dismissNearest() {
        return new MilitaryActionPacket("dismiss", "", 0);
    }

    public static void encode(MilitaryActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.action, 16);
        buf.m_130072_(packet.troopType, 32);
        // Sending muster(type, 25) puts 10 in the buffer, and -2 becomes 0.
        buf.m_130130_(Math.max(0, Math.min(10, packet.amount)));
    }

    public static MilitaryActionPacket decode(FriendlyByteBuf buf) {
        return new MilitaryActionPacket(buf.m_130136_(16), buf.m_130136_(32), buf.m_130242_());
    }

    public static void handle(MilitaryActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender == null) {
                return;
            }
            HouseService.Result result = switch (packet.action) {
                // The second clamp lifts 0 to 1, so a muster received with 0 still asks
                // TroopService for one troop; the dismiss branch ignores the amount.
                case "muster" -> TroopService.muster(sender, packet.troopType, Math.max(1, Math.min(10, packet.amount)));
                case "dismiss" -> TroopService.dismissNearest(sender);
                default -> new HouseService.Result(false, "Unknown military action.");
            };
            sender.m_213846_(Component.m_237113_(result.message()));
            NetworkHandler.openMainMenu(sender);
        });
        context.setPacketHandled(true);
    }
}
