// Stand-in for Minecraft 1.20.1's TridentItem (net.minecraft.world.item): only its type is checked.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) { super(properties); }
}
