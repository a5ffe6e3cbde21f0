/*
 * Applies gear rules to server-side players through Forge event handlers, ignoring any entity that
 * is not a ServerPlayer. Items in DISABLED_VANILLA_GEAR are refused for attacking, block breaking
 * and right-clicks, and armour is also tied to a region that EquipmentRestrictionManager may
 * require per item. equipBlockReason makes the decision, returning a warning text or null. The
 * equip-change handler and the periodic tick check both use it, and when a piece is refused they
 * take it out of its slot and hand it back to the player. All warnings are sent through warn.
 */
package com.ralnovex.core.equipment;

import com.ralnovex.core.config.EquipmentRestrictionManager;
import com.ralnovex.core.config.RegionManager;
import com.ralnovex.core.player.RegionCapability;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class EquipmentRestrictionEvents {
    /**
     * isDisabledVanillaGear checks items against this set by membership. Set.of makes the set
     * immutable and would throw at class initialisation if an entry were listed twice.
     */
    private static final Set<Item> DISABLED_VANILLA_GEAR = Set.of(
            Items.f_42472_,
            Items.f_42473_,
            Items.f_42474_,
            Items.f_42475_,
            Items.f_42388_,
            Items.f_42390_,
            Items.f_42391_,
            Items.f_42389_,
            Items.f_42392_,
            Items.f_42480_,
            Items.f_42481_,
            Items.f_42482_,
            Items.f_42483_,
            Items.f_42393_,
            Items.f_42395_,
            Items.f_42396_,
            Items.f_42394_,
            Items.f_42397_
    );

    private EquipmentRestrictionEvents() {
    }

    @SubscribeEvent
    public static void onEquipmentChanged(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Only slots of type ARMOR are judged, so changes to hand slots never cause removal here.
        if (event.getSlot().m_20743_() != EquipmentSlot.Type.ARMOR) {
            return;
        }

        // Only the incoming stack is judged, not the one that left the slot.
        ItemStack stack = event.getTo();
        if (stack.m_41619_()) {
            return;
        }

        String blockedReason = equipBlockReason(player, stack);
        if (blockedReason == null) {
            return;
        }

        // The copy is taken before m_8061_ writes ItemStack.f_41583_ into the slot, so the item
        // itself is not lost. If m_36054_ on the inventory returns false, the copy goes through
        // m_36176_ instead, and the player gets one warning per refused piece.
        ItemStack blockedCopy = stack.m_41777_();
        player.m_8061_(event.getSlot(), ItemStack.f_41583_);
        if (!player.m_150109_().m_36054_(blockedCopy)) {
            player.m_36176_(blockedCopy, false);
        }
        warn(player, blockedReason);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each player is checked at most once per tick rather
        // than once per phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Re-check worn armour once per second.
        if ((player.f_19797_ % 20) != 0) {
            return;
        }
        validateEquippedArmour(player);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = player.m_21205_();
        if (!isDisabledVanillaGear(stack)) {
            return;
        }
        // Cancelling stops the hit whatever the target. Regional rules are not applied to attacks,
        // only the disabled set.
        event.setCanceled(true);
        warn(player, "Diamond and Netherite equipment is disabled on this server.");
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = player.m_21205_();
        if (!isDisabledVanillaGear(stack)) {
            return;
        }
        // This is the same held-item rule as onAttack, applied to block breaking; cancelling
        // leaves the block in place.
        event.setCanceled(true);
        warn(player, "Diamond and Netherite equipment is disabled on this server.");
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        // The disabled-gear check runs first with its own message. Because equipBlockReason
        // repeats that check, the second branch only fires for regional refusals, which stops use
        // of a region-bound item the player may not wear. Both branches report FAIL as the
        // cancellation result.
        if (isDisabledVanillaGear(stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            warn(player, "Diamond and Netherite equipment is disabled on this server.");
            return;
        }

        String blockedReason = equipBlockReason(player, stack);
        if (blockedReason != null) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            warn(player, blockedReason);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        // Right-clicking a block checks only the disabled set, not regions.
        if (!isDisabledVanillaGear(stack)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        warn(player, "Diamond and Netherite equipment is disabled on this server.");
    }

    /**
     * This method is public so other code can force a recheck. It scans the four armour slots in
     * HEAD, CHEST, LEGS, FEET order and handles each refused piece on its own, so a player wearing
     * two refused pieces gets two warnings in one pass.
     */
    public static void validateEquippedArmour(ServerPlayer player) {
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        }) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            String blockedReason = equipBlockReason(player, stack);
            if (blockedReason == null) {
                continue;
            }
            ItemStack blockedCopy = stack.m_41777_();
            player.m_8061_(slot, ItemStack.f_41583_);
            if (!player.m_150109_().m_36054_(blockedCopy)) {
                player.m_36176_(blockedCopy, false);
            }
            warn(player, blockedReason);
        }
    }

    /**
     * The checks run in a fixed order: disabled gear wins over regions, an item with no required
     * region is allowed, and otherwise the player's region from RegionCapability is compared
     * without regard to case. For example, a required id "north" and a player region "North" give
     * null. A player whose capability is absent or has no region keeps holder[0] at its blank
     * start value and gets the choose-a-region message.
     */
    private static String equipBlockReason(ServerPlayer player, ItemStack stack) {
        if (isDisabledVanillaGear(stack)) {
            return "Diamond and Netherite equipment is disabled on this server.";
        }
        String requiredRegionId = EquipmentRestrictionManager.requiredRegion(stack).orElse(null);
        if (requiredRegionId == null) {
            return null;
        }
        // A one-element array lets the lambda pass the region out, since a local variable captured
        // by a lambda must be effectively final.
        String[] holder = new String[]{""};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(cap -> {
            if (cap.hasRegion()) {
                holder[0] = cap.getRegion();
            }
        });
        String playerRegion = holder[0];
        if (playerRegion.isBlank()) {
            return "Choose a region before wearing regional armour.";
        }
        if (requiredRegionId.equalsIgnoreCase(playerRegion)) {
            return null;
        }
        // The message uses the region's name from RegionManager when one is found and falls back
        // to the raw id.
        String requiredName = RegionManager.find(requiredRegionId)
                .map(region -> region.name)
                .orElse(requiredRegionId);
        return "Only characters from " + requiredName + " can wear this armour.";
    }

    private static boolean isDisabledVanillaGear(ItemStack stack) {
        // This is null-tolerant: a null stack, or one for which m_41619_ is true, is never counted
        // as disabled gear, so callers can pass stacks unchecked.
        return stack != null && !stack.m_41619_() && DISABLED_VANILLA_GEAR.contains(stack.m_41720_());
    }

    private static void warn(ServerPlayer player, String message) {
        player.m_5661_(Component.m_237113_(message), true);
    }

}
