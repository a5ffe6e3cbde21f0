// Stand-in for Minecraft 1.20.1's MerchantOffer (net.minecraft.world.item.trading): a trade's costs and result.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA, costB, result;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result) {
        this.costA = costA; this.costB = costB == null ? ItemStack.f_41583_ : costB; this.result = result;
    }

    /** getCostA */
    public ItemStack m_45358_() { return costA; }
    /** getCostB */
    public ItemStack m_45364_() { return costB; }
}
