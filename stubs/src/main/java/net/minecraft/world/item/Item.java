// Stand-in for Minecraft 1.20.1's Item (net.minecraft.world.item): an item type with its properties and use hooks.
package net.minecraft.world.item;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps only stack size, durability, rarity and fire resistance, so food and its eating behaviour
 * are not modelled.
 */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        /** stacksTo */
        public Properties m_41487_(int size) { maxStackSize = size; return this; }
        /** rarity */
        public Properties m_41497_(Rarity value) { rarity = value; return this; }
        /** fireResistant */
        public Properties m_41486_() { fireResistant = true; return this; }
        /** Durable items stack to one. */
        public Properties durability(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        public Properties defaultDurability(int damage) { return maxDamage == 0 ? durability(damage) : this; }
    }

    /** asItem */
    @Override public Item m_5456_() { return this; }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }

    /** use: by default nothing happens. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Always passes, even for items vanilla would start eating.
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }
    /** getUseDuration in ticks (0: not a held use). */
    public int m_8105_(ItemStack stack) { return 0; }
    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }
    /** finishUsingItem: the stack left after a completed use. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return stack; }
    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}
    /** isEnchantable */
    public boolean m_8120_(ItemStack stack) { return maxStackSize == 1 && maxDamage > 0; }

    @Nullable public ResourceLocation id() { return ForgeRegistries.ITEMS.getKey(this); }

    /** The name a player reads: vanilla items as English words from their id, mod items by lang key. */
    public Component getName(ItemStack stack) {
        // Vanilla gives every item a translatable name. Here only ids outside minecraft do, as
        // item.<namespace>.<path>. A minecraft id becomes capitalised words, so iron_ingot reads
        // "Iron Ingot", and an unregistered item reads "?".
        ResourceLocation id = id();
        if (id == null) return Component.m_237113_("?");
        if (!"minecraft".equals(id.m_135827_())) return Component.m_237115_("item." + id.m_135827_() + "." + id.m_135815_());
        StringBuilder b = new StringBuilder();
        for (String w : id.m_135815_().split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return Component.m_237113_(b.toString());
    }

    /**
     * Gives the full id, such as minecraft:bow, or "?" when unregistered, whereas vanilla gives
     * only the path.
     */
    @Override public String toString() { ResourceLocation id = id(); return id == null ? "?" : id.toString(); }
}
