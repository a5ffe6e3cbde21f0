// Stand-in for Minecraft 1.20.1's Window (com.mojang.blaze3d.platform): no real window, just its GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.width = guiScaledWidth;
        this.height = guiScaledHeight;
    }

    public int m_85445_() { return width; }   // getGuiScaledWidth
    public int m_85446_() { return height; }  // getGuiScaledHeight
}
