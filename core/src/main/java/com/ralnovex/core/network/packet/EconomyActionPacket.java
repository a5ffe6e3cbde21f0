/*
 * Requests one of two bank operations on the server: depositing carried coins, or withdrawing an
 * amount of one coin denomination. The factory methods build these two requests, and encode and
 * decode carry the action, denomination id and amount. handle dispatches on the action string to
 * EconomyService. Whatever the outcome, the sender gets the result message and the main menu is
 * reopened, even after a failure or an unknown action.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.economy.CoinDenomination;
import com.ralnovex.core.economy.EconomyService;
import com.ralnovex.core.network.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class EconomyActionPacket {
    private final String action;
    private final String denomination;
    private final int amount;

    /**
     * Here the amount only has a floor of 0; the upper limit of 1000 is applied in encode and
     * again in handle.
     */
    public EconomyActionPacket(String action, String denomination, int amount) {
        this.action = action == null ? "" : action;
        this.denomination = denomination == null ? "" : denomination;
        this.amount = Math.max(0, amount);
    }

    public static EconomyActionPacket depositCarried() {
        return new EconomyActionPacket("deposit_carried", "", 0);
    }

    public static EconomyActionPacket withdraw(String denomination, int amount) {
        return new EconomyActionPacket("withdraw", denomination, amount);
    }

    public static void encode(EconomyActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.action, 32);
        buf.m_130072_(packet.denomination, 32);
        // For example, a withdraw built with 5000 goes out as 1000, and an amount already floored
        // to 0 stays 0.
        buf.m_130130_(Math.max(0, Math.min(1000, packet.amount)));
    }

    public static EconomyActionPacket decode(FriendlyByteBuf buf) {
        return new EconomyActionPacket(buf.m_130136_(32), buf.m_130136_(32), buf.m_130242_());
    }

    public static void handle(EconomyActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender == null) {
                return;
            }
            EconomyService.Result result;
            if ("deposit_carried".equals(packet.action)) {
                result = EconomyService.depositCarriedCoins(sender);
            } else if ("withdraw".equals(packet.action)) {
                // An id that byId does not match is passed on as a null coin, which leaves the
                // result to EconomyService.withdraw.
                CoinDenomination coin = CoinDenomination.byId(packet.denomination).orElse(null);
                // This clamp turns 0 into 1 and anything above 1000 into 1000, so a withdraw
                // decoded with 0 still asks for one coin.
                result = EconomyService.withdraw(sender, coin, Math.max(1, Math.min(1000, packet.amount)));
            } else {
                result = new EconomyService.Result(false, "Unknown economy action.");
            }
            sender.m_213846_(Component.m_237113_(result.message()));
            NetworkHandler.openMainMenu(sender);
        });
        context.setPacketHandled(true);
    }
}
