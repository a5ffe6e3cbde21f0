/*
 * Places, reads, lists and claims player bounties stored in HouseSavedData, taking stars from the
 * placer's purse and crediting them to the claimer through EconomyService. Placement reports
 * success or failure as a Result carrying a message.
 */
package com.ralnovex.core.economy;

import com.ralnovex.core.house.HouseSavedData;

import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class BountyService {
    public static final int MIN_BOUNTY_STARS = 10;

    private BountyService() {
    }

    /**
     * Checks run in a fixed order before any money moves. For example, with a purse of 15, stars
     * of 10 pass, 9 fail the minimum, and 20 fail the purse check. The purse is debited before the
     * bounty is recorded, and the record's amountStars is reported as the total.
     */
    public static Result place(ServerPlayer placer, ServerPlayer target, int stars) {
        if (placer == null || target == null || placer.m_20194_() == null) {
            return fail("Player is unavailable.");
        }
        if (placer.m_20148_().equals(target.m_20148_())) {
            return fail("You cannot place a bounty on yourself.");
        }
        if (stars < MIN_BOUNTY_STARS) {
            return fail("The minimum bounty is " + EconomyService.formatCompact(MIN_BOUNTY_STARS) + ".");
        }
        if (EconomyService.purse(placer) < stars) {
            return fail("You need " + EconomyService.formatCompact(stars) + " in your purse to place that bounty.");
        }

        EconomyService.addPurse(placer, -stars);
        HouseSavedData data = HouseSavedData.get(placer.m_20194_());
        BountyRecord record = data.addBounty(target.m_20148_(), target.m_36316_().getName(), stars);
        target.m_213846_(Component.m_237113_("A bounty has been placed on your head. Total bounty: " + EconomyService.formatCompact(record.amountStars) + "."));
        return ok("Placed " + EconomyService.formatCompact(stars) + " on " + target.m_36316_().getName()
                + ". Total bounty: " + EconomyService.formatCompact(record.amountStars)
                + ". Purse: " + EconomyService.formatCompact(EconomyService.purse(placer)) + ".");
    }

    public static int amount(MinecraftServer server, ServerPlayer target) {
        if (server == null || target == null) {
            return 0;
        }
        return HouseSavedData.get(server).bounty(target.m_20148_()).map(record -> record.amountStars).orElse(0);
    }

    /**
     * Drops records with zero stars, then sorts by amount from highest to lowest, breaking ties by
     * target name ignoring case.
     */
    public static List<BountyRecord> active(MinecraftServer server) {
        if (server == null) {
            return List.of();
        }
        return HouseSavedData.get(server).bounties().stream()
                .filter(record -> record.amountStars > 0)
                .sorted(Comparator.comparingInt((BountyRecord record) -> record.amountStars).reversed()
                        .thenComparing(record -> record.targetName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * The victim's record comes from removeBounty. A null or non-positive record pays nothing and
     * returns 0; otherwise the killer's purse gains the full amount, which is also returned.
     */
    public static int claim(ServerPlayer killer, ServerPlayer victim) {
        if (killer == null || victim == null || killer.m_20194_() == null) {
            return 0;
        }
        if (killer.m_20148_().equals(victim.m_20148_())) {
            return 0;
        }
        HouseSavedData data = HouseSavedData.get(killer.m_20194_());
        BountyRecord record = data.removeBounty(victim.m_20148_());
        if (record == null || record.amountStars <= 0) {
            return 0;
        }
        EconomyService.addPurse(killer, record.amountStars);
        return record.amountStars;
    }

    private static Result ok(String message) {
        return new Result(true, message);
    }

    private static Result fail(String message) {
        return new Result(false, message);
    }

    public record Result(boolean success, String message) {
    }
}
