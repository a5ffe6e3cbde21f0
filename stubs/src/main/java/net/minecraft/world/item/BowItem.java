// Stand-in for Minecraft 1.20.1's BowItem (net.minecraft.world.item): only its type is checked.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) { super(properties); }
}
