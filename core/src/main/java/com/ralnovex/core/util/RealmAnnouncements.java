/*
 * Sends realm event announcements: each public method fixes a label and a pair of ChatFormatting
 * colours and delegates to one private helper, which builds a "[LABEL] " component, appends the
 * message and hands the result to the server.
 */
package com.ralnovex.core.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;

public final class RealmAnnouncements {
    private RealmAnnouncements() {}

    public static void war(MinecraftServer server, String message) {
        broadcast(server, "WAR", message, ChatFormatting.DARK_RED, ChatFormatting.RED);
    }

    public static void peace(MinecraftServer server, String message) {
        broadcast(server, "PEACE", message, ChatFormatting.DARK_GREEN, ChatFormatting.GREEN);
    }

    public static void siege(MinecraftServer server, String message) {
        broadcast(server, "SIEGE", message, ChatFormatting.GOLD, ChatFormatting.YELLOW);
    }

    public static void conquest(MinecraftServer server, String message) {
        broadcast(server, "CONQUEST", message, ChatFormatting.DARK_RED, ChatFormatting.GOLD);
    }

    private static void broadcast(MinecraftServer server, String label, String message,
                                  ChatFormatting labelColor, ChatFormatting messageColor) {
        // A null server makes every announcement a silent no-op.
        if (server == null) {
            return;
        }
        // A null message becomes an empty string, so only "[WAR] " is sent for war(server, null);
        // BOLD is paired with the label colour, not the message colour.
        MutableComponent component = Component.m_237113_("[" + label + "] ")
                .m_130944_(labelColor, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(message == null ? "" : message).m_130940_(messageColor));
        server.m_6846_().m_240416_(component, false);
    }
}
