// Stand-in for Minecraft 1.20.1's CommandSourceStack (net.minecraft.commands): who runs a command, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    @Nullable
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final int permissionLevel;

    // A player's source (player null: the server console, whose feedback is printed).
    public CommandSourceStack(@Nullable ServerPlayer player, MinecraftServer server, int permissionLevel) {
        this.player = player;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }

    // hasPermission
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // sendSuccess(message, allowLogging)
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here, and the text is recorded on the player or printed; in
        // Minecraft it also lets the feedback go to operators and the server log.
        record("feedback: ", message.get());
    }

    // sendFailure
    public void m_81352_(Component message) {
        record("error: ", message);
    }

    private void record(String kind, Component message) {
        if (player != null) {
            player.received.add(kind + message.getString());
        } else {
            System.out.println(kind + message.getString());
        }
    }
}
