/*
 * Blocks vanilla potion use through three Forge event handlers, which the EventBusSubscriber
 * annotation registers for westeros_core. A right-click with a PotionItem is cancelled with a FAIL
 * result and a message, except in one case. Every brewing step is cancelled before it runs.
 * ThrownPotion entities are refused when they join a level for which m_5776_ is false. The
 * handlers share no state and do not depend on call order.
 */
package com.ralnovex.core.medicine;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.event.brewing.PotionBrewEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class PotionRestrictionEvents {
    private PotionRestrictionEvents() { }

    @SubscribeEvent
    public static void onPotionUse(PlayerInteractEvent.RightClickItem event) {
        // Stacks whose m_41720_ result is not a PotionItem are left alone.
        if (!(event.getItemStack().m_41720_() instanceof PotionItem)) return;
        // This is the only exemption: a stack matching Items.f_42589_ whose PotionUtils.m_43579_
        // result is Potions.f_43599_.
        boolean plainWaterBottle = event.getItemStack().m_150930_(Items.f_42589_)
                && PotionUtils.m_43579_(event.getItemStack()) == Potions.f_43599_;
        if (plainWaterBottle) return;

        event.setCanceled(true);
        // Along with cancelling, FAIL is set as the result of the cancelled click.
        event.setCancellationResult(InteractionResult.FAIL);
        if (!event.getLevel().m_5776_()) {
            event.getEntity().m_5661_(
                    Component.m_237113_("Vanilla potions are forbidden. Seek a Maester for medicine."),
                    true
            );
        }
    }

    @SubscribeEvent
    public static void onBrew(PotionBrewEvent.Pre event) {
        // No condition is checked, so every brew is stopped at the Pre stage.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onThrownPotionSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof ThrownPotion) event.setCanceled(true);
    }
}
