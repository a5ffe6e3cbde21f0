/*
 * Stateless drawing helpers and ARGB colour constants used by RegionSelectionScreen and other
 * screens. Every frame helper paints nested filled rectangles with m_280509_, outer border first.
 * Each inner fill is inset a little and covers the rectangle drawn before it, so the call order
 * sets what shows. The text helpers draw with the Font and GuiGraphics passed in. The icon methods
 * map a lower-cased id to an ItemStack, with a fallback for null or unknown ids.
 */
package com.ralnovex.core.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class WesterosTheme {

    /**
     * The colours are ARGB, and a high byte of 0xFF makes them fully opaque.
     */
    public static final int GOLD = 0xFFE1BE6A;
    public static final int PALE_GOLD = 0xFFFFE5A1;
    public static final int PARCHMENT = 0xFFE4D0A0;
    public static final int MUTED = 0xFFB7AA8E;
    public static final int GREEN = 0xFF9FC48D;
    public static final int RED = 0xFFD27E72;
    public static final int BLUE = 0xFFA8BED4;
    public static final int ORANGE = 0xFFE0A06B;
    public static final int DARK_INK = 0xFF21170F;
    public static final int WAX_RED = 0xFF7B2420;

    private WesterosTheme() {
    }

    /**
     * A translucent dark fill covers the whole area, then faint 1-pixel lines run every 18 pixels;
     * a height of 54 gets lines at 0, 18 and 36.
     */
    public static void dimBackground(GuiGraphics g, int width, int height) {
        g.m_280509_(0, 0, width, height, 0xB5120D09);
        for (int y = 0; y < height; y += 18) {
            g.m_280509_(0, y, width, y + 1, 0x10000000);
        }
    }

    /**
     * The fills go in this order: a 1-pixel border, a dark fill inset by 1, and a translucent fill
     * inset by 3. Rule lines follow every 11 pixels from 8 below the top to 8 above the bottom; a
     * height of 40 gives lines at y+8, y+19 and y+30. The darker top and bottom rules come next,
     * and the corner brackets are drawn last so they stay on top.
     */
    public static void panel(GuiGraphics g, int x, int y, int width, int height) {
        g.m_280509_(x, y, x + width, y + height, 0xFF7D6338);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF1A130E);
        g.m_280509_(x + 3, y + 3, x + width - 3, y + height - 3, 0xED2D2117);

        for (int line = y + 8; line < y + height - 8; line += 11) {
            g.m_280509_(x + 6, line, x + width - 6, line + 1, 0x184E3A22);
        }
        g.m_280509_(x + 5, y + 5, x + width - 5, y + 6, 0x884E3A22);
        g.m_280509_(x + 5, y + height - 6, x + width - 5, y + height - 5, 0x884E3A22);
        cornerOrnaments(g, x, y, width, height);
    }

    /**
     * Built like panel, but its rule lines run every 9 pixels from y+7, and it has no corner
     * ornaments.
     */
    public static void scrollPanel(GuiGraphics g, int x, int y, int width, int height) {
        g.m_280509_(x, y, x + width, y + height, 0xFF5E482B);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xF23A2B1E);
        g.m_280509_(x + 3, y + 3, x + width - 3, y + height - 3, 0xE6443424);
        for (int line = y + 7; line < y + height - 6; line += 9) {
            g.m_280509_(x + 5, line, x + width - 5, line + 1, 0x123B2B1D);
        }
        g.m_280509_(x + 4, y + 4, x + width - 4, y + 5, 0x557A5E37);
        g.m_280509_(x + 4, y + height - 5, x + width - 4, y + height - 4, 0x557A5E37);
    }

    /**
     * Draws a border, two inset fills and one faint highlight line just inside the top edge, at
     * y+4.
     */
    public static void card(GuiGraphics g, int x, int y, int width, int height) {
        g.m_280509_(x, y, x + width, y + height, 0xFF6B5331);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xE52A2017);
        g.m_280509_(x + 3, y + 3, x + width - 3, y + height - 3, 0xC83A2B1C);
        g.m_280509_(x + 4, y + 4, x + width - 4, y + 5, 0x395C4428);
    }

    /**
     * A full-width rule is drawn first. A darker 24-wide band and a 4-wide gold knob are centred
     * on it, each reaching above and below the rule. For x1=10 and x2=110 the centre is 60, the
     * band spans 48..72 and the knob 58..62.
     */
    public static void divider(GuiGraphics g, int x1, int x2, int y) {
        g.m_280509_(x1, y, x2, y + 1, 0xFF7D6338);
        int center = (x1 + x2) / 2;
        g.m_280509_(center - 12, y - 1, center + 12, y + 2, 0xFF4E3A22);
        g.m_280509_(center - 2, y - 2, center + 2, y + 3, GOLD);
    }

    /**
     * The underline sits 11 pixels below the text. Its dark part runs up to 175 pixels, and a gold
     * accent over the first 38 pixels is drawn after it so the gold stays visible.
     */
    public static void sectionHeader(GuiGraphics g, Font font, String title, int x, int y, int width) {
        g.m_280614_(font, Component.m_237113_(title.toUpperCase()), x, y, GOLD, false);
        int lineY = y + 11;
        g.m_280509_(x, lineY, x + Math.min(width, 175), lineY + 1, 0xFF6B5331);
        g.m_280509_(x, lineY, x + Math.min(width, 38), lineY + 1, GOLD);
    }

    public static void title(GuiGraphics g, Font font, String title, int centerX, int y) {
        String display = spacedCaps(title);
        g.m_280653_(font, Component.m_237113_("\u25c6  " + display + "  \u25c6"), centerX, y, PALE_GOLD);
    }

    /**
     * Upper-cases the text and inserts a space between neighbouring characters
     * within each word.
     */
    public static String spacedCaps(String text) {
        // Null or blank input gives "" before any upper-casing.
        if (text == null || text.isBlank()) {
            return "";
        }
        String upper = text.toUpperCase();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < upper.length(); i++) {
            char c = upper.charAt(i);
            // An existing space is copied without an extra one added, so "Hi Yo" becomes "H I Y
            // O", with the same single space between words as between letters.
            if (i > 0 && c != ' ' && upper.charAt(i - 1) != ' ') {
                out.append(' ');
            }
            out.append(c);
        }
        return out.toString();
    }

    public static void waxSeal(GuiGraphics g, Font font, int centerX, int centerY, String letter) {
        // The two overlapping dark rectangles, 21x17 and 17x21, make an outline with notched
        // corners. The red fill and the lighter inner square then cover their centre.
        g.m_280509_(centerX - 10, centerY - 8, centerX + 11, centerY + 9, 0xFF4B1714);
        g.m_280509_(centerX - 8, centerY - 10, centerX + 9, centerY + 11, 0xFF4B1714);
        g.m_280509_(centerX - 8, centerY - 8, centerX + 9, centerY + 9, WAX_RED);
        g.m_280509_(centerX - 5, centerY - 5, centerX + 6, centerY + 6, 0xFF8E332B);
        // Only the first character is shown, upper-cased, and null or blank input shows "W".
        String glyph = letter == null || letter.isBlank() ? "W" : letter.substring(0, 1).toUpperCase();
        g.m_280653_(font, Component.m_237113_(glyph), centerX, centerY - 4, PALE_GOLD);
    }

    public static ItemStack regionIcon(String id) {
        if (id == null) {
            return new ItemStack(Items.f_42676_);
        }
        // Lower-casing lets "NORTH" and "north" match the same case. Null and unknown ids both
        // fall back to Items.f_42676_, and each call builds a new stack.
        return switch (id.toLowerCase()) {
            case "north" -> new ItemStack(Items.f_42452_);
            case "riverlands" -> new ItemStack(Items.f_42527_);
            case "vale" -> new ItemStack(Items.f_42402_);
            case "iron_islands" -> new ItemStack(Items.f_42386_);
            case "westerlands" -> new ItemStack(Items.f_42417_);
            case "crownlands" -> new ItemStack(Items.f_42476_);
            case "stormlands" -> new ItemStack(Items.f_151041_);
            case "reach" -> new ItemStack(Items.f_42405_);
            case "dorne" -> new ItemStack(Items.f_42206_);
            default -> new ItemStack(Items.f_42676_);
        };
    }

    public static ItemStack classIcon(String id) {
        if (id == null) {
            return new ItemStack(Items.f_42517_);
        }
        // Null and unknown ids fall back to the same item as "maester".
        return switch (id.toLowerCase()) {
            case "knight" -> new ItemStack(Items.f_42383_);
            case "archer" -> new ItemStack(Items.f_42411_);
            case "maester" -> new ItemStack(Items.f_42517_);
            case "merchant" -> new ItemStack(Items.f_42616_);
            case "smith" -> new ItemStack(Items.f_42146_);
            case "sailor" -> new ItemStack(Items.f_42453_);
            default -> new ItemStack(Items.f_42517_);
        };
    }

    public static ItemStack menuIcon(String tab) {
        if (tab == null) {
            // Null and unknown tabs return the static ItemStack.f_41583_ field itself rather than
            // a new stack.
            return ItemStack.f_41583_;
        }
        return switch (tab.toLowerCase()) {
            // Several tabs reuse icons from the other maps: "lands" uses the regionIcon fallback,
            // "smithing" the smith item, "fleet" the sailor item and "war" the knight item.
            case "character" -> new ItemStack(Items.f_42680_);
            case "class" -> new ItemStack(Items.f_42517_);
            case "faith" -> new ItemStack(Items.f_151065_);
            case "house" -> new ItemStack(Items.f_42660_);
            case "economy" -> new ItemStack(Items.f_42587_);
            case "bounties" -> new ItemStack(Items.f_42717_);
            case "diplomacy" -> new ItemStack(Items.f_42614_);
            case "lands" -> new ItemStack(Items.f_42676_);
            case "medicine" -> new ItemStack(Items.f_41940_);
            case "smithing" -> new ItemStack(Items.f_42146_);
            case "military" -> new ItemStack(Items.f_42468_);
            case "fleet" -> new ItemStack(Items.f_42453_);
            case "war" -> new ItemStack(Items.f_42383_);
            default -> ItemStack.f_41583_;
        };
    }

    private static void cornerOrnaments(GuiGraphics g, int x, int y, int width, int height) {
        // Each corner gets a 13-long, 1-thick bracket inset 3 from both edges.
        int c = GOLD;
        g.m_280509_(x + 3, y + 3, x + 16, y + 4, c);
        g.m_280509_(x + 3, y + 3, x + 4, y + 16, c);
        // The right-hand corners are measured back from x + width, so on a 100-wide panel they
        // span x+84 to x+97.
        g.m_280509_(x + width - 16, y + 3, x + width - 3, y + 4, c);
        g.m_280509_(x + width - 4, y + 3, x + width - 3, y + 16, c);
        g.m_280509_(x + 3, y + height - 4, x + 16, y + height - 3, c);
        g.m_280509_(x + 3, y + height - 16, x + 4, y + height - 3, c);
        g.m_280509_(x + width - 16, y + height - 4, x + width - 3, y + height - 3, c);
        g.m_280509_(x + width - 4, y + height - 16, x + width - 3, y + height - 3, c);
    }
}
