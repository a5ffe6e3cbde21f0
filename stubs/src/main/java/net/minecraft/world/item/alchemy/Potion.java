// Stand-in for Minecraft 1.20.1's Potion (net.minecraft.world.item.alchemy): a named potion kind.
package net.minecraft.world.item.alchemy;

public class Potion {
    private final String name;

    public Potion(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
