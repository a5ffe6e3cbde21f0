// Stand-in for Minecraft 1.20.1's AbstractWidget (net.minecraft.client.gui.components): position, size, message, active/visible, hover and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    private int x;
    private int y;
    private int width;
    private int height;
    private Component message;
    private boolean hovered;
    private boolean focused;
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render: skipped when hidden; hover follows the mouse. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        hovered = inside(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick); // renderWidget
    /**
     * Minecraft declares this abstract; here it is an empty default.
     */
    protected void m_168797_(NarrationElementOutput output) { }                                          // updateWidgetNarration

    public int m_252754_() { return x; }            // getX
    public int m_252907_() { return y; }            // getY
    public int m_5711_() { return width; }          // getWidth
    public int m_93694_() { return height; }        // getHeight
    public void m_252865_(int x) { this.x = x; }    // setX
    public void m_253211_(int y) { this.y = y; }    // setY
    public void m_93674_(int w) { this.width = w; } // setWidth
    public void setHeight(int h) { this.height = h; }
    public Component m_6035_() { return message; }  // getMessage
    public boolean m_198029_() { return hovered || focused; } // isHoveredOrFocused
    public boolean isFocused() { return focused; }

    @Override public void m_93692_(boolean focused) { this.focused = focused; } // setFocused

    @Override public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && inside(mouseX, mouseY);
    }

    /** mouseClicked: a left click on an active, visible widget runs onClick. */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // No click sound is played here. Minecraft plays the button press sound before calling
        // onClick.
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) { }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
