// Stand-in for Minecraft 1.20.1's PotionItem (net.minecraft.world.item): a bottle whose potion is in its tag.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) { super(properties); }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.DRINK; }
    @Override public int m_8105_(ItemStack stack) { return 32; }
}
