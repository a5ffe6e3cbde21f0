/*
 * Two event handlers on the westeros_core event bus block enchanting. A right-click on one
 * specific block is cancelled but still reported as SUCCESS. An anvil update is cancelled when its
 * right-hand input matches one specific item or passes a second stack check. Each handler sends
 * the player a chat explanation only when its level check is false.
 */
package com.ralnovex.core.smithing;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class EnchantingRestrictionEvents {
    private EnchantingRestrictionEvents() {}

    @SubscribeEvent
    public static void onEnchantingTable(PlayerInteractEvent.RightClickBlock event) {
        // Any other block returns here, so ordinary block interactions are untouched.
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50201_)) return;
        event.setCanceled(true);
        // Pairing the cancel with SUCCESS makes the click count as handled, rather than as an
        // action that failed.
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!event.getLevel().m_5776_()) {
            event.getEntity().m_213846_(Component.m_237113_("Vanilla enchanting is disabled. Equipment quality comes from skilled Smiths."));
        }
    }

    @SubscribeEvent
    public static void onAnvilEnchanting(AnvilUpdateEvent event) {
        if (event.getRight().m_150930_(Items.f_42690_) || event.getRight().m_41793_()) {
            event.setCanceled(true);
            // The null check lets an anvil update that carries no player still be cancelled
            // without the message step failing.
            if (event.getPlayer() != null && !event.getPlayer().m_9236_().m_5776_()) {
                event.getPlayer().m_213846_(Component.m_237113_("Enchantments cannot be applied with an anvil on this server."));
            }
        }
    }
}
