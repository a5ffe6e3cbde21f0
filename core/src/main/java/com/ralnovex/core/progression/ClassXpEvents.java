/*
 * Awards class XP as Forge events fire, routing each award through ClassService.addClassXpNatural.
 * Archers and knights earn it from kills, merchants from villager trades, smiths from smelting,
 * crafting and anvil repairs, and sailors from fishing and boat travel. Player-versus-player kills
 * and merchant trades are also reported to InfluenceService. Boat travel is tracked per player
 * UUID in two static maps: the tick handler accumulates movement and turns each full 64 blocks
 * into XP, and the logout handler clears both entries.
 */
package com.ralnovex.core.progression;

import com.ralnovex.core.classsystem.ClassService;
import com.ralnovex.core.influence.InfluenceService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class ClassXpEvents {
    /**
     * Boat distance, in blocks, that earns one award of SAILOR_XP_PER_DISTANCE.
     */
    private static final double SAILOR_XP_DISTANCE = 64.0D;
    private static final int SAILOR_XP_PER_DISTANCE = 1;
    /**
     * Per-tick moves longer than this are discarded rather than counted.
     */
    private static final double MAX_VALID_BOAT_STEP = 8.0D;

    /**
     * Last recorded boat position per player. It is removed whenever the player is not a sailor in
     * a boat, so a new boarding never measures from an old spot.
     */
    private static final Map<UUID, Vec3> LAST_BOAT_POSITION = new HashMap<>();
    /**
     * Leftover distance below one award per player. It persists across leaving and re-entering a
     * boat and is removed only on logout.
     */
    private static final Map<UUID, Double> BOAT_DISTANCE = new HashMap<>();

    private ClassXpEvents() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        LivingEntity target = event.getEntity();
        Entity direct = event.getSource().m_7640_();

        // War kills are recorded for any death where both victim and source are server players,
        // regardless of class, before the class XP checks below.
        if (target instanceof ServerPlayer victim && event.getSource().m_7639_() instanceof ServerPlayer killer) {
            InfluenceService.recordWarKill(killer, victim);
        }

        // Arrow kills credit the ServerPlayer returned by the arrow's m_19749_ only when that
        // player is an archer. The return inside this branch means an arrow kill is never also
        // scored as a knight kill.
        if (direct instanceof AbstractArrow arrow
            && arrow.m_19749_() instanceof ServerPlayer archer
            && ClassService.isClass(archer, "archer")) {
            int base = combatKillXp(target);

            if (base <= 0) {
                return;
            }

            int distanceBonus = 0;

            // The distance bonus applies only to player victims. A player killed from 45 blocks
            // gives 10 + 4 = 14 XP, from 25 blocks gives 10 + 2 = 12 XP, and a mob at any range
            // gives 1 XP.
            if (target instanceof ServerPlayer) {
                double distance = archer.m_20270_(target);

                if (distance >= 40.0D) {
                    distanceBonus = 4;
                } else if (distance >= 20.0D) {
                    distanceBonus = 2;
                }
            }

            ClassService.addClassXpNatural(archer, base + distanceBonus);
            return;
        }

        // Knight XP requires the source's direct entity to be the knight itself, so projectile
        // kills do not count here.
        if (direct instanceof ServerPlayer knight && ClassService.isClass(knight, "knight")) {
            int xp = combatKillXp(target);

            if (xp > 0) {
                ClassService.addClassXpNatural(knight, xp);
            }
        }
    }

    /**
     * Players are worth 10 XP and every other living target 1.
     */
    private static int combatKillXp(LivingEntity target) {
        if (target instanceof ServerPlayer) {
            return 10;
        }

        return 1;
    }

    @SubscribeEvent
    public static void onVillagerTrade(TradeWithVillagerEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassService.isClass(player, "merchant")) {
            return;
        }

        // Merchants get 3 class XP per trade and the trade also counts toward influence. Other
        // classes get nothing from trades.
        ClassService.addClassXpNatural(player, 3);
        InfluenceService.recordMerchantTrade(player);
    }

    @SubscribeEvent
    public static void onSmithSmelt(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassService.isClass(player, "smith")) {
            return;
        }

        ItemStack result = event.getSmelting();
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(result.m_41720_());

        // Only items whose registry path ends in "_ingot" count, such as iron_ingot.
        if (itemId == null || !itemId.m_135815_().endsWith("_ingot")) {
            return;
        }

        // XP equals the result stack's count clamped to 1–8. Taking 3 ingots gives 3 XP, and a
        // stack of 64 gives 8.
        int xp = Math.min(8, Math.max(1, result.m_41613_()));

        ClassService.addClassXpNatural(player, xp);
    }

    @SubscribeEvent
    public static void onSmithCraft(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassService.isClass(player, "smith")) {
            return;
        }

        Item item = event.getCrafting().m_41720_();

        // Only armour, swords, axes, shields and tridents count, each craft earning a flat 3 XP.
        if (item instanceof ArmorItem
            || item instanceof SwordItem
            || item instanceof AxeItem
            || item instanceof ShieldItem
            || item instanceof TridentItem) {
            ClassService.addClassXpNatural(player, 3);
        }
    }

    @SubscribeEvent
    public static void onSmithRepair(AnvilRepairEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassService.isClass(player, "smith")) {
            return;
        }

        ItemStack left = event.getLeft();
        ItemStack output = event.getOutput();

        // Awards 4 XP only when both stacks pass the first check and the output's m_41773_ value
        // is lower than the left stack's. Otherwise the anvil use earns nothing.
        if (left.m_41763_() && output.m_41763_()) {
            if (output.m_41773_() < left.m_41773_()) {
                ClassService.addClassXpNatural(player, 4);
            }
        }
    }

    @SubscribeEvent
    public static void onFishing(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassService.isClass(player, "sailor")) {
            return;
        }

        // Catches with no drops award nothing. Any non-empty catch gives a flat 3 XP, however many
        // items it holds.
        if (event.getDrops().isEmpty()) {
            return;
        }

        ClassService.addClassXpNatural(player, 3);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase so each tick is counted once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.m_20148_();

        // Not being a sailor, or not riding a boat, resets the stored position so the next
        // boarding starts a fresh measurement. The accumulated distance in BOAT_DISTANCE is kept.
        if (!ClassService.isClass(player, "sailor") || !(player.m_20202_() instanceof Boat)) {
            LAST_BOAT_POSITION.remove(id);
            return;
        }

        Vec3 current = player.m_20182_();
        // put returns the prior position, so the first tick in a boat only records a starting
        // point.
        Vec3 previous = LAST_BOAT_POSITION.put(id, current);

        if (previous == null) {
            return;
        }

        double dx = current.f_82479_ - previous.f_82479_;
        double dz = current.f_82481_ - previous.f_82481_;
        double step = Math.sqrt(dx * dx + dz * dz);

        // Steps of 0.01 blocks or less, and jumps above 8 blocks, are dropped without changing the
        // stored total.
        if (step <= 0.01D || step > MAX_VALID_BOAT_STEP) {
            return;
        }

        double total = BOAT_DISTANCE.getOrDefault(id, 0.0D) + step;

        // Whole 64-block units are paid out and the remainder is carried over. A total of 150
        // gives 2 XP and leaves 22.
        int awards = (int) (total / SAILOR_XP_DISTANCE);

        if (awards > 0) {
            ClassService.addClassXpNatural(player, awards * SAILOR_XP_PER_DISTANCE);
            total -= awards * SAILOR_XP_DISTANCE;
        }

        BOAT_DISTANCE.put(id, total);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears both maps so boat-tracking state does not outlive the session.
        UUID id = event.getEntity().m_20148_();

        LAST_BOAT_POSITION.remove(id);
        BOAT_DISTANCE.remove(id);
    }
}
