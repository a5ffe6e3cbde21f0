/*
 * Stores a quality grade and an optional smith name as string entries in an item stack's NBT
 * compound, and reads them back for checks and display. The three mark methods are the only
 * writers. quality, forgedBy and the is/has predicates all read through the same tag keys, and
 * qualityLine turns the grade into a coloured component. A null stack, or one without a tag, reads
 * as an empty string.
 */
package com.ralnovex.core.smithing;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** NBT quality tags for forged equipment. */
public final class SmithQuality {
    /**
     * These keys are part of saved item data, so renaming them stops existing items from reading
     * their grade or maker.
     */
    public static final String TAG_QUALITY = "WesterosQuality";
    public static final String TAG_FORGED_BY = "WesterosForgedBy";
    /**
     * The grade strings also serve as switch case labels here and in the event handlers, so they
     * must stay compile-time constants.
     */
    public static final String FINE = "fine";
    public static final String MASTERWORK = "masterwork";
    public static final String VALYRIAN = "valyrian";

    private SmithQuality() {}

    /**
     * Null stacks, and stacks for which m_41619_ is true, are skipped, so nothing is written to
     * them.
     */
    public static void markFine(ItemStack stack, String forgedBy) { if (stack == null || stack.m_41619_()) return; set(stack, FINE, forgedBy); }
    public static void markMasterwork(ItemStack stack, String forgedBy) { if (stack == null || stack.m_41619_()) return; set(stack, MASTERWORK, forgedBy); }
    public static void markValyrian(ItemStack stack, String forgedBy) { if (stack == null || stack.m_41619_()) return; set(stack, VALYRIAN, forgedBy); }

    /**
     * Writing a grade overwrites any earlier grade. A null or blank forgedBy leaves any existing
     * maker name in place instead of clearing it.
     */
    private static void set(ItemStack stack, String quality, String forgedBy) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(TAG_QUALITY, quality);
        if (forgedBy != null && !forgedBy.isBlank()) tag.m_128359_(TAG_FORGED_BY, forgedBy);
    }

    /**
     * Returning "" rather than null lets callers use equals and isBlank directly on the result.
     */
    public static String quality(ItemStack stack) { return stack == null || stack.m_41619_() || stack.m_41783_() == null ? "" : stack.m_41783_().m_128461_(TAG_QUALITY); }
    public static String forgedBy(ItemStack stack) { return stack == null || stack.m_41619_() || stack.m_41783_() == null ? "" : stack.m_41783_().m_128461_(TAG_FORGED_BY); }
    public static boolean isFine(ItemStack stack) { return FINE.equals(quality(stack)); }
    public static boolean isMasterwork(ItemStack stack) { return MASTERWORK.equals(quality(stack)); }
    public static boolean isValyrian(ItemStack stack) { return VALYRIAN.equals(quality(stack)); }
    /**
     * Any non-blank grade string counts here, even one that matches none of the three constants.
     */
    public static boolean hasQuality(ItemStack stack) { return !quality(stack).isBlank(); }

    public static Component qualityLine(ItemStack stack) {
        return switch (quality(stack)) {
            case FINE -> Component.m_237113_("Fine craftsmanship").m_130940_(ChatFormatting.GREEN);
            case MASTERWORK -> Component.m_237113_("Masterwork").m_130940_(ChatFormatting.GOLD);
            case VALYRIAN -> Component.m_237113_("Valyrian Steel").m_130940_(ChatFormatting.DARK_AQUA);
            // An unknown or empty grade gives an empty component, and onTooltip drops it by
            // checking its text.
            default -> Component.m_237119_();
        };
    }
}
