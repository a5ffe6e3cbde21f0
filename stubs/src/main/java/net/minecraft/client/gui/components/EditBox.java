// Stand-in for Minecraft 1.20.1's EditBox (net.minecraft.client.gui.components): value, hint, max length, filter, editable.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Minecraft's EditBox handles keys, cursor and selection; this stub has no key handling and draws
 * no cursor, so its value changes only through type() or setMaxLength.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private boolean editable = true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_257771_(Component hint) { this.hint = hint; }              // setHint
    public void m_94153_(Predicate<String> filter) { this.filter = filter; } // setFilter
    public void m_94186_(boolean editable) { this.editable = editable; }     // setEditable
    public String m_94155_() { return value; }                               // getValue

    public void m_94199_(int maxLength) { // setMaxLength
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    /** What typing does: replaces the value, cut to the max length; refused when not editable or the filter says no. */
    public boolean type(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!editable || !filter.test(next)) return false;
        value = next;
        return true;
    }

    /** mouseClicked: a click inside focuses the box. */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean in = f_93624_ && isMouseOver(mouseX, mouseY);
        m_93692_(in);
        return in;
    }

    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x - 1, y - 1, x + m_5711_() + 1, y + m_93694_() + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x, y, x + m_5711_(), y + m_93694_(), 0xFF000000);
        int ty = y + (m_93694_() - 8) / 2;
        String shown = font.m_92834_(value, m_5711_() - 8);
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.m_280614_(font, hint, x + 4, ty, 0xFF707070, false);
        } else {
            g.m_280614_(font, Component.m_237113_(shown), x + 4, ty, editable ? 0xFFE0E0E0 : 0xFF707070, false);
        }
    }
}
