/*
 * Maps class XP to five ranks and returns per-class rank titles and perk descriptions. XP is
 * clamped to [0, 1500] before ranking, with rank thresholds at 0, 100, 300, 700 and 1500. Every
 * rank argument is bounded before it indexes a table, so out-of-range ranks never index past the
 * arrays. Class ids are matched case-insensitively against six built-in classes. Unknown ids get a
 * generic "Rank" title and an empty perk.
 */
package com.ralnovex.core.progression;

import java.util.Locale;
import java.util.Map;

public final class ClassProgression {
    public static final int RANK_I_XP = 0;
    public static final int RANK_II_XP = 100;
    public static final int RANK_III_XP = 300;
    public static final int RANK_IV_XP = 700;
    public static final int RANK_V_XP = 1500;
    /**
     * XP above this adds nothing, because clampXp caps every value here.
     */
    public static final int MAX_XP = RANK_V_XP;

    /**
     * Index i holds the starting XP of rank i + 1. thresholdForRank, nextThreshold and
     * progressWithinRank all read from it.
     */
    private static final int[] THRESHOLDS = {RANK_I_XP, RANK_II_XP, RANK_III_XP, RANK_IV_XP, RANK_V_XP};

    /**
     * Each array has five entries, one per rank, indexed by rank minus one. Keys are lowercase
     * because lookups lowercase the class id first.
     */
    private static final Map<String, String[]> TITLES = Map.of(
        "knight", new String[] {"Squire", "Knight", "Sworn Knight", "Veteran Knight", "Champion"},
        "archer", new String[] {"Bowman", "Archer", "Marksman", "Veteran Archer", "Master Marksman"},
        "maester", new String[] {"Novice", "Acolyte", "Maester", "Senior Maester", "Archmaester"},
        "merchant", new String[] {"Trader", "Merchant", "Factor", "Guildmaster", "Magnate"},
        "smith", new String[] {"Apprentice Smith", "Smith", "Armourer", "Master Smith", "Forge Master"},
        "sailor", new String[] {"Deckhand", "Sailor", "Seafarer", "First Mate", "Captain"}
    );

    private static final Map<String, String[]> PERKS = Map.of(
        "knight", new String[] {
            "+5% Melee Damage",
            "+5% Armour Effectiveness",
            "+10% Knockback Resistance",
            "50% chance for shield blocks to cost no durability",
            "+5% Additional Melee Damage"
        },
        "archer", new String[] {
            "+5% Bow Damage",
            "+5% Arrow Velocity",
            "25% chance to recover an arrow",
            "15% Faster Effective Bow Draw",
            "+5% Additional Bow Damage"
        },
        "maester", new String[] {
            "+10% Healing Received; can prepare Bandages",
            "Unlock Healing Poultices",
            "Unlock Antidotes and Milk of the Poppy",
            "20% chance to preserve one medicine ingredient",
            "Prepared medicines gain +25% effectiveness"
        },
        "merchant", new String[] {
            "+10% Influence",
            "10% chance to refund 1 emerald on villager trades",
            "+5% Additional Influence",
            "Trade refund chance increased to 20%",
            "+10% Additional Influence and 30% trade refund chance"
        },
        "smith", new String[] {
            "10% chance for an extra smelted ingot",
            "25% chance to refund one anvil repair material",
            "Crafted armour gains Fine quality",
            "Crafted weapons and shields gain Fine quality",
            "15% chance for Masterwork gear; can forge Valyrian steel"
        },
        "sailor", new String[] {
            "+10% Swim Speed",
            "Air lasts roughly twice as long underwater",
            "Faster boat travel",
            "+10% Swim Speed and 50% less drowning damage",
            "+10% more Swim Speed, faster boats and longer air supply"
        }
    );

    private ClassProgression() {
    }

    public static int clampXp(int xp) {
        return Math.max(0, Math.min(MAX_XP, xp));
    }

    /**
     * Checks from the top rank down. 699 XP fails the 700 check and passes 300, giving rank 3.
     * 2000 clamps to 1500, giving rank 5. -10 clamps to 0, giving rank 1.
     */
    public static int rankForXp(int xp) {
        int value = clampXp(xp);
        if (value >= RANK_V_XP) {
            return 5;
        }
        if (value >= RANK_IV_XP) {
            return 4;
        }
        if (value >= RANK_III_XP) {
            return 3;
        }
        if (value >= RANK_II_XP) {
            return 2;
        }
        return 1;
    }

    /**
     * Rank 3 gives THRESHOLDS[2] = 300. Ranks below 1 give 0, and ranks above 5 give 1500.
     */
    public static int thresholdForRank(int rank) {
        int safeRank = Math.max(1, Math.min(5, rank));
        return THRESHOLDS[safeRank - 1];
    }

    /**
     * Returns the XP at which the following rank starts. Rank 2 gives THRESHOLDS[2] = 300. Ranks
     * at or below 1 give 100, and rank 5 or higher gives MAX_XP.
     */
    public static int nextThreshold(int rank) {
        if (rank >= 5) {
            return MAX_XP;
        }
        return THRESHOLDS[Math.max(1, rank)];
    }

    /**
     * Returns the fraction of the way from this rank's threshold to the next. For example, 400 XP
     * is rank 3, which spans 300 to 700, so the result is (400 - 300) / 400 = 0.25. Rank 5 always
     * reports 1.0.
     */
    public static float progressWithinRank(int xp) {
        int value = clampXp(xp);
        int rank = rankForXp(value);

        if (rank >= 5) {
            return 1.0F;
        }

        int start = thresholdForRank(rank);
        int end = nextThreshold(rank);

        // Guards against a zero or negative span before dividing.
        if (end <= start) {
            return 1.0F;
        }

        return Math.max(0.0F, Math.min(1.0F, (float) (value - start) / (end - start)));
    }

    public static String titleFor(String classId, int rank) {
        // Lowercasing with Locale.ROOT lets "Knight" match "knight" whatever the default locale.
        // Null becomes empty, which matches no class.
        String key = classId == null ? "" : classId.toLowerCase(Locale.ROOT);
        String[] titles = TITLES.get(key);

        if (titles == null) {
            // Unknown classes fall back to a numeral title; for example, rank 7 clamps and gives
            // "Rank V".
            return "Rank " + roman(rank);
        }

        int index = Math.max(1, Math.min(5, rank)) - 1;
        return titles[index];
    }

    public static String perkFor(String classId, int rank) {
        String key = classId == null ? "" : classId.toLowerCase(Locale.ROOT);
        String[] perks = PERKS.get(key);

        if (perks == null) {
            // Unknown classes have no perk text, so callers get an empty string rather than null.
            return "";
        }

        int index = Math.max(1, Math.min(5, rank)) - 1;
        return perks[index];
    }

    /**
     * Ranks are clamped first, so 0 gives "I" and 9 gives "V".
     */
    public static String roman(int rank) {
        return switch (Math.max(1, Math.min(5, rank))) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> "V";
        };
    }
}
