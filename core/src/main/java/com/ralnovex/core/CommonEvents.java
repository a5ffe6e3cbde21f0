/*
 * Forge event handlers that bind player region and class data to gameplay. On server start they
 * load the configs, and every player entity gets the two capabilities attached. Region and class
 * data survive death in two ways: onClone copies it from the old entity, and a per-UUID snapshot
 * taken at death is applied at clone and again at respawn. The snapshot is dropped only after a
 * respawn applies it fully. Other handlers prefix chat, open selection screens on login, cancel
 * vanilla hostile spawns, and scale mining, arrow, melee, healing, smelting and crop values by (1
 * + modifier), clamped at zero.
 */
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
import com.ralnovex.core.player.IClassData;
import com.ralnovex.core.player.RegionCapability;
import com.ralnovex.core.player.RegionProvider;
import com.ralnovex.core.region.RegionEffects;
import com.ralnovex.core.region.RegionService;
import com.ralnovex.core.territory.TerritoryService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Common event wiring. Gameplay logic lives in services; these handlers
 * forward events to them and apply region and class modifiers.
 */
@Mod.EventBusSubscriber(modid = "westeros_core")
public final class CommonEvents {
    /**
     * Radius in blocks that nearestPlayer searches around a crop; the player found there decides
     * whose region farming modifier applies.
     */
    private static final double FARMING_RADIUS = 24.0D;
    /**
     * Keyed by player UUID and written at death. onClone and onRespawn both read it, but only
     * onRespawn removes an entry, and only once the snapshot has been fully applied. A later death
     * by the same player overwrites the entry.
     */
    private static final Map<UUID, DeathSnapshot> DEATH_SNAPSHOTS = new ConcurrentHashMap<>();

    /**
     * Only static handlers exist, so the class is never instantiated.
     */
    private CommonEvents() {
    }

    /**
     * Loads region, class and equipment restriction configs before the server starts.
     */
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // These run before any player can join, so the RegionManager.find and ClassManager.find
        // lookups in chat and login see loaded data.
        RegionManager.load();
        ClassManager.load();
        EquipmentRestrictionManager.load();
    }

    /**
     * Attaches the region and class capabilities to players.
     */
    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the capabilities, so every getCapability call on a non-player entity
        // here yields an empty result.
        if (event.getObject() instanceof Player) {
            RegionProvider provider = new RegionProvider();
            event.addCapability(new ResourceLocation("westeros_core", "region"), provider);
            // The invalidate listener fires when the entity's capabilities are invalidated, such
            // as the invalidateCaps call at the end of onClone.
            event.addListener(provider::invalidate);
            ClassProvider classProvider = new ClassProvider();
            event.addCapability(new ResourceLocation("westeros_core", "class"), classProvider);
            event.addListener(classProvider::invalidate);
        }
    }

    /**
     * Snapshots region and class data on death so it can be restored after respawn.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Running at LOWEST priority and skipping canceled events means a snapshot is taken only
        // for deaths that no other handler prevented.
        if (event.isCanceled()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            DeathSnapshot snapshot = DeathSnapshot.capture(player);
            // A player with neither capability stores nothing, so later lookups find null and skip
            // the restore.
            if (snapshot.hasAnyData()) {
                DEATH_SNAPSHOTS.put(player.m_20148_(), snapshot);
            }
        }
    }

    /**
     * Copies region and class data to the new player entity after death.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Clones that are not caused by death return here, so neither the copy nor the snapshot is
        // used for them.
        if (!event.isWasDeath()) {
            return;
        }

        // The dead entity's capabilities are invalid by this point, so getCapability on it would
        // be empty without reviving them first. The call at the end invalidates them again.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(RegionCapability.INSTANCE)
            .ifPresent(oldData -> event.getEntity().getCapability(RegionCapability.INSTANCE)
                .ifPresent(newData -> newData.setRegion(oldData.getRegion())));
        event.getOriginal().getCapability(ClassCapability.INSTANCE)
            .ifPresent(oldData -> event.getEntity().getCapability(ClassCapability.INSTANCE)
                .ifPresent(newData -> copyClassData(oldData, newData)));

        // The snapshot is applied on top of the direct copy, so data still arrives when the old
        // entity's capability was absent. The entry is not removed here, so onRespawn can apply it
        // again and then clear it.
        if (event.getEntity() instanceof ServerPlayer newPlayer) {
            DeathSnapshot snapshot = DEATH_SNAPSHOTS.get(newPlayer.m_20148_());
            if (snapshot != null) {
                snapshot.apply(newPlayer);
            }
        }

        event.getOriginal().invalidateCaps();
    }

    /**
     * Copies every IClassData value field by field. A new field in IClassData must also be added
     * here and in DeathSnapshot.capture and apply, or it resets on death.
     */
    private static void copyClassData(IClassData oldData, IClassData newData) {
        newData.setPlayerClass(oldData.getPlayerClass());
        newData.setClassXp(oldData.getClassXp());
        newData.setInfluence(oldData.getInfluence());
        newData.setCoinPurse(oldData.getCoinPurse());
        newData.setInfluenceFraction(oldData.getInfluenceFraction());
        newData.setNaturalXpTowardInfluence(oldData.getNaturalXpTowardInfluence());
        newData.setMerchantTradesTowardInfluence(oldData.getMerchantTradesTowardInfluence());
        newData.setInfluenceDayKey(oldData.getInfluenceDayKey());
        newData.setClassInfluenceToday(oldData.getClassInfluenceToday());
        newData.setMerchantInfluenceToday(oldData.getMerchantInfluenceToday());
        newData.setWarInfluenceToday(oldData.getWarInfluenceToday());
    }

    /**
     * Adds lightweight region/class identity prefixes to normal global chat.
     */
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // The names are held in one-element arrays because the capability lambdas can only capture
        // effectively final locals.
        final String[] regionName = {""};
        final String[] className = {""};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasRegion()) {
                return;
            }
            // When RegionManager has no entry for the stored id, the raw id is shown instead of a
            // display name.
            regionName[0] = RegionManager.find(data.getRegion())
                    .map(region -> region.name)
                    .orElse(data.getRegion());
        });
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasClass()) {
                return;
            }
            className[0] = ClassManager.find(data.getPlayerClass())
                    .map(playerClass -> playerClass.name)
                    .orElse(data.getPlayerClass());
        });
        // Players with neither a region nor a class fall through to normal chat untouched.
        if (regionName[0].isBlank() && className[0].isBlank()) {
            return;
        }
        // Builds "[Region][Class] name: message". For example, a player in region "north" with no
        // class gets "[Region] Alex: hi", where the bracketed region name is tinted 0xAFC7D6.
        MutableComponent formatted = Component.m_237119_();
        if (!regionName[0].isBlank()) {
            int regionColor = regionChatColor(player);
            formatted.m_7220_(Component.m_237113_("[" + regionName[0] + "]")
                    .m_130938_(style -> style.m_178520_(regionColor)));
        }
        if (!className[0].isBlank()) {
            formatted.m_7220_(Component.m_237113_("[" + className[0] + "]"));
        }
        formatted.m_7220_(Component.m_237113_(" " + event.getUsername() + ": "));
        formatted.m_7220_(event.getMessage().m_6881_());
        // The original event is canceled so the message is not sent twice, and the formatted line
        // goes out in its place. If the server lookup returns null, the canceled message is not
        // sent at all.
        event.setCanceled(true);
        if (player.m_20194_() != null) {
            player.m_20194_().m_6846_().m_240416_(formatted, false);
        }
    }

    /**
     * Reads the stored region id, lowercases it, and maps it to an RGB value. For example, "North"
     * matches "north" and gives 0xAFC7D6. A missing region leaves the id empty, so it falls to the
     * default gold, as does any unknown id.
     */
    private static int regionChatColor(Player player) {
        final String[] regionId = {""};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            if (data.hasRegion()) {
                regionId[0] = data.getRegion();
            }
        });
        return switch (regionId[0].toLowerCase()) {
            case "north" -> 0xAFC7D6; // pale blue
            case "stormlands" -> 0xD8B93E; // yellow
            case "vale" -> 0x8FC7E8; // sky blue
            case "iron_islands" -> 0x7F8C8D; // slate gray
            case "westerlands" -> 0xD7A928; // gold
            case "riverlands" -> 0x5E9BD3; // river blue
            case "crownlands" -> 0xC45A5A; // brick red
            case "reach" -> 0x67B35A; // green
            case "dorne" -> 0xE58A32; // sand orange
            default -> 0xD4AF37; // gold
        };
    }

    /**
     * Syncs state on login and opens region or class selection for players who have none.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Class progress is synced first, then territory claims and the map are refreshed for the
        // whole server. On this login, the class step is reached only when a region is already
        // stored, so a new player is offered region selection before any class screen.
        if (event.getEntity() instanceof ServerPlayer player) {
            ClassService.syncProgress(player);
            TerritoryService.ensureAllSettlementClaims(player.m_20194_());
            DynmapHouseMap.syncAll(player.m_20194_());
            player.getCapability(RegionCapability.INSTANCE).ifPresent(regionData -> {
                if (!regionData.hasRegion()) {
                    NetworkHandler.openRegionSelection(player);
                } else {
                    RegionService.applyStoredRegion(player);
                    player.getCapability(ClassCapability.INSTANCE).ifPresent(classData -> {
                        if (!classData.hasClass()) {
                            NetworkHandler.openClassSelection(player);
                        } else {
                            ClassService.applyStoredClass(player);
                        }
                    });
                }
            });
        }
    }

    /**
     * Restores the death snapshot and reapplies the stored region and class after respawn.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!event.isEndConquered()) {
                // Returning from the End is not a death, so the snapshot is used only for ordinary
                // respawns.
                DeathSnapshot snapshot = DEATH_SNAPSHOTS.get(player.m_20148_());
                if (snapshot != null && snapshot.apply(player)) {
                    // The two-argument remove deletes the entry only while it still maps to this
                    // same snapshot, so a newer death snapshot is kept. When apply returns false,
                    // the entry stays for a later attempt.
                    DEATH_SNAPSHOTS.remove(player.m_20148_(), snapshot);
                }
            }
            // Stored region and class effects are reapplied on every respawn, including after
            // leaving the End.
            RegionService.applyStoredRegion(player);
            ClassService.applyStoredClass(player);
            if (!event.isEndConquered()) {
                RegionService.restoreRegionalFallbackAfterRespawn(player);
            }
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The modifier scales the break speed. For example, 0.25 turns speed 4.0 into 5.0, and
            // -1.5 gives a negative product that is clamped to 0.
            double amount = RegionEffects.customAmount(player, "mining_speed");
            if (amount != 0.0D) {
                event.setNewSpeed((float) Math.max(0.0D, event.getNewSpeed() * (1.0D + amount)));
            }
        }
    }

    /**
     * Prevents vanilla minecraft:* hostiles from joining the world.
     */
    @SubscribeEvent
    public static void onVanillaHostileJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        // Only entities implementing Enemy are considered, so passive vanilla mobs and all
        // non-minecraft hostiles still join.
        if (!(event.getEntity() instanceof Enemy)) {
            return;
        }
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        // A null registry key also lets the entity through, so only registered "minecraft" enemies
        // are canceled.
        if (entityId == null || !"minecraft".equals(entityId.m_135827_())) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Applies region and class bow damage bonuses to arrows shot by players holding a bow.
     */
    @SubscribeEvent
    public static void onArrowSpawn(EntityJoinLevelEvent event) {
        // Arrows restored with a loaded chunk are skipped, so the multiplier is applied only once,
        // when the arrow first appears.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) {
            return;
        }
        if (!(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }
        if (!(arrow.m_19749_() instanceof ServerPlayer player)) {
            return;
        }

        // Both held items are checked, but only BowItem counts, so other launchers get no bonus.
        boolean holdingBow = player.m_21205_().m_41720_() instanceof BowItem
                || player.m_21206_().m_41720_() instanceof BowItem;
        if (!holdingBow) {
            return;
        }

        // Region and class modifiers are added before multiplying. For example, 0.1 + 0.2 turns
        // base damage 2.0 into 2.6.
        double amount = RegionEffects.customAmount(player, "bow_damage")
                + ClassEffects.customAmount(player, "bow_damage");
        if (amount != 0.0D) {
            arrow.m_36781_(Math.max(0.0D, arrow.m_36789_() * (1.0D + amount)));
        }
    }

    /**
     * Applies the region axe damage and class melee damage modifiers to player-caused damage.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only damage attributed to a ServerPlayer is adjusted; mob and environmental damage pass
        // through unchanged.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        float adjustedDamage = event.getAmount();

        // The axe test uses the item held when the hurt event fires, not the item that caused the
        // damage.
        boolean axeAttack = player.m_21205_().m_41720_() instanceof AxeItem;
        if (axeAttack) {
            double axeAmount = RegionEffects.customAmount(player, "axe_damage");
            if (axeAmount != 0.0D) {
                adjustedDamage = (float) Math.max(0.0D, adjustedDamage * (1.0D + axeAmount));
            }
        }
        // The class modifier needs this second source accessor to also return the player, so not
        // every player-attributed hit qualifies. Axe and melee multipliers compound: on 10 damage,
        // axe 0.2 then melee 0.5 gives 12 and then 18.
        if (event.getSource().m_7640_() == player) {
            double meleeAmount = ClassEffects.customAmount(player, "melee_damage");
            if (meleeAmount != 0.0D) {
                adjustedDamage = (float) Math.max(0.0D, adjustedDamage * (1.0D + meleeAmount));
            }
        }
        // The amount is written back only when a modifier actually changed it.
        if (adjustedDamage != event.getAmount()) {
            event.setAmount(adjustedDamage);
        }
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // For example, a modifier of -0.5 halves a heal of 4.0 to 2.0, and anything at or below -1
        // becomes 0.
        double amount = ClassEffects.customAmount(player, "healing_received");
        if (amount != 0.0D) {
            event.setAmount((float) Math.max(0.0D, event.getAmount() * (1.0D + amount)));
        }
    }

    @SubscribeEvent
    public static void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The modifier acts as a per-item chance of one extra copy, capped at 1 below. Zero or
        // negative values turn the bonus off.
        double chance = ClassEffects.customAmount(player, "smelting_yield");
        if (chance <= 0.0D) {
            return;
        }
        ItemStack result = event.getSmelting();
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(result.m_41720_());
        // Only results whose registry path ends in "_ingot" qualify.
        if (key == null || !key.m_135815_().endsWith("_ingot")) {
            return;
        }
        int bonusCount = 0;
        // One roll per item in the result stack, with at least one roll even when the count reads
        // 0. For example, 3 ingots at chance 0.4 give between 0 and 3 extra, 1.2 on average.
        int rolls = Math.max(1, result.m_41613_());
        for (int i = 0; i < rolls; i++) {
            if (player.m_217043_().m_188500_() < Math.min(1.0D, chance)) {
                bonusCount++;
            }
        }
        if (bonusCount <= 0) {
            return;
        }
        // The bonus is a copy of the result, so the smelted stack itself stays unchanged. When the
        // inventory call returns false, the copy goes to the player's drop call.
        ItemStack bonus = result.m_41777_();
        bonus.m_41764_(bonusCount);
        if (!player.m_150109_().m_36054_(bonus)) {
            player.m_36176_(bonus, false);
        }
    }

    /**
     * Applies negative farming modifiers by occasionally canceling growth.
     */
    @SubscribeEvent
    public static void onCropGrowPre(BlockEvent.CropGrowEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The crop block's centre is used, so the nearest server player within 24 blocks decides
        // the modifier.
        ServerPlayer player = nearestPlayer(level,
                event.getPos().m_123341_() + 0.5D,
                event.getPos().m_123342_() + 0.5D,
                event.getPos().m_123343_() + 0.5D);
        if (player == null) {
            return;
        }
        double amount = RegionEffects.customAmount(player, "farming");
        // Only negative farming values act here, denying growth with probability min(1, -amount).
        // For example, -0.3 blocks about 30% of growth attempts.
        if (amount < 0.0D && level.f_46441_.m_188500_() < Math.min(1.0D, -amount)) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onCropGrowPost(BlockEvent.CropGrowEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer player = nearestPlayer(level,
                event.getPos().m_123341_() + 0.5D,
                event.getPos().m_123342_() + 0.5D,
                event.getPos().m_123343_() + 0.5D);
        if (player == null) {
            return;
        }
        double amount = RegionEffects.customAmount(player, "farming");
        // Only positive farming values act here. Negative values are already handled in the Pre
        // event.
        if (amount <= 0.0D) {
            return;
        }
        // The handler continues with probability min(1, amount). For example, 0.25 lets about one
        // growth event in four through to the extra crop call.
        if (level.f_46441_.m_188500_() >= Math.min(1.0D, amount)) {
            return;
        }
        // The state is read again because the Post event fires after the growth step, and the crop
        // call is skipped when the crop's check on this state returns true.
        BlockState current = level.m_8055_(event.getPos());
        if (current.m_60734_() instanceof CropBlock crop && !crop.m_52307_(current)) {
            crop.m_52263_(level, event.getPos(), current);
        }
    }

    private static ServerPlayer nearestPlayer(ServerLevel level, double x, double y, double z) {
        // Returns null when no player is in range or the nearest one is not a ServerPlayer;
        // callers then skip the modifier.
        Player player = level.m_45924_(x, y, z, FARMING_RADIUS, false);
        if (player instanceof ServerPlayer serverPlayer) {
            return serverPlayer;
        }
        return null;
    }

    /**
     * Registers the mod's commands.
     */
    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        WesterosCommands.register(event.getDispatcher());
    }

    /**
     * A plain copy of both capabilities' values. The has*Capability flags record which
     * capabilities existed at death, so apply writes only those.
     */
    private static final class DeathSnapshot {
        private boolean hasRegionCapability;
        private String region = "";
        private boolean hasClassCapability;
        private String playerClass = "";
        private int classXp;
        private int influence;
        private int coinPurse;
        private double influenceFraction;
        private int naturalXpTowardInfluence;
        private int merchantTradesTowardInfluence;
        private long influenceDayKey;
        private int classInfluenceToday;
        private int merchantInfluenceToday;
        private int warInfluenceToday;

        private static DeathSnapshot capture(ServerPlayer player) {
            DeathSnapshot snapshot = new DeathSnapshot();
            player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
                snapshot.hasRegionCapability = true;
                snapshot.region = data.getRegion();
            });
            player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
                snapshot.hasClassCapability = true;
                snapshot.playerClass = data.getPlayerClass();
                snapshot.classXp = data.getClassXp();
                snapshot.influence = data.getInfluence();
                snapshot.coinPurse = data.getCoinPurse();
                snapshot.influenceFraction = data.getInfluenceFraction();
                snapshot.naturalXpTowardInfluence = data.getNaturalXpTowardInfluence();
                snapshot.merchantTradesTowardInfluence = data.getMerchantTradesTowardInfluence();
                snapshot.influenceDayKey = data.getInfluenceDayKey();
                snapshot.classInfluenceToday = data.getClassInfluenceToday();
                snapshot.merchantInfluenceToday = data.getMerchantInfluenceToday();
                snapshot.warInfluenceToday = data.getWarInfluenceToday();
            });
            return snapshot;
        }

        private boolean hasAnyData() {
            return hasRegionCapability || hasClassCapability;
        }

        private boolean apply(ServerPlayer player) {
            // A flag starts true when its capability was absent at capture, so it never blocks
            // success. apply returns true only if each captured capability was found on the target
            // and written; a new entity still missing either one yields false.
            final boolean[] regionApplied = {!hasRegionCapability};
            final boolean[] classApplied = {!hasClassCapability};

            if (hasRegionCapability) {
                player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
                    data.setRegion(region);
                    regionApplied[0] = true;
                });
            }
            if (hasClassCapability) {
                player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
                    data.setPlayerClass(playerClass);
                    data.setClassXp(classXp);
                    data.setInfluence(influence);
                    data.setCoinPurse(coinPurse);
                    data.setInfluenceFraction(influenceFraction);
                    data.setNaturalXpTowardInfluence(naturalXpTowardInfluence);
                    data.setMerchantTradesTowardInfluence(merchantTradesTowardInfluence);
                    data.setInfluenceDayKey(influenceDayKey);
                    data.setClassInfluenceToday(classInfluenceToday);
                    data.setMerchantInfluenceToday(merchantInfluenceToday);
                    data.setWarInfluenceToday(warInfluenceToday);
                    classApplied[0] = true;
                });
            }

            return regionApplied[0] && classApplied[0];
        }
    }
}
