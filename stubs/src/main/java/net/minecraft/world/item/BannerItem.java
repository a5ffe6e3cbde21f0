// Stand-in for Minecraft 1.20.1's BannerItem (net.minecraft.world.item): only its type is checked.
package net.minecraft.world.item;

public class BannerItem extends Item {
    public BannerItem(Item.Properties properties) { super(properties); }
}
