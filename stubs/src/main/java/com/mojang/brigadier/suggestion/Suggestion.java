// Stand-in for Brigadier's Suggestion: a text to put at a position of the input.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() {
        return text;
    }

    // The input with this suggestion replacing everything from its start.
    public String apply(String input) {
        return input.substring(0, Math.min(start, input.length())) + text;
    }
}
