/*
 * A sword built on ValyrianSteelTier.INSTANCE with an attack damage modifier of 3 and an attack
 * speed of -2.2. Its m_8120_ override returns false for every stack.
 */
package com.ralnovex.core.smithing;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public class ValyrianSteelLongswordItem extends SwordItem {
    public ValyrianSteelLongswordItem(Item.Properties properties) {
        super(ValyrianSteelTier.INSTANCE, 3, -2.2F, properties);
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return false;
    }
}
