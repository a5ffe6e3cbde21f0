/*
 * Sends a heraldry change request, either set_held or clear, which handle dispatches on the server
 * to HouseService.setHeraldryFromHeld or HouseService.clearHeraldry. The action string is the only
 * field, passed with 16 in both encode and decode. The result message always reaches the sender,
 * and the main menu is reopened only on success.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.house.HouseService;
import com.ralnovex.core.network.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class HeraldryActionPacket {
    private final String action;

    public HeraldryActionPacket(String action) {
        this.action = action == null ? "" : action;
    }

    public static HeraldryActionPacket setHeld() {
        return new HeraldryActionPacket("set_held");
    }

    public static HeraldryActionPacket clear() {
        return new HeraldryActionPacket("clear");
    }

    public static void encode(HeraldryActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.action, 16);
    }

    public static HeraldryActionPacket decode(FriendlyByteBuf buf) {
        return new HeraldryActionPacket(buf.m_130136_(16));
    }

    public static void handle(HeraldryActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            // Besides a missing sender, the work also stops when sender.m_20194_() is null, and no
            // message is sent in either case.
            if (sender == null || sender.m_20194_() == null) {
                return;
            }
            HouseService.Result result = switch (packet.action) {
                case "set_held" -> HouseService.setHeraldryFromHeld(sender);
                case "clear" -> HouseService.clearHeraldry(sender);
                // Unknown strings, including the empty one that a null action becomes, produce
                // this failure rather than an exception.
                default -> new HouseService.Result(false, "Unknown heraldry action.");
            };
            sender.m_213846_(Component.m_237113_(result.message()));
            if (result.success()) {
                NetworkHandler.openMainMenu(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
