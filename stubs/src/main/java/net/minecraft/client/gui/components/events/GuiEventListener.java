// Stand-in for Minecraft 1.20.1's GuiEventListener (net.minecraft.client.gui.components.events): mouse input and focus.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }  // mouseClicked
    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; }  // mouseReleased
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; } // mouseDragged
    default boolean m_6050_(double mouseX, double mouseY, double delta) { return false; } // mouseScrolled
    /**
     * This is an empty default here, while Minecraft's interface declares setFocused abstract,
     * with isFocused beside it.
     */
    default void m_93692_(boolean focused) { }                                            // setFocused
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }
}
