// Stand-in for Minecraft 1.20.1's FormattedCharSequence (net.minecraft.util): one wrapped line of text, as Font splits it.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    // The line's plain text.
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
