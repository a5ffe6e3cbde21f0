/*
 * A themed clickable button that runs a Runnable on press and paints itself from filled rectangles
 * coloured by the selected, m_198029_ and f_93623_ states. Chained setters return the same
 * instance, so options can be configured in one expression after construction. The paint method
 * can place an item icon at the left and scales the label according to textScale and
 * fitLabelToWidth.
 */
package com.ralnovex.core.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MedievalButton extends AbstractButton {
    /**
     * The action may be null, in which case m_5691_ does nothing.
     */
    private final Runnable action;
    private boolean selected;
    private ItemStack icon = ItemStack.f_41583_;
    private Component tooltip = Component.m_237119_();
    private float textScale = 1.0F;
    private boolean fitLabelToWidth;

    public MedievalButton(int x, int y, int width, int height, Component message, Runnable action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    public MedievalButton selected(boolean value) { this.selected = value; return this; }
    /**
     * A null icon becomes the empty stack, so the paint code never sees null.
     */
    public MedievalButton icon(ItemStack value) { this.icon = value == null ? ItemStack.f_41583_ : value; return this; }
    public MedievalButton tooltip(Component value) { this.tooltip = value == null ? Component.m_237119_() : value; return this; }
    /**
     * The scale is clamped to the range 0.75 to 1.35; for example, 2.0 becomes 1.35.
     */
    public MedievalButton textScale(float value) { this.textScale = Math.max(0.75F, Math.min(1.35F, value)); return this; }
    public MedievalButton fitLabelToWidth(boolean value) { this.fitLabelToWidth = value; return this; }
    public Component getTooltipText() { return tooltip; }
    public void setSelected(boolean value) { this.selected = value; }

    @Override
    public void m_5691_() {
        if (action != null) action.run();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_();
        int y = this.m_252907_();
        int w = this.m_5711_();
        int h = this.m_93694_();

        // selected takes precedence over m_198029_ for both border and fill.
        int border = selected ? WesterosTheme.GOLD : this.m_198029_() ? 0xFFC8A55B : 0xFF7D6338;
        int fill = selected ? 0xE05A4325 : this.m_198029_() ? 0xDE47341F : 0xD9312518;
        int shadow = 0xFF1A130E;

        // When f_93623_ is false, these grey colours override the selected and m_198029_ colours.
        if (!this.f_93623_) {
            border = 0xFF5C5141;
            fill = 0xC826211A;
        }

        // Border with cut corners, dark inner frame, fill and a thin highlight along the top.
        graphics.m_280509_(x, y + 3, x + w, y + h - 3, border);
        // Together with the rectangle above, this leaves a 2-wide by 3-tall area unpainted at each
        // corner.
        graphics.m_280509_(x + 2, y + 1, x + w - 2, y + h - 1, border);
        graphics.m_280509_(x + 2, y + 3, x + w - 2, y + h - 3, shadow);
        graphics.m_280509_(x + 3, y + 4, x + w - 3, y + h - 4, fill);
        graphics.m_280509_(x + 5, y + 4, x + w - 5, y + 5, 0x355F4A2C);

        int textColor = this.f_93623_ ? (selected ? WesterosTheme.PALE_GOLD : 0xFFE7D7B0) : 0xFF867E70;
        Minecraft mc = Minecraft.m_91087_();
        int textAreaCenterX = x + w / 2;

        // The icon needs a non-empty stack and a size of at least 58 by 18. It shifts the label
        // centre 7 to the right, and the iconReserve test below must match this condition.
        if (!icon.m_41619_() && w >= 58 && h >= 18) {
            int iconY = y + Math.max(1, (h - 16) / 2);
            graphics.m_280480_(icon, x + 5, iconY);
            textAreaCenterX += 7;
        }

        // With fitLabelToWidth the label shrinks (down to 0.75) to fit the space left beside padding and icon.
        float appliedScale = h >= 18 ? textScale : Math.min(1.0F, textScale);
        int horizontalPadding = 12;
        int iconReserve = (!icon.m_41619_() && w >= 58 && h >= 18) ? 18 : 0;
        // For a 90-wide button without an icon this gives 66, and it never drops below 16.
        int maxTextWidth = Math.max(16, w - horizontalPadding * 2 - iconReserve);
        int rawTextWidth = mc.f_91062_.m_92852_(this.m_6035_());
        // The guard avoids dividing by zero for an empty label. The floor of 0.75 means very long
        // labels can still overflow.
        if (fitLabelToWidth && rawTextWidth > 0) {
            float widthFit = (float) maxTextWidth / rawTextWidth;
            appliedScale = Math.min(appliedScale, Math.max(0.75F, widthFit));
        }

        // A scale within 0.01 of 1 is drawn directly, without changing the pose.
        if (Math.abs(appliedScale - 1.0F) < 0.01F) {
            graphics.m_280653_(mc.f_91062_, this.m_6035_(), textAreaCenterX, y + (h - 8) / 2, textColor);
        } else {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(appliedScale, appliedScale, 1.0F);
            // Positions are divided by appliedScale because the pose scales them back; a centre of
            // 100 at 0.8 becomes 125.
            int drawX = Math.round(textAreaCenterX / appliedScale);
            int drawY = Math.round((y + (h - 8.0F * appliedScale) / 2.0F) / appliedScale);
            graphics.m_280653_(mc.f_91062_, this.m_6035_(), drawX, drawY, textColor);
            graphics.m_280168_().m_85849_();
        }

        if (selected) {
            // A selected button also gets a 1-pixel gold strip inside its left edge.
            graphics.m_280509_(x + 1, y + 5, x + 2, y + h - 5, WesterosTheme.PALE_GOLD);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }
}
