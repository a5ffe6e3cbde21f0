/*
 * Asks the server to forge the recipe with the given id for the sending player. The id is the only
 * field, passed with 48 in encode and decode. handle queues a call to SmithForgeService.forge,
 * which decides success or failure. The sender always gets the result message, and the main menu
 * reopens after every attempt.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.smithing.SmithForgeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SmithActionPacket {
    private final String recipeId;

    public SmithActionPacket(String recipeId) {
        // A null id becomes empty; it is still sent, and SmithForgeService.forge decides what an
        // empty id yields.
        this.recipeId = recipeId == null ? "" : recipeId;
    }

    public static SmithActionPacket forge(String recipeId) {
        return new SmithActionPacket(recipeId);
    }

    public static void encode(SmithActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.recipeId, 48);
    }

    public static SmithActionPacket decode(FriendlyByteBuf buf) {
        return new SmithActionPacket(buf.m_130136_(48));
    }

    public static void handle(SmithActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender == null) {
                return;
            }
            SmithForgeService.Result result = SmithForgeService.forge(sender, packet.recipeId);
            sender.m_213846_(Component.m_237113_(result.message()));
            NetworkHandler.openMainMenu(sender);
        });
        context.setPacketHandled(true);
    }
}
