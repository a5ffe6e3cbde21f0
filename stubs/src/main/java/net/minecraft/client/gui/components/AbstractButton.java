// Stand-in for Minecraft 1.20.1's AbstractButton (net.minecraft.client.gui.components): a click runs onPress.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_(); // onPress

    @Override public void onClick(double mouseX, double mouseY) { m_5691_(); }

    protected void m_168802_(NarrationElementOutput output) { } // defaultButtonNarrationText (no narrator)
}
