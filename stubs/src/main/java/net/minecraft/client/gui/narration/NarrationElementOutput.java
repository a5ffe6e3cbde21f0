// Stand-in for Minecraft 1.20.1's NarrationElementOutput (net.minecraft.client.gui.narration): no narrator, only the type.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
