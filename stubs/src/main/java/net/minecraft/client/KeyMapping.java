// Stand-in for Minecraft 1.20.1's KeyMapping (net.minecraft.client): queued presses, drained by consumeClick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public int keyCode() { return key; }

    /** The host presses the key: one more queued click. */
    public void press() { clickCount++; }

    public boolean m_90859_() { // consumeClick
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
