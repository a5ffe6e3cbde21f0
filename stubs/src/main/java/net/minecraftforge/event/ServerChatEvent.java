// Stand-in for Forge's ServerChatEvent: cancel to stop the vanilla broadcast.
package net.minecraftforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    private final String username;
    private final String rawText;
    private Component message;

    /** message is the chat text alone, without the sender's name. */
    public ServerChatEvent(ServerPlayer player, String username, String rawText, Component message) {
        this.player = player;
        this.username = username;
        this.rawText = rawText;
        this.message = message;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public String getUsername() {
        return username;
    }

    public Component getMessage() {
        return message;
    }
}
