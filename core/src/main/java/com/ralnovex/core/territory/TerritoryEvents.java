/*
 * Connects server events to TerritoryService. At the end of each server tick it calls tick. Block
 * breaking, block placement and right-clicks on a block are cancelled when canModify refuses the
 * acting server player at that position. Each refusal sends the player a message naming the owner
 * returned by protectedOwnerName. Events whose actor is not a ServerPlayer are not checked.
 */
package com.ralnovex.core.territory;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class TerritoryEvents {
    private TerritoryEvents() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Filtering to the END phase makes the service advance once per server tick instead of
        // once per phase.
        if (event.phase != TickEvent.Phase.END) return;
        TerritoryService.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Breaks by anything that is not a ServerPlayer pass without a territory check.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (TerritoryService.canModify(player, player.m_9236_(), event.getPos())) return;
        event.setCanceled(true);
        deny(player, event.getPos());
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Placement checks the player's own level, not a level taken from the event.
        if (TerritoryService.canModify(player, player.m_9236_(), event.getPos())) return;
        event.setCanceled(true);
        deny(player, event.getPos());
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Here the level comes from the event itself, unlike the break and place handlers.
        if (TerritoryService.canModify(player, event.getLevel(), event.getPos())) return;
        event.setCanceled(true);
        deny(player, event.getPos());
    }

    private static void deny(ServerPlayer player, BlockPos pos) {
        // The owner name is looked up in the player's own level, even for right-clicks that were
        // checked against the event's level.
        player.m_5661_(Component.m_237113_("Protected territory: " + TerritoryService.protectedOwnerName(player, player.m_9236_(), pos)), true);
    }
}
