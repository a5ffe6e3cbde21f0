package com.ralnovex.core.smithing;

import com.ralnovex.core.registry.ModItems;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Valyrian steel: at least netherite in every figure, repaired with Valyrian steel ingots.
 */
public final class ValyrianSteelTier implements Tier {
    public static final ValyrianSteelTier INSTANCE = new ValyrianSteelTier();

    private ValyrianSteelTier() {
    }

    @Override
    public int m_6609_() {
        return 2500;
    }

    @Override
    public float m_6624_() {
        return 9.0F;
    }

    @Override
    public float m_6631_() {
        return 4.0F;
    }

    @Override
    public int m_6604_() {
        return 4;
    }

    @Override
    public int m_6601_() {
        return 15;
    }

    @Override
    public Ingredient m_6282_() {
        // Resolved on each call: the ingot exists only once the item registry has fired.
        return Ingredient.m_43929_(ModItems.VALYRIAN_STEEL_INGOT.get());
    }
}
