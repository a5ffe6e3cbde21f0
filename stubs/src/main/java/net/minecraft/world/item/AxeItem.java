// Stand-in for Minecraft 1.20.1's AxeItem (net.minecraft.world.item).
package net.minecraft.world.item;

public class AxeItem extends TieredItem {
    private final float attackDamage;

    /**
     * attackSpeedModifier is ignored, unlike vanilla.
     */
    public AxeItem(Tier tier, float attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, properties);
        this.attackDamage = attackDamageModifier + tier.m_6631_();
    }
}
