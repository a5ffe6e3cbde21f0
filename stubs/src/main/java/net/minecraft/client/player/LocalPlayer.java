// Stand-in for Minecraft 1.20.1's LocalPlayer (net.minecraft.client.player): the client's own player; records the messages it shows.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    /** What this client showed: "chat: TEXT" or "actionbar: TEXT". */
    public final List<String> received = new ArrayList<>();

    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    @Override public void m_5661_(Component message, boolean actionBar) { // displayClientMessage
        received.add((actionBar ? "actionbar: " : "chat: ") + message.getString());
    }
}
