// Stand-in for Minecraft 1.20.1's Style (net.minecraft.network.chat): colour, bold, italic, underline.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false);

    @Nullable
    private final Integer color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;

    private Style(@Nullable Integer color, boolean bold, boolean italic, boolean underlined) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
    }

    // withColor(int rgb)
    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold, italic, underlined);
    }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined);
            case ITALIC -> new Style(color, bold, true, underlined);
            case UNDERLINE -> new Style(color, bold, italic, true);
            default -> new Style(f.getColor(), bold, italic, underlined);
        };
    }
}
