// Stand-in for Minecraft 1.20.1's Minecraft (net.minecraft.client): one client view (screen, player, font, window); the host picks the current one.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft current;

    public LocalPlayer f_91074_;                    // player
    public Screen f_91080_;                         // screen
    public final Font f_91062_ = new Font();        // font
    public Window window = new Window(640, 360);
    public ClientPacketListener connection;

    public Minecraft() {
    }

    public static Minecraft m_91087_() { return current; } // getInstance
    public static void setInstance(Minecraft minecraft) { current = minecraft; }

    public ClientPacketListener m_91403_() { return connection; } // getConnection

    /** setScreen: opens the screen at the window's scaled size; null closes it. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }
}
