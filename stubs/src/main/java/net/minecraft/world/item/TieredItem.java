// Stand-in for Minecraft 1.20.1's TieredItem (net.minecraft.world.item): an item made of a Tier, durable by its uses.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.defaultDurability(tier.m_6609_()));
        this.tier = tier;
    }
}
