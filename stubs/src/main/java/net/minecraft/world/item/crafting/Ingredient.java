// Stand-in for Minecraft 1.20.1's Ingredient (net.minecraft.world.item.crafting): a set of accepted items.
package net.minecraft.world.item.crafting;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final Set<Item> items = new HashSet<>();

    /** of */
    public static Ingredient m_43929_(ItemLike... items) {
        Ingredient in = new Ingredient();
        for (ItemLike i : items) in.items.add(i.m_5456_());
        return in;
    }

    /**
     * An ingredient with no items matches nothing, whereas vanilla's empty ingredient matches an
     * empty stack.
     */
    @Override public boolean test(ItemStack stack) { return stack != null && items.contains(stack.m_41720_()); }
}
