// Stand-in for Minecraft 1.20.1's Component (net.minecraft.network.chat): only the members westeros_core calls.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Component {
    // Translations for translatable components (the host may load a lang file here); a key
    // without one reads as the key itself, as in Minecraft.
    Map<String, String> TRANSLATIONS = new HashMap<>();

    // literal
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    // empty
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    // translatable(key)
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    List<Component> getSiblings();

    // This component's own text, without its siblings.
    String contents();

    // The plain text a player reads: own text, then the siblings'.
    default String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    // copy
    MutableComponent m_6881_();
}
