// Stand-in for Minecraft 1.20.1's PotionUtils (net.minecraft.world.item.alchemy): the potion id kept in a stack's "Potion" tag.
package net.minecraft.world.item.alchemy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class PotionUtils {
    private PotionUtils() {}

    /** getPotion: EMPTY when the tag names none or an unknown one. */
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return Potions.EMPTY;
        String id = tag.m_128461_("Potion");
        return Potions.BY_ID.getOrDefault(id.contains(":") ? id : "minecraft:" + id, Potions.EMPTY);
    }

    public static ItemStack setPotion(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", potion.toString());
        return stack;
    }
}
