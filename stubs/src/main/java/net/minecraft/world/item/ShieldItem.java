// Stand-in for Minecraft 1.20.1's ShieldItem (net.minecraft.world.item): only its type is checked.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) { super(properties); }
}
