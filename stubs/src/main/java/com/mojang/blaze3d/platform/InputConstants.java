// Stand-in for Minecraft 1.20.1's InputConstants (com.mojang.blaze3d.platform): only the members westeros_core calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM }
}
