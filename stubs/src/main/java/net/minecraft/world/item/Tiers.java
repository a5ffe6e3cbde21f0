// Stand-in for Minecraft 1.20.1's Tiers (net.minecraft.world.item): the vanilla tool materials.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.world.item.crafting.Ingredient;

public enum Tiers implements Tier {
    IRON(2, 250, 6.0F, 2.0F, 14, () -> Ingredient.m_43929_(Items.f_42416_)),
    /**
     * Diamond and netherite repair with an empty ingredient here, whereas vanilla repairs them
     * with diamonds and netherite ingots.
     */
    DIAMOND(3, 1561, 8.0F, 3.0F, 10, () -> Ingredient.m_43929_()),
    NETHERITE(4, 2031, 9.0F, 4.0F, 15, () -> Ingredient.m_43929_());

    private final int level, uses, enchantment;
    private final float speed, damage;
    private final Supplier<Ingredient> repair;

    Tiers(int level, int uses, float speed, float damage, int enchantment, Supplier<Ingredient> repair) {
        this.level = level; this.uses = uses; this.speed = speed; this.damage = damage;
        this.enchantment = enchantment; this.repair = repair;
    }

    @Override public int m_6609_() { return uses; }
    @Override public float m_6624_() { return speed; }
    @Override public float m_6631_() { return damage; }
    @Override public int m_6604_() { return level; }
    @Override public int m_6601_() { return enchantment; }
    @Override public Ingredient m_6282_() { return repair.get(); }
}
