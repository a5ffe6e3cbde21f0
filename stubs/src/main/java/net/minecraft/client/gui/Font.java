// Stand-in for Minecraft 1.20.1's Font (net.minecraft.client.gui): fixed 6 px per character, 9 px lines, no glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int m_92895_(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; } // width
    public int m_92852_(Component text) { return m_92895_(text.getString()); }                 // width

    /** plainSubstrByWidth: the longest prefix that fits in maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }

    /** split: word-wraps the text into lines no wider than maxWidth; longer words are cut. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (m_92895_(next) <= maxWidth) {
                    line = next;
                    continue;
                }
                if (!line.isEmpty()) lines.add(FormattedCharSequence.of(line));
                while (m_92895_(word) > maxWidth) {
                    String head = m_92834_(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, 1);
                    lines.add(FormattedCharSequence.of(head));
                    word = word.substring(head.length());
                }
                line = word;
            }
            lines.add(FormattedCharSequence.of(line));
        }
        return lines;
    }
}
