/*
 * Turns a stack's stored grade into effects. Graded armour in the matching slot gets a flat bonus
 * to one attribute, and graded swords, axes and tridents in the main hand get a multiplicative
 * bonus to another. A graded shield has a random chance to take no damage when it blocks, and
 * graded items get extra tooltip lines. Every handler reads the grade through SmithQuality, so
 * ungraded stacks are left unchanged. Modifier UUIDs are derived from fixed strings, so the same
 * grade and slot give the same id on every call.
 */
package com.ralnovex.core.smithing;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Applies subtle stat bonuses, improves shield durability and adds readable tooltips. */
@Mod.EventBusSubscriber(modid = "westeros_core")
public final class SmithQualityEvents {
    private SmithQualityEvents() {}

    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        String quality = SmithQuality.quality(stack);
        // Ungraded stacks return before any modifier is built, which is the usual case for most
        // item queries.
        if (quality.isBlank()) return;
        EquipmentSlot slot = event.getSlotType();
        boolean fine = SmithQuality.FINE.equals(quality);
        boolean masterwork = SmithQuality.MASTERWORK.equals(quality);
        boolean valyrian = SmithQuality.VALYRIAN.equals(quality);

        // The bonus applies only when the event's slot equals the slot reported by the armour
        // item, so events for any other slot add nothing.
        if (stack.m_41720_() instanceof ArmorItem armor && slot == armor.m_40402_()) {
            // Example: a masterwork piece gets 0.5 added. An unknown grade string leaves all three
            // flags false, so the bonus is 0.0 and no modifier is added.
            double bonus = valyrian ? 1.0D : masterwork ? 0.5D : fine ? 0.25D : 0.0D;
            if (bonus > 0.0D) {
                // The key includes the slot's m_20751_ value, so each armour slot gets its own
                // stable id for the same grade.
                event.addModifier(Attributes.f_22284_, new AttributeModifier(uuid("armor:" + quality + ":" + slot.m_20751_()), "Westeros forged armour quality", bonus, AttributeModifier.Operation.ADDITION));
            }
        }

        boolean weapon = stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof AxeItem || stack.m_41720_() instanceof TridentItem;
        if (weapon && slot == EquipmentSlot.MAINHAND) {
            // MULTIPLY_TOTAL scales the final value by one plus the amount, so for a valyrian
            // weapon a total of 10.0 becomes 10.8.
            double damage = valyrian ? 0.08D : masterwork ? 0.05D : fine ? 0.02D : 0.0D;
            if (damage > 0.0D) {
                // The weapon key omits the slot because only the main-hand slot reaches this line.
                event.addModifier(Attributes.f_22281_, new AttributeModifier(uuid("weapon:" + quality), "Westeros forged weapon quality", damage, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        ItemStack shield = event.getEntity().m_21211_();
        // Stacks that are not shields keep normal block damage.
        if (!(shield.m_41720_() instanceof ShieldItem)) return;

        double preserveChance = switch (SmithQuality.quality(shield)) {
            case SmithQuality.VALYRIAN -> 0.50D;
            case SmithQuality.MASTERWORK -> 0.30D;
            case SmithQuality.FINE -> 0.15D;
            default -> 0.0D;
        };
        // A random value is drawn only for graded shields. A draw below the chance turns off
        // shield damage for this block.
        if (preserveChance > 0.0D && event.getEntity().m_217043_().m_188500_() < preserveChance) {
            event.setShieldTakesDamage(false);
        }
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // The remaining lines run only for stacks with a non-blank grade.
        if (!SmithQuality.hasQuality(stack)) return;
        Component line = SmithQuality.qualityLine(stack);
        // The text check keeps the empty component for an unknown grade out of the tooltip.
        if (!line.getString().isBlank()) event.getToolTip().add(line);
        String forgedBy = SmithQuality.forgedBy(stack);
        if (!forgedBy.isBlank()) event.getToolTip().add(Component.m_237113_("Forged by " + forgedBy).m_130940_(ChatFormatting.GRAY));
        // An unrecognised grade still shows the maker line above, but it gets no description line.
        switch (SmithQuality.quality(stack)) {
            case SmithQuality.FINE -> event.getToolTip().add(Component.m_237113_("Improved forged equipment").m_130940_(ChatFormatting.DARK_GRAY));
            case SmithQuality.MASTERWORK -> event.getToolTip().add(Component.m_237113_("Exceptional forged equipment").m_130940_(ChatFormatting.YELLOW));
            case SmithQuality.VALYRIAN -> event.getToolTip().add(Component.m_237113_("Rare steel of exceptional strength and edge").m_130940_(ChatFormatting.AQUA));
            default -> {}
        }
    }

    /**
     * nameUUIDFromBytes builds a name-based UUID, so the same key yields the same id on every call
     * and across restarts.
     */
    private static UUID uuid(String key) {
        return UUID.nameUUIDFromBytes(("westeros_core:smith_quality:" + key).getBytes(StandardCharsets.UTF_8));
    }
}
