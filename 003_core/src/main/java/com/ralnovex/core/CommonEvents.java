package com.ralnovex.core;

import com.ralnovex.core.classsystem.ClassEffects;
import com.ralnovex.core.classsystem.ClassService;
import com.ralnovex.core.command.WesterosCommands;
import com.ralnovex.core.config.ClassManager;
import com.ralnovex.core.config.EquipmentRestrictionManager;
import com.ralnovex.core.config.RegionManager;
import com.ralnovex.core.map.DynmapHouseMap;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.player.ClassCapability;
import com.ralnovex.core.player.ClassProvider;
import com.ralnovex.core.player.RegionCapability;
import com.ralnovex.core.player.RegionProvider;
import com.ralnovex.core.region.RegionEffects;
import com.ralnovex.core.region.RegionService;
import com.ralnovex.core.territory.TerritoryService;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class CommonEvents {

    /**
     * Crop growth is adjusted by the region of the nearest player within this many blocks of the
     * crop's centre. Crops with no player in range grow normally.
     */
    private static final double FARMING_RADIUS = 24.0;

    private CommonEvents() {
    }

    @SubscribeEvent
    public static void onServerAboutToStart(final ServerAboutToStartEvent event) {
        RegionManager.load();
        ClassManager.load();
        EquipmentRestrictionManager.load();
    }

    @SubscribeEvent
    public static void onAttachCapabilities(final AttachCapabilitiesEvent<Entity> event) {
        // Only players get the region and class capabilities, so looking them up on any other
        // entity finds nothing.
        if (!(event.getObject() instanceof Player)) {
            return;
        }
        RegionProvider provider = new RegionProvider();
        event.addCapability(new ResourceLocation("westeros_core", "region"), provider);
        // Invalidation listeners release each provider when the entity drops its capabilities.
        event.addListener(provider::invalidate);

        ClassProvider classProvider = new ClassProvider();
        event.addCapability(new ResourceLocation("westeros_core", "class"), classProvider);
        event.addListener(classProvider::invalidate);
    }

    @SubscribeEvent
    public static void onClone(final PlayerEvent.Clone event) {
        // Only deaths are handled here; other clones are left as they are.
        if (!event.isWasDeath()) {
            return;
        }
        // The dead player's capabilities are invalidated by this point. Without reviving them,
        // both lookups below find nothing and all stored data resets.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(RegionCapability.INSTANCE).ifPresent(old ->
            event.getEntity().getCapability(RegionCapability.INSTANCE).ifPresent(cap ->
                cap.setRegion(old.getRegion()))
        );
        // Every field of the class capability has to be copied here. A field left out resets to
        // its default whenever the player dies.
        event.getOriginal().getCapability(ClassCapability.INSTANCE).ifPresent(old ->
            event.getEntity().getCapability(ClassCapability.INSTANCE).ifPresent(cap -> {
                cap.setPlayerClass(old.getPlayerClass());
                cap.setClassXp(old.getClassXp());
                cap.setInfluence(old.getInfluence());
                cap.setCoinPurse(old.getCoinPurse());
                // Carry the fractional remainders and daily counters
                // across death as well.
                cap.setInfluenceFraction(old.getInfluenceFraction());
                cap.setNaturalXpTowardInfluence(old.getNaturalXpTowardInfluence());
                cap.setMerchantTradesTowardInfluence(old.getMerchantTradesTowardInfluence());
                cap.setInfluenceDayKey(old.getInfluenceDayKey());
                cap.setClassInfluenceToday(old.getClassInfluenceToday());
                cap.setMerchantInfluenceToday(old.getMerchantInfluenceToday());
                cap.setWarInfluenceToday(old.getWarInfluenceToday());
            })
        );
        // Put the original back into its invalidated state once copying is done.
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void onServerChat(final ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Collect the player's region name (shown in its region colour) and
        // class name, and send one message with the bracketed tags in front
        // of the username: "[Westeros][Soldier] Steve: hello"
        final String[] regionName = {""};
        final String[] className = {""};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(cap -> {
            if (!cap.hasRegion()) return;
            // If the region id has no configured entry, the raw id is shown as the tag.
            regionName[0] = RegionManager.find(cap.getRegion())
                .map(r -> r.name).orElse(cap.getRegion());
        });
        player.getCapability(ClassCapability.INSTANCE).ifPresent(cap -> {
            if (!cap.hasClass()) return;
            className[0] = ClassManager.find(cap.getPlayerClass())
                .map(c -> c.name).orElse(cap.getPlayerClass());
        });
        // A player with neither tag keeps the normal chat message, because the event is not
        // cancelled.
        if (regionName[0].isBlank() && className[0].isBlank()) return;

        net.minecraft.network.chat.MutableComponent msg =
            net.minecraft.network.chat.Component.m_237119_();
        if (!regionName[0].isBlank()) {
            int color = regionChatColor(player);
            msg.m_7220_(net.minecraft.network.chat.Component.m_237113_("[" + regionName[0] + "]")
                .m_130938_(s -> s.m_178520_(color)));
        }
        if (!className[0].isBlank()) {
            // Class tag stays uncoloured.
            msg.m_7220_(net.minecraft.network.chat.Component.m_237113_("[" + className[0] + "]"));
        }
        msg.m_7220_(net.minecraft.network.chat.Component.m_237113_(" " + event.getUsername() + ": "));
        msg.m_7220_(event.getMessage().m_6881_());

        // Cancelling stops the normal broadcast, so only the tagged message goes out and nothing
        // is sent twice.
        event.setCanceled(true);
        // The server may be null, so guard.
        if (player.m_20194_() != null) {
            player.m_20194_().m_6846_().m_240416_(msg, false);
        }
    }
    /** Per-region chat colour. */
    private static int regionChatColor(Player player) {
        final String[] region = {""};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(cap -> {
            if (cap.hasRegion()) region[0] = cap.getRegion();
        });
        // Ids are lowercased before matching, so "North" also gets 0xAFC7D6. A player with no
        // region falls through to the default colour.
        return switch (region[0].toLowerCase()) {
            case "north"        -> 0xAFC7D6; // pale blue-grey
            case "westerlands"  -> 0xD7A928; // gold
            case "riverlands"   -> 0x5E9BD3; // blue
            case "vale"         -> 0x8FC7E8; // lighter blue
            case "iron_islands" -> 0x7F8C8D; // grey
            case "crownlands"   -> 0xC45A5A; // red
            case "stormlands"   -> 0xD8B93E; // yellow
            case "reach"        -> 0x67B35A; // green
            case "dorne"        -> 0xE58A32; // orange
            default             -> 0xD4AF37; // fallback for any other region id
        };
    }

    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ClassService.syncProgress(player);
        // Make sure every settlement has its territory claim.
        TerritoryService.ensureAllSettlementClaims(player.m_20194_());
        // Push house territories to the Dynmap overlay.
        DynmapHouseMap.syncAll(player.m_20194_());
        // Region comes first. A player without a region only sees region selection this login;
        // class selection waits until a region is set.
        player.getCapability(RegionCapability.INSTANCE).ifPresent(cap -> {
            if (!cap.hasRegion()) {
                NetworkHandler.openRegionSelection(player);
                return;
            }
            RegionService.applyStoredRegion(player);
            // With a region set, apply the stored class or open class selection.
            player.getCapability(ClassCapability.INSTANCE).ifPresent(classCap -> {
                if (classCap.hasClass()) {
                    ClassService.applyStoredClass(player);
                } else {
                    NetworkHandler.openClassSelection(player);
                }
            });
        });
    }

    @SubscribeEvent
    public static void onRespawn(final PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        RegionService.applyStoredRegion(player);
        ClassService.applyStoredClass(player);
        // The regional fallback is not restored on a respawn after leaving the End.
        if (!event.isEndConquered()) {
            RegionService.restoreRegionalFallbackAfterRespawn(player);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(final PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        double amount = RegionEffects.customAmount(player, "mining_speed");
        // The amount is a fractional change: 0.25 gives 1.25× speed. Any amount of -1 or lower
        // clamps the speed to 0.
        if (amount != 0.0D) {
            event.setNewSpeed((float) Math.max(0.0D, event.getNewSpeed() * (1.0D + amount)));
        }
    }

    @SubscribeEvent
    public static void onArrowSpawn(final EntityJoinLevelEvent event) {
        // Client-side spawns and arrows reloaded from disk are skipped, so the bonus is applied
        // once, when the arrow first spawns.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) {
            return;
        }
        if (!(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }
        if (!(arrow.m_19749_() instanceof ServerPlayer player)) {
            return;
        }
        // A bow in either hand counts. Launchers that are not BowItem, such as crossbows, get no
        // bonus.
        boolean holdingBow = player.m_21205_().m_41720_() instanceof BowItem
            || player.m_21206_().m_41720_() instanceof BowItem;
        if (!holdingBow) {
            return;
        }
        // Region and class bonuses are added before scaling: 0.2 + 0.1 gives 1.3×.
        double amount = RegionEffects.customAmount(player, "bow_damage") + ClassEffects.customAmount(player, "bow_damage");
        if (amount != 0.0D) {
            arrow.m_36781_(Math.max(0.0D, arrow.m_36789_() * (1.0D + amount)));
        }
    }

    /**
     * Scales damage dealt by a player: the region's {@code axe_damage} bonus
     * when wielding an axe, and the class's {@code melee_damage} bonus when
     * the player hit directly.
     */
    @SubscribeEvent
    public static void onLivingHurt(final LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        float amount = event.getAmount();
        // The axe and melee multipliers stack by multiplying: 0.2 and 0.1 give 1.2 × 1.1 = 1.32×.
        // The result never drops below 0.
        if (player.m_21205_().m_41720_() instanceof AxeItem) {
            double axeMult = RegionEffects.customAmount(player, "axe_damage");
            if (axeMult != 0.0D) {
                amount = (float) Math.max(0.0D, amount * (1.0D + axeMult));
            }
        }
        // This is an identity check against the player, so the melee bonus only applies when the
        // player is the direct source, not something it launched.
        if (event.getSource().m_7640_() == player) {
            double meleeMult = ClassEffects.customAmount(player, "melee_damage");
            if (meleeMult != 0.0D) {
                amount = (float) Math.max(0.0D, amount * (1.0D + meleeMult));
            }
        }
        // The amount is only written back when a multiplier changed it.
        if (amount != event.getAmount()) event.setAmount(amount);
    }

    /**
     * Applies the {@code healing_received} class effect.
     */
    @SubscribeEvent
    public static void onLivingHeal(final LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        double mult = ClassEffects.customAmount(player, "healing_received");
        if (mult != 0.0D) {
            event.setAmount((float) Math.max(0.0D, event.getAmount() * (1.0D + mult)));
        }
    }


    // ── smelting_yield effect ────────────────────────────────────────────
    //
    // Rolls a chance per smelted ingot to give the player a bonus copy.
    // The bonus goes straight into the inventory and is dropped only if
    // the inventory is full.

    @SubscribeEvent
    public static void onItemSmelted(final PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        double chance = ClassEffects.customAmount(player, "smelting_yield");
        // Zero or negative values turn the effect off.
        if (chance <= 0.0D) return;

        net.minecraft.world.item.ItemStack result = event.getSmelting();
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS
            .getKey(result.m_41720_());
        // Only items whose registry path ends in "_ingot" qualify. An item with no registry key is
        // skipped.
        if (id == null || !id.m_135815_().endsWith("_ingot")) return;

        int bonus = 0;
        // Each item in the result stack gets one roll, with at least one roll. Chances above 1 are
        // capped, so every roll succeeds. For example, 8 ingots at 0.25 average 2 bonus ingots.
        int rolls = Math.max(1, result.m_41613_());
        for (int i = 0; i < rolls; i++) {
            if (player.m_217043_().m_188500_() < Math.min(1.0D, chance)) bonus++;
        }
        if (bonus <= 0) return;

        // The bonus is a copy, so the smelted stack itself is not changed.
        net.minecraft.world.item.ItemStack bonusStack = result.m_41777_();
        bonusStack.m_41764_(bonus);
        if (!player.m_150109_().m_36054_(bonusStack)) {
            player.m_36176_(bonusStack, false);
        }
    }

    // ── farming effect ───────────────────────────────────────────────────

    @SubscribeEvent
    public static void onCropGrowPre(final BlockEvent.CropGrowEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Distance is measured from the centre of the crop's block.
        ServerPlayer player = nearestPlayer(level, event.getPos().m_123341_() + 0.5,
            event.getPos().m_123342_() + 0.5, event.getPos().m_123343_() + 0.5);
        if (player == null) return;
        double mod = RegionEffects.customAmount(player, "farming");
        // Only negative values act here: -0.3 blocks 30% of growth attempts. Any value of -1 or
        // lower blocks every attempt.
        if (mod < 0.0D && level.f_46441_.m_188500_() < Math.min(1.0D, -mod)) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onCropGrowPost(final BlockEvent.CropGrowEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ServerPlayer player = nearestPlayer(level, event.getPos().m_123341_() + 0.5,
            event.getPos().m_123342_() + 0.5, event.getPos().m_123343_() + 0.5);
        if (player == null) return;
        double mod = RegionEffects.customAmount(player, "farming");
        // Only positive values act here, giving that chance of one extra growth step after normal
        // growth, capped at 1.
        if (mod <= 0.0D) return;
        if (level.f_46441_.m_188500_() >= Math.min(1.0D, mod)) return;

        net.minecraft.world.level.block.state.BlockState current = level.m_8055_(event.getPos());
        // Only CropBlock instances get the extra step. Other growing blocks are unaffected.
        if (current.m_60734_() instanceof net.minecraft.world.level.block.CropBlock crop
            && !crop.m_52307_(current)) {
            // Force an extra growth step.
            crop.m_52263_(level, event.getPos(), current);
        }
    }

    private static ServerPlayer nearestPlayer(ServerLevel level, double x, double y, double z) {
        Player nearest = level.m_45924_(x, y, z, FARMING_RADIUS, false);
        // Returns null when no player is in range or the nearest player is not a ServerPlayer.
        // Callers then leave growth unchanged.
        return nearest instanceof ServerPlayer sp ? sp : null;
    }

    @SubscribeEvent
    public static void onCommands(final RegisterCommandsEvent event) {
        WesterosCommands.register(event.getDispatcher());
    }

}
