// Stand-in for Minecraft 1.20.1's MobEffect (net.minecraft.world.effect): an effect kind, named by id.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final String id;
    private final boolean beneficial;

    public MobEffect(String id, boolean beneficial) {
        this.id = id;
        this.beneficial = beneficial;
    }

    /** getDisplayName: the id's words capitalised, as the English names read (the stand-in has no vanilla lang file). */
    public Component m_19482_() {
        StringBuilder name = new StringBuilder();
        for (String word : id.substring(id.indexOf(':') + 1).split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }

    @Override public String toString() { return id; }
}
