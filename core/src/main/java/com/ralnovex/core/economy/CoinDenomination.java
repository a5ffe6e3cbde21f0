/*
 * Defines the three coin types with their value in stars, singular and plural display names, and a
 * lookup from loose user text.
 */
package com.ralnovex.core.economy;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public enum CoinDenomination {
    COPPER_STAR("star", "Copper Star", 1),
    SILVER_STAG("stag", "Silver Stag", EconomyService.STARS_PER_STAG),
    GOLDEN_DRAGON("dragon", "Golden Dragon", EconomyService.STARS_PER_DRAGON);

    private final String id;
    private final String displayName;
    private final int valueInStars;

    CoinDenomination(String id, String displayName, int valueInStars) {
        this.id = id;
        this.displayName = displayName;
        this.valueInStars = valueInStars;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public int valueInStars() {
        return valueInStars;
    }

    /**
     * Only an amount of exactly 1 gets the singular name, so 0 and negative amounts are shown in
     * the plural.
     */
    public String displayName(int amount) {
        if (amount == 1) {
            return this.displayName;
        }
        return switch (this) {
            case COPPER_STAR -> "Copper Stars";
            case SILVER_STAG -> "Silver Stags";
            case GOLDEN_DRAGON -> "Golden Dragons";
        };
    }

    /**
     * Matching uses a fixed alias list per constant rather than the id field. The input is
     * trimmed, lowercased, and has hyphens and spaces turned into underscores, so "Golden-Dragons"
     * becomes "golden_dragons" and matches GOLDEN_DRAGON. Unknown or null text gives an empty
     * result.
     */
    public static Optional<CoinDenomination> byId(String value) {
        if (value == null) {
            return Optional.empty();
        }
        String normalized = value.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        return Arrays.stream(values())
                .filter(denomination -> switch (denomination) {
                    case COPPER_STAR -> normalized.equals("star") || normalized.equals("stars") || normalized.equals("copper")
                            || normalized.equals("copper_star") || normalized.equals("copper_stars");
                    case SILVER_STAG -> normalized.equals("stag") || normalized.equals("stags") || normalized.equals("silver")
                            || normalized.equals("silver_stag") || normalized.equals("silver_stags");
                    case GOLDEN_DRAGON -> normalized.equals("dragon") || normalized.equals("dragons") || normalized.equals("gold")
                            || normalized.equals("golden_dragon") || normalized.equals("golden_dragons");
                })
                .findFirst();
    }
}
