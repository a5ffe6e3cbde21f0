/*
 * Keeps each player's coin balance as a whole number of copper stars, through the player's class
 * capability, and keeps each House treasury in HouseSavedData. Carried coin items are converted
 * into that balance, and withdrawals turn it back into coin items. Payments and House deposits or
 * withdrawals all check amounts in long arithmetic before they touch either side. Every
 * player-facing operation returns a Result that carries a success flag and a message, which
 * reports the new balance through format or formatCompact. Each value lies between zero and
 * Integer.MAX_VALUE.
 */
package com.ralnovex.core.economy;

import com.ralnovex.core.house.HouseMember;
import com.ralnovex.core.house.HouseRank;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;
import com.ralnovex.core.house.SettlementRecord;
import com.ralnovex.core.player.ClassCapability;
import com.ralnovex.core.player.IClassData;
import com.ralnovex.core.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EconomyService {
    /**
     * Exchange rates in stars, so a dragon is worth 10 × 20 = 200 stars.
     */
    public static final int STARS_PER_STAG = 10;
    public static final int STAGS_PER_DRAGON = 20;
    public static final int STARS_PER_DRAGON = STARS_PER_STAG * STAGS_PER_DRAGON;

    /**
     * Per-day payouts in stars, read by dailyClassIncome and dailyHouseIncome.
     */
    public static final int DAILY_KNIGHT_INCOME = 4;
    public static final int DAILY_ARCHER_INCOME = 4;
    public static final int DAILY_MAESTER_INCOME = 5;
    public static final int DAILY_MERCHANT_INCOME = 8;
    public static final int DAILY_SMITH_INCOME = 6;
    public static final int DAILY_SAILOR_INCOME = 4;
    public static final int DAILY_SEAT_INCOME = 10;
    public static final int DAILY_SETTLEMENT_INCOME = 4;

    private EconomyService() {
    }

    /**
     * A player without the capability reads as an empty purse.
     */
    public static int purse(ServerPlayer player) {
        return player.getCapability(ClassCapability.INSTANCE)
            .map(IClassData::getCoinPurse)
            .orElse(0);
    }

    /**
     * The one-element array lets the lambda report back. The method returns false when the
     * capability is absent and nothing was written.
     */
    public static boolean setPurse(ServerPlayer player, int stars) {
        boolean[] changed = {false};

        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            data.setCoinPurse(stars);
            changed[0] = true;
        });

        return changed[0];
    }

    /**
     * A negative amount spends. The sum is done in long and clamped to the int range, so a purse
     * of 5 plus -8 stores 0 rather than a negative value. A purse near Integer.MAX_VALUE stays at
     * that maximum instead of wrapping.
     */
    public static boolean addPurse(ServerPlayer player, int stars) {
        boolean[] changed = {false};

        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            long next = (long) data.getCoinPurse() + stars;
            data.setCoinPurse((int) Math.max(0L, Math.min(Integer.MAX_VALUE, next)));
            changed[0] = true;
        });

        return changed[0];
    }

    /**
     * The method returns 0 when player.m_20194_() is null or when houseFor finds no House for the
     * player.
     */
    public static int treasury(ServerPlayer player) {
        if (player.m_20194_() == null) {
            return 0;
        }

        return HouseSavedData.get(player.m_20194_())
            .houseFor(player.m_20148_())
            .map(HouseRecord::treasuryStars)
            .orElse(0);
    }

    /**
     * Converts physical Copper, Silver and Golden coins from the player's inventory
     * into persistent storable value in their coin purse.
     */
    public static Result depositCarriedCoins(ServerPlayer player) {
        // The total is summed as a long, because many stacks of high coins could exceed an int
        // before the range check below.
        long total = 0L;
        int removedCoins = 0;

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            CoinDenomination denomination = denominationFor(stack);

            // Slots whose item is not one of the three coin items are skipped.
            if (denomination == null || stack.m_41619_()) {
                continue;
            }

            int count = stack.m_41613_();
            // For example, 3 stags and 2 dragons add 3 × 10 + 2 × 200 = 430 stars.
            total += (long) denomination.valueInStars() * count;
            removedCoins += count;
            stack.m_41774_(count);
        }

        // A total of zero means no coin items were found.
        if (total <= 0L) {
            return fail("You are not carrying any Westerosi coins.");
        }

        if (total > Integer.MAX_VALUE) {
            return fail("That amount of coin is too large to deposit at once.");
        }

        addPurse(player, (int) total);
        player.m_150109_().m_6596_();
        return ok("Deposited " + removedCoins + " physical coins into your purse. Balance: "
            + format(purse(player)) + ".");
    }

    /**
     * Withdraws stored value as physical coins. Large amounts are split into
     * item stacks that fit the coin's stack limit, then overflow is dropped nearby.
     */
    public static Result withdraw(ServerPlayer player, CoinDenomination denomination, int amount) {
        // The cost is multiplied in long, so 20,000,000 dragons (4 billion stars) are rejected
        // here instead of wrapping to a negative cost.
        if (denomination == null || amount <= 0) {
            return fail("Choose a valid coin and amount.");
        }

        long costLong = (long) denomination.valueInStars() * amount;

        if (costLong > Integer.MAX_VALUE) {
            return fail("That withdrawal is too large.");
        }

        int cost = (int) costLong;
        int balance = purse(player);

        if (balance < cost) {
            return fail("Your purse needs " + format(cost) + ". Current balance: "
                + format(balance) + ".");
        }

        // The balance is debited before any items are created, and the items are handed out only
        // when the debit succeeds.
        if (!addPurse(player, -cost)) {
            return fail("Could not access your coin purse.");
        }

        givePhysicalCoins(player, denomination, amount);
        return ok("Withdrew " + amount + " " + denomination.displayName(amount)
            + ". Purse: " + format(purse(player)) + ".");
    }

    /**
     * Transfers storable value between players' purses.
     */
    public static Result pay(ServerPlayer payer, ServerPlayer target, CoinDenomination denomination, int amount) {
        // The value check mirrors withdraw, but the payer's result from addPurse is not checked
        // here.
        if (target == null || denomination == null || amount <= 0) {
            return fail("Choose a valid player, coin and amount.");
        }

        if (payer.m_20148_().equals(target.m_20148_())) {
            return fail("You cannot pay yourself.");
        }

        long valueLong = (long) denomination.valueInStars() * amount;

        if (valueLong > Integer.MAX_VALUE) {
            return fail("That payment is too large.");
        }

        int value = (int) valueLong;

        if (purse(payer) < value) {
            return fail("You do not have enough coin in your purse.");
        }

        addPurse(payer, -value);
        addPurse(target, value);

        return ok("Paid " + target.m_36316_().getName() + " " + amount + " "
            + denomination.displayName(amount) + ". Purse: " + format(purse(payer)) + ".");
    }

    /**
     * Transfers a raw internal star amount between players.
     */
    public static Result payStars(ServerPlayer payer, ServerPlayer target, int stars) {
        // The amount is already in stars, so no denomination conversion or overflow check is
        // needed. The messages use formatCompact.
        if (target == null || stars <= 0) {
            return fail("Choose a valid player and amount.");
        }

        if (payer.m_20148_().equals(target.m_20148_())) {
            return fail("You cannot pay yourself.");
        }

        if (purse(payer) < stars) {
            return fail("You do not have enough coin in your purse. You need "
                + formatCompact(stars) + ".");
        }

        addPurse(payer, -stars);
        addPurse(target, stars);

        return ok("Paid " + target.m_36316_().getName() + " "
            + formatCompact(stars) + ". Purse: " + formatCompact(purse(payer)) + ".");
    }

    public static int dailyClassIncome(ServerPlayer player) {
        // The array holds "" when the capability is missing or no class is set, and that case pays
        // 0.
        String[] classId = {""};

        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (data.hasClass()) {
                classId[0] = data.getPlayerClass();
            }
        });

        // Matching is case-insensitive. Any class name not in this list pays 4.
        return switch (classId[0].toLowerCase()) {
            case "knight" -> DAILY_KNIGHT_INCOME;
            case "archer" -> DAILY_ARCHER_INCOME;
            case "maester" -> DAILY_MAESTER_INCOME;
            case "merchant" -> DAILY_MERCHANT_INCOME;
            case "smith" -> DAILY_SMITH_INCOME;
            case "sailor" -> DAILY_SAILOR_INCOME;
            case "" -> 0;
            default -> 4;
        };
    }

    /**
     * Each settlement pays 4, except the one whose id equals the House's seat id, which pays 10. A
     * seat plus two other settlements returned by settlementsForHouse give 10 + 4 + 4 = 18.
     */
    public static int dailyHouseIncome(HouseSavedData data, HouseRecord house) {
        if (data == null || house == null) {
            return 0;
        }

        int total = 0;

        for (SettlementRecord settlement : data.settlementsForHouse(house.id)) {
            total += settlement.id.equals(house.seatSettlementId)
                ? DAILY_SEAT_INCOME
                : DAILY_SETTLEMENT_INCOME;
        }

        return total;
    }

    public static Result depositToHouse(ServerPlayer player, CoinDenomination denomination, int amount) {
        if (player.m_20194_() == null) {
            return fail("Server is unavailable.");
        }

        HouseSavedData data = HouseSavedData.get(player.m_20194_());
        HouseRecord house = data.houseFor(player.m_20148_()).orElse(null);

        if (house == null) {
            return fail("You are not a member of a House.");
        }

        // A null denomination or a non-positive amount gives -1, which fails the <= 0 test
        // alongside values that overflow an int.
        long valueLong = checkedValue(denomination, amount);

        if (valueLong <= 0L || valueLong > Integer.MAX_VALUE) {
            return fail("Choose a valid coin and amount.");
        }

        int value = (int) valueLong;

        if (purse(player) < value) {
            return fail("Your purse does not contain enough coin.");
        }

        addPurse(player, -value);
        house.addTreasuryStars(value);
        // The call marks the saved data so that the treasury change is persisted.
        data.changed();

        return ok("Deposited " + amount + " " + denomination.displayName(amount)
            + " into House " + house.name + "'s treasury. Treasury: "
            + format(house.treasuryStars()) + ".");
    }

    public static Result withdrawFromHouse(ServerPlayer player, CoinDenomination denomination, int amount) {
        if (player.m_20194_() == null) {
            return fail("Server is unavailable.");
        }

        HouseSavedData data = HouseSavedData.get(player.m_20194_());
        HouseRecord house = data.houseFor(player.m_20148_()).orElse(null);

        if (house == null) {
            return fail("You are not a member of a House.");
        }

        HouseMember member = house.member(player.m_20148_());

        // Only members ranked LORD or STEWARD may take coin. A player found by houseFor but with
        // no member entry is also refused.
        if (member == null || (member.rank != HouseRank.LORD && member.rank != HouseRank.STEWARD)) {
            return fail("Only the Lord or a Steward can withdraw from the House treasury.");
        }

        long valueLong = checkedValue(denomination, amount);

        if (valueLong <= 0L || valueLong > Integer.MAX_VALUE) {
            return fail("Choose a valid coin and amount.");
        }

        int value = (int) valueLong;

        // A false return from spendTreasuryStars ends the withdrawal before the purse is credited.
        if (!house.spendTreasuryStars(value)) {
            return fail("The House treasury does not contain enough coin.");
        }

        addPurse(player, value);
        data.changed();

        return ok("Withdrew " + amount + " " + denomination.displayName(amount)
            + " from House " + house.name + ". Treasury: "
            + format(house.treasuryStars()) + ".");
    }

    /**
     * Full display format. Examples:
     * 1 Copper = "0 Dragons, 0 Stags, 1 Stars"
     * 200 Copper = "1 Dragons, 0 Stags, 0 Stars"
     */
    public static String format(int totalStars) {
        // Negative input displays as zero. For example, 1234 stars are 6 dragons (1200) with 34
        // remaining, giving "6 Dragons, 3 Stags, 4 Stars".
        int safe = Math.max(0, totalStars);
        int dragons = safe / STARS_PER_DRAGON;
        int remaining = safe % STARS_PER_DRAGON;
        int stags = remaining / STARS_PER_STAG;
        int stars = remaining % STARS_PER_STAG;

        return dragons + " Dragons, " + stags + " Stags, " + stars + " Stars";
    }

    /**
     * Player-friendly display format. Zero denominations are omitted. The raw
     * engine value is still Copper Stars; the largest coin used here is Golden Dragon.
     */
    public static String formatCompact(int totalStars) {
        // Unlike format, zero needs its own text, because no part would be added for it.
        int safe = Math.max(0, totalStars);

        if (safe == 0) {
            return "0 Copper Stars";
        }

        int dragons = safe / STARS_PER_DRAGON;
        int remaining = safe % STARS_PER_DRAGON;
        int stags = remaining / STARS_PER_STAG;
        int stars = remaining % STARS_PER_STAG;

        List<String> parts = new ArrayList<>();

        // Only nonzero parts are kept, with singular or plural names. So 210 stars become "1
        // Golden Dragon and 1 Silver Stag", and 211 stars become "1 Golden Dragon, 1 Silver Stag
        // and 1 Copper Star".
        if (dragons > 0) {
            parts.add(dragons + (dragons == 1 ? " Golden Dragon" : " Golden Dragons"));
        }

        if (stags > 0) {
            parts.add(stags + (stags == 1 ? " Silver Stag" : " Silver Stags"));
        }

        if (stars > 0) {
            parts.add(stars + (stars == 1 ? " Copper Star" : " Copper Stars"));
        }

        if (parts.size() == 1) {
            return parts.get(0);
        }

        if (parts.size() == 2) {
            return parts.get(0) + " and " + parts.get(1);
        }

        return parts.get(0) + ", " + parts.get(1) + " and " + parts.get(2);
    }

    /**
     * The method clamps into the int range. The -1 sentinel for invalid input becomes 0, and
     * oversized products become Integer.MAX_VALUE.
     */
    public static int value(CoinDenomination denomination, int amount) {
        long value = checkedValue(denomination, amount);
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, value);
    }

    /**
     * The method returns -1 as a sentinel for invalid input. Otherwise it returns the exact
     * product in long, which callers range-check.
     */
    private static long checkedValue(CoinDenomination denomination, int amount) {
        if (denomination == null || amount <= 0) {
            return -1L;
        }

        return (long) denomination.valueInStars() * amount;
    }

    /**
     * Coins are created in chunks no larger than item.m_41459_(). If that limit is 64, an amount
     * of 150 yields stacks of 64, 64 and 22.
     */
    private static void givePhysicalCoins(ServerPlayer player, CoinDenomination denomination, int amount) {
        Item item = itemFor(denomination);
        int remaining = amount;

        while (remaining > 0) {
            int stackSize = Math.min(item.m_41459_(), remaining);
            ItemStack stack = new ItemStack(item, stackSize);

            // When m_36054_ returns false and the stack is not reported empty, the leftover stack
            // goes to m_36176_.
            if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
                player.m_36176_(stack, false);
            }

            remaining -= stackSize;
        }

        player.m_150109_().m_6596_();
    }

    /**
     * The method returns null for any stack that is not a coin item, and callers treat null as
     * "skip".
     */
    private static CoinDenomination denominationFor(ItemStack stack) {
        if (stack.m_150930_(ModItems.COPPER_STAR.get())) {
            return CoinDenomination.COPPER_STAR;
        }

        if (stack.m_150930_(ModItems.SILVER_STAG.get())) {
            return CoinDenomination.SILVER_STAG;
        }

        if (stack.m_150930_(ModItems.GOLDEN_DRAGON.get())) {
            return CoinDenomination.GOLDEN_DRAGON;
        }

        return null;
    }

    /**
     * The switch covers all three denominations. Because it switches on an enum, a null argument
     * throws NullPointerException, so callers check for null first.
     */
    private static Item itemFor(CoinDenomination denomination) {
        return switch (denomination) {
            case COPPER_STAR -> ModItems.COPPER_STAR.get();
            case SILVER_STAG -> ModItems.SILVER_STAG.get();
            case GOLDEN_DRAGON -> ModItems.GOLDEN_DRAGON.get();
        };
    }

    private static Result ok(String message) {
        return new Result(true, message);
    }

    private static Result fail(String message) {
        return new Result(false, message);
    }

    /**
     * The success flag tells callers whether the operation took effect, and the message is text
     * for the player.
     */
    public record Result(boolean success, String message) {

    }
}
