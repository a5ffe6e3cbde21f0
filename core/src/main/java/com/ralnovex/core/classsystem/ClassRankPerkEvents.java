/*
 * Grants rank-gated class perks through Forge events where an attribute modifier cannot express
 * them. Each handler checks that the entity is a server player, then gates on class and rank
 * through ClassRankPerks.isAtLeast or rank. It then changes the event or the player's state:
 * shield wear, bow charge, arrow speed and refunds, trade and anvil refunds, smithing quality
 * marks, air use, drowning damage and boat speed. The handlers share no state, and their chances
 * come from random rolls compared against fixed thresholds.
 */
package com.ralnovex.core.classsystem;

import com.ralnovex.core.smithing.SmithQuality;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.living.LivingDrownEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class ClassRankPerkEvents {

    /**
     * This is the highest horizontal boat speed the sailor boost can produce. Boats already at or
     * above it are left alone.
     */
    private static final double BOAT_SPEED_CAP = 0.65D;

    private ClassRankPerkEvents() {
    }

    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // At knight rank 4 or higher, a boolean roll decides each block, so about half of them
        // leave the shield undamaged.
        if (!ClassRankPerks.isAtLeast(player, "knight", 4)) {
            return;
        }

        if (player.m_217043_().m_188499_()) {
            event.setShieldTakesDamage(false);
        }
    }

    @SubscribeEvent
    public static void onArrowLoose(ArrowLooseEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Only bows qualify; any other item that fires this event keeps its charge.
        if (!(event.getBow().m_41720_() instanceof BowItem)) {
            return;
        }

        if (ClassRankPerks.isAtLeast(player, "archer", 4)) {
            // The charge is scaled by 1.18, rounded up and capped at 20. A charge of 10 becomes
            // 12, and a charge of 18 becomes 22, then 20.
            int faster = Math.min(20, (int) Math.ceil(event.getCharge() * 1.18D));
            event.setCharge(faster);
        }
    }

    @SubscribeEvent
    public static void onArrowSpawn(EntityJoinLevelEvent event) {
        // Arrows reloaded from disk are skipped, so each arrow gets the speed boost only once,
        // when it is newly spawned.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) {
            return;
        }

        if (!(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }

        if (!(arrow.m_19749_() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassRankPerks.isAtLeast(player, "archer", 2)) {
            return;
        }

        Vec3 velocity = arrow.m_20184_();
        // All three velocity components grow by 5%, so (1.0, 0.2, 2.0) becomes (1.05, 0.21, 2.1).
        arrow.m_20334_(velocity.f_82479_ * 1.05D, velocity.f_82480_ * 1.05D, velocity.f_82481_ * 1.05D);

        // From archer rank 3, a 25% roll refunds one item. If the inventory cannot take it, the
        // item is dropped at the player.
        if (ClassRankPerks.isAtLeast(player, "archer", 3) && player.m_217043_().m_188500_() < 0.25D) {
            ItemStack refund = new ItemStack(Items.f_42412_);
            if (!player.m_150109_().m_36054_(refund)) {
                player.m_36176_(refund, false);
            }
        }
    }

    @SubscribeEvent
    public static void onMerchantTrade(TradeWithVillagerEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassRankPerks.isAtLeast(player, "merchant", 2)) {
            return;
        }

        int rank = ClassRankPerks.rank(player);
        // The refund chance is 10% at ranks 2 and 3, 20% at rank 4 and 30% at rank 5 and above. A
        // roll at or above the chance ends the handler.
        double chance = rank >= 5 ? 0.30D : rank >= 4 ? 0.20D : 0.10D;
        if (player.m_217043_().m_188500_() >= chance) {
            return;
        }

        MerchantOffer offer = event.getMerchantOffer();
        // The refund applies only if either cost slot holds that item. The second slot is checked
        // for emptiness before its item is compared.
        boolean paidEmeraldByA = offer.m_45358_().m_150930_(Items.f_42616_);
        boolean paidEmeraldByB = !offer.m_45364_().m_41619_() && offer.m_45364_().m_150930_(Items.f_42616_);
        if (!paidEmeraldByA && !paidEmeraldByB) {
            return;
        }

        ItemStack emerald = new ItemStack(Items.f_42616_);
        // When the inventory rejects the item, it is dropped at the player instead of being lost.
        if (!player.m_150109_().m_36054_(emerald)) {
            player.m_36176_(emerald, false);
        }
    }

    @SubscribeEvent
    public static void onSmithRepair(AnvilRepairEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassRankPerks.isAtLeast(player, "smith", 2)) {
            return;
        }

        ItemStack left = event.getLeft();
        ItemStack output = event.getOutput();
        ItemStack right = event.getRight();
        // Both the input and the result must be damageable.
        if (!left.m_41763_() || !output.m_41763_()) {
            return;
        }

        // Only actual repairs (less damage than before) that consumed a material qualify.
        if (output.m_41773_() >= left.m_41773_() || right.m_41619_()) {
            return;
        }

        if (player.m_217043_().m_188500_() < 0.25D) {
            // A single copy of the consumed material comes back, however many the repair used.
            ItemStack refund = right.m_41777_();
            refund.m_41764_(1);
            if (!player.m_150109_().m_36054_(refund)) {
                player.m_36176_(refund, false);
            }
        }
    }

    @SubscribeEvent
    public static void onSmithCraft(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Any smith passes this check, but ranks below 3 mark nothing, because every mark below
        // requires rank 3 or higher.
        if (!ClassService.isClass(player, "smith")) {
            return;
        }

        int rank = ClassRankPerks.rank(player);
        ItemStack crafted = event.getCrafting();
        boolean armor = crafted.m_41720_() instanceof ArmorItem;
        boolean weapon = crafted.m_41720_() instanceof SwordItem
                || crafted.m_41720_() instanceof AxeItem
                || crafted.m_41720_() instanceof TridentItem
                || crafted.m_41720_() instanceof ShieldItem;
        String smithName = player.m_36316_().getName();

        // Armor is marked fine from rank 3 and weapons, including shields, from rank 4. At rank 5,
        // a 15% roll adds a masterwork mark on top of the fine mark.
        if (rank >= 3 && armor) {
            SmithQuality.markFine(crafted, smithName);
        }

        if (rank >= 4 && weapon) {
            SmithQuality.markFine(crafted, smithName);
        }

        if (rank >= 5 && (armor || weapon) && player.m_217043_().m_188500_() < 0.15D) {
            SmithQuality.markMasterwork(crafted, smithName);
        }
    }

    @SubscribeEvent
    public static void onBreathe(LivingBreatheEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassRankPerks.isAtLeast(player, "sailor", 2)) {
            return;
        }

        // The handler acts only while the player cannot breathe.
        if (event.canBreathe()) {
            return;
        }

        // Air is only consumed on every interval-th tick underwater.
        int rank = ClassRankPerks.rank(player);
        int interval = rank >= 5 ? 4 : 2;
        // With interval 2, air is consumed on ticks 0, 2, 4 and so on, which halves air loss. At
        // rank 5, interval 4 keeps only one tick in four.
        if ((player.f_19797_ % interval) != 0) {
            event.setConsumeAirAmount(0);
        }
    }

    @SubscribeEvent
    public static void onDrown(LivingDrownEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassRankPerks.isAtLeast(player, "sailor", 4)) {
            return;
        }

        if (event.isDrowning()) {
            // From sailor rank 4, drowning damage is halved, so 2.0 becomes 1.0.
            event.setDamageAmount(event.getDamageAmount() * 0.5F);
        }
    }

    @SubscribeEvent
    public static void onSailorTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in two phases, so this check limits the boost to once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        if (!ClassRankPerks.isAtLeast(player, "sailor", 3)) {
            return;
        }

        // Only the boat the player is riding is sped up.
        if (!(player.m_20202_() instanceof Boat boat)) {
            return;
        }

        int rank = ClassRankPerks.rank(player);
        double multiplier = rank >= 5 ? 1.08D : 1.04D;
        Vec3 motion = boat.m_20184_();
        double horizontalSpeed = Math.sqrt((motion.f_82479_ * motion.f_82479_) + (motion.f_82481_ * motion.f_82481_));
        // Speeds at or below 0.01 are skipped, which keeps the ratio below from dividing by a
        // near-zero speed.
        if (horizontalSpeed <= 0.01D || horizontalSpeed >= BOAT_SPEED_CAP) {
            return;
        }

        // Only horizontal motion is scaled, capped at the speed cap. At rank 5, a speed of 0.50
        // becomes 0.54, while 0.62 would reach 0.6696 and is held at 0.65, a ratio of about 1.048.
        double scaledSpeed = Math.min(BOAT_SPEED_CAP, horizontalSpeed * multiplier);
        double ratio = scaledSpeed / horizontalSpeed;
        boat.m_20334_(motion.f_82479_ * ratio, motion.f_82480_, motion.f_82481_ * ratio);
    }
}
