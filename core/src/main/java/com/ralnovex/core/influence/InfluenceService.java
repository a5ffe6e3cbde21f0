/*
 * Tracks personal and house influence. Activity hooks for class XP, merchant trades and war kills
 * count progress on the player's class capability and apply per-day caps. They then pass the base
 * award to awardGenerated, which scales it by region and class bonuses, keeps a fractional carry,
 * and adds the whole part to both the player and their house. The direct paths awardExact,
 * setPersonalInfluence, addHouseInfluence and spend skip caps and bonuses. Each change to a house
 * total is followed by changed() on the saved data.
 */
package com.ralnovex.core.influence;

import com.ralnovex.core.classsystem.ClassEffects;
import com.ralnovex.core.classsystem.ClassService;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;
import com.ralnovex.core.house.HouseService;
import com.ralnovex.core.player.ClassCapability;
import com.ralnovex.core.player.IClassData;
import com.ralnovex.core.region.RegionEffects;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class InfluenceService {
    public static final int SETTLEMENT_COST = 15;
    public static final int ALLIANCE_COST_PER_HOUSE = 5;
    public static final int BREAK_FEALTY_COST = 20;
    public static final int WAR_DECLARATION_COST = 30;

    public static final int CLASS_XP_PER_INFLUENCE = 50;
    public static final int CLASS_DAILY_CAP = 5;

    public static final int MERCHANT_TRADES_PER_AWARD = 10;
    public static final int MERCHANT_AWARD = 2;
    public static final int MERCHANT_DAILY_CAP = 10;

    public static final int WAR_KILL_AWARD = 1;
    public static final int WAR_KILL_DAILY_CAP = 5;
    public static final long SAME_VICTIM_COOLDOWN_MS = 30L * 60L * 1000L;

    public static final int SETTLEMENT_CAPTURE_REWARD = 15;
    public static final int SETTLEMENT_DEFENCE_REWARD = 10;

    /**
     * Keyed "killerUuid:victimUuid" to the time of the last rewarded kill; entries are held only
     * in memory, shared by all players, and never removed here.
     */
    private static final Map<String, Long> WAR_KILL_COOLDOWNS = new HashMap<>();

    private InfluenceService() {
    }

    public static int personalInfluence(ServerPlayer player) {
        if (player == null) return 0;
        // The one-element array lets the lambda write a result. It stays 0 when the capability is
        // absent, and a negative stored value reads as 0.
        int[] value = {0};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(cap ->
            value[0] = Math.max(0, cap.getInfluence()));
        return value[0];
    }

    public static int houseInfluence(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return 0;
        return HouseSavedData.get(player.m_20194_())
            .houseFor(player.m_20148_())
            .map(HouseRecord::influence)
            .orElse(0);
    }

    public static void recordNaturalClassXp(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) return;
        player.getCapability(ClassCapability.INSTANCE).ifPresent(cap -> {
            resetDailyCountersIfNeeded(cap);
            // Example: a carry of 40 plus 75 XP gives 115, so 2 thresholds with 15 carried. With 4
            // already awarded today, room is 1 and only 1 is granted; the extra threshold is
            // dropped, not saved.
            int total = cap.getNaturalXpTowardInfluence() + amount;
            int thresholds = total / CLASS_XP_PER_INFLUENCE;
            cap.setNaturalXpTowardInfluence(total % CLASS_XP_PER_INFLUENCE);
            if (thresholds <= 0) return;

            int room = Math.max(0, CLASS_DAILY_CAP - cap.getClassInfluenceToday());
            int baseAward = Math.min(room, thresholds);
            if (baseAward <= 0) return;

            cap.setClassInfluenceToday(cap.getClassInfluenceToday() + baseAward);
            awardGenerated(player, cap, baseAward, "class activity");
        });
    }

    public static void recordMerchantTrade(ServerPlayer player) {
        if (player == null) return;
        player.getCapability(ClassCapability.INSTANCE).ifPresent(cap -> {
            resetDailyCountersIfNeeded(cap);
            // Called once per trade, so awards is 0 or 1. The tenth trade resets the counter to 0
            // and requests 2, trimmed to whatever remains of the daily cap of 10.
            int total = cap.getMerchantTradesTowardInfluence() + 1;
            int awards = total / MERCHANT_TRADES_PER_AWARD;
            cap.setMerchantTradesTowardInfluence(total % MERCHANT_TRADES_PER_AWARD);
            if (awards <= 0) return;

            int requested = awards * MERCHANT_AWARD;
            int room = Math.max(0, MERCHANT_DAILY_CAP - cap.getMerchantInfluenceToday());
            int baseAward = Math.min(room, requested);
            if (baseAward <= 0) return;

            cap.setMerchantInfluenceToday(cap.getMerchantInfluenceToday() + baseAward);
            awardGenerated(player, cap, baseAward, "trade");
        });
    }

    public static void recordWarKill(ServerPlayer killer, ServerPlayer victim) {
        // Only kills between players of different houses on the same server, whose houses are at
        // war, count.
        if (killer == null || victim == null || killer == victim) return;
        MinecraftServer server = killer.m_20194_();
        if (server == null || victim.m_20194_() != server) return;

        HouseSavedData houses = HouseSavedData.get(server);
        HouseRecord killerHouse = houses.houseFor(killer.m_20148_()).orElse(null);
        HouseRecord victimHouse = houses.houseFor(victim.m_20148_()).orElse(null);
        if (killerHouse == null || victimHouse == null || killerHouse.id.equals(victimHouse.id)) return;
        if (!HouseService.areAtWar(server, killerHouse.id, victimHouse.id)) return;

        String key = killer.m_20148_() + ":" + victim.m_20148_();
        long now = System.currentTimeMillis();
        // An unseen pair defaults to 0, so the first kill for that pair passes the cooldown check.
        long last = WAR_KILL_COOLDOWNS.getOrDefault(key, 0L);
        if (now - last < SAME_VICTIM_COOLDOWN_MS) return;

        killer.getCapability(ClassCapability.INSTANCE).ifPresent(cap -> {
            resetDailyCountersIfNeeded(cap);
            if (cap.getWarInfluenceToday() >= WAR_KILL_DAILY_CAP) return;
            // The cooldown is stamped only after the daily-cap check, so a capped kill does not
            // start the thirty-minute wait for that pair.
            WAR_KILL_COOLDOWNS.put(key, now);
            cap.setWarInfluenceToday(cap.getWarInfluenceToday() + WAR_KILL_AWARD);
            awardGenerated(killer, cap, WAR_KILL_AWARD, "war victory");
        });
    }

    /**
     * Grants a fixed amount with no daily cap or bonus scaling. Returns the amount actually added,
     * or 0 for a null player, a non-positive amount or a missing capability.
     */
    public static int awardExact(ServerPlayer player, int amount, boolean contributeToHouse) {
        if (player == null || amount <= 0) return 0;
        int[] awarded = {0};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(cap -> {
            int before = cap.getInfluence();
            // Summing in long and clamping keeps the total at Integer.MAX_VALUE instead of
            // wrapping. Because awarded is the real increase, near the ceiling the house also gets
            // only what was actually added.
            long next = Math.min(Integer.MAX_VALUE, (long) before + amount);
            cap.setInfluence((int)next);
            awarded[0] = cap.getInfluence() - before;
            if (awarded[0] > 0 && contributeToHouse && player.m_20194_() != null) {
                HouseSavedData houses = HouseSavedData.get(player.m_20194_());
                houses.houseFor(player.m_20148_()).ifPresent(house -> {
                    house.addInfluence(awarded[0]);
                    houses.changed();
                });
            }
        });
        if (awarded[0] > 0) {
            ClassService.syncProgress(player);
            showAward(player, awarded[0]);
        }
        return awarded[0];
    }

    public static boolean setPersonalInfluence(ServerPlayer player, int amount) {
        if (player == null) return false;
        boolean[] changed = {false};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(cap -> {
            // Overwrites the value as given and clears the fractional carry; the house total is
            // left unchanged.
            cap.setInfluence(amount);
            cap.setInfluenceFraction(0.0d);
            changed[0] = true;
        });
        if (changed[0]) ClassService.syncProgress(player);
        return changed[0];
    }

    public static void addHouseInfluence(MinecraftServer server, HouseRecord house, int amount, String reason) {
        if (server == null || house == null || amount <= 0) return;
        HouseSavedData data = HouseSavedData.get(server);
        house.addInfluence(amount);
        data.changed();
        // Example: amount 15, reason "capture" and total 40 give "HOUSE INFLUENCE +15 — capture.
        // Total: 40."
        String suffix = reason == null || reason.isBlank() ? "" : " — " + reason;
        HouseService.messageHousePublic(server, house,
            "HOUSE INFLUENCE +" + amount + suffix + ". Total: " + house.influence() + ".");
    }

    public static boolean canAfford(HouseRecord house, int amount) {
        // A negative cost is checked as 0.
        return house != null && house.influence() >= Math.max(0, amount);
    }

    public static boolean spend(HouseSavedData data, HouseRecord house, int amount) {
        if (data == null || house == null) return false;
        // The data is marked changed only when spendInfluence reports success.
        if (!house.spendInfluence(amount)) return false;
        data.changed();
        return true;
    }

    private static void awardGenerated(ServerPlayer player, IClassData cap, int baseAmount, String reason) {
        if (baseAmount <= 0) return;
        double bonus = RegionEffects.customAmount(player, "influence")
            + ClassEffects.customAmount(player, "influence");
        // Example: base 2 with bonus 0.25 and carry 0.6 gives 2×1.25+0.6 = 3.1, so 3 is granted
        // and 0.1 carried. A combined bonus below −1 clamps the multiplier to 0 rather than making
        // it negative; the epsilon keeps values like 2.9999999999 from flooring to 2.
        double adjusted = baseAmount * Math.max(0.0d, 1.0d + bonus) + cap.getInfluenceFraction();
        int whole = (int)Math.floor(adjusted + 1.0e-9d);
        cap.setInfluenceFraction(adjusted - whole);
        if (whole <= 0) {
            // The carry still changed, so progress is synced even when nothing whole is awarded.
            ClassService.syncProgress(player);
            return;
        }

        long personalNext = Math.min(Integer.MAX_VALUE,
            (long) cap.getInfluence() + whole);
        int before = cap.getInfluence();
        cap.setInfluence((int)personalNext);
        int actual = cap.getInfluence() - before;
        if (actual <= 0) return;

        MinecraftServer server = player.m_20194_();
        if (server != null) {
            HouseSavedData houses = HouseSavedData.get(server);
            houses.houseFor(player.m_20148_()).ifPresent(house -> {
                house.addInfluence(actual);
                houses.changed();
            });
        }

        ClassService.syncProgress(player);
        showAward(player, actual);
    }

    private static void showAward(ServerPlayer player, int amount) {
        int house = houseInfluence(player);
        // The house part is hidden only when house influence is 0 or less and the player has no
        // house or no server, so a house member at 0 still sees "House: 0".
        String houseText = house <= 0 && (player.m_20194_() == null
            || !HouseSavedData.get(player.m_20194_()).houseFor(player.m_20148_()).isPresent())
            ? "" : " | House: " + house;
        player.m_5661_(Component.m_237113_("Influence +" + amount
            + " | Personal: " + personalInfluence(player) + houseText), true);
    }

    private static void resetDailyCountersIfNeeded(IClassData cap) {
        // The day index is whole days since the epoch in UTC. A new index zeroes all three daily
        // counters at once, while the carry counters for XP and trades are kept.
        long day = System.currentTimeMillis() / 86_400_000L;
        if (cap.getInfluenceDayKey() == day) return;
        cap.setInfluenceDayKey(day);
        cap.setClassInfluenceToday(0);
        cap.setMerchantInfluenceToday(0);
        cap.setWarInfluenceToday(0);
    }
}
