// Stand-in for Minecraft 1.20.1's Potions (net.minecraft.world.item.alchemy): the potions by id.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only these three potions exist, so any other id reads as EMPTY.
 */
public final class Potions {
    static final Map<String, Potion> BY_ID = new LinkedHashMap<>();

    public static final Potion EMPTY = reg("empty");
    /** water */
    public static final Potion f_43599_ = reg("water");
    public static final Potion HEALING = reg("healing");

    private Potions() {}

    private static Potion reg(String name) { Potion p = new Potion(name); BY_ID.put("minecraft:" + name, p); return p; }
}
