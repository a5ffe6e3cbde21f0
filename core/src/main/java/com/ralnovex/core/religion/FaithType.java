/*
 * Lists the five faiths, each with a stored id, display text, blessing label, base blessing
 * minutes and traditional region ids. The id is what FaithPlayerRecord and HolySiteRecord persist
 * and what find resolves. Changing an id therefore leaves saved players unchosen and drops that
 * faith's saved sites. The base minutes feed FaithService.blessingMinutes.
 */
package com.ralnovex.core.religion;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public enum FaithType {
    SEVEN(
            "seven",
            "Faith of the Seven",
            "The dominant faith of southern Westeros, worshipping the Seven as seven aspects of one god.",
            "Resistance",
            3,
            List.of("riverlands", "vale", "westerlands", "crownlands", "stormlands", "reach", "dorne")
    ),
    OLD_GODS(
            "old_gods",
            "Old Gods",
            "The ancient, nameless gods of forest, stream and stone, still strongest in the North.",
            "Night Vision",
            5,
            List.of("north")
    ),
    DROWNED_GOD(
            "drowned_god",
            "Drowned God",
            "The traditional faith of the Iron Islands, centred on the sea and the words: What is dead may never die.",
            "Water Breathing",
            5,
            List.of("iron_islands")
    ),
    RHLLOR(
            "rhllor",
            "R'hllor",
            "The Lord of Light, a foreign faith of fire, prophecy and the struggle against darkness.",
            "Fire Resistance",
            5,
            List.of()
    ),
    /**
     * FaithService refuses prayer and holy sites for this choice, and blessingMinutes returns 0
     * for it whatever the base value.
     */
    UNAFFILIATED(
            "unaffiliated",
            "Unaffiliated",
            "You follow no organised faith and receive no religious blessing.",
            "None",
            0,
            List.of()
    );

    private final String id;
    private final String displayName;
    private final String description;
    private final String blessingName;
    private final int baseBlessingMinutes;
    private final List<String> traditionalRegions;

    FaithType(String id, String displayName, String description, String blessingName, int baseBlessingMinutes, List<String> traditionalRegions) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.blessingName = blessingName;
        this.baseBlessingMinutes = baseBlessingMinutes;
        this.traditionalRegions = traditionalRegions;
    }

    public String id() { return id; }
    public String displayName() { return displayName; }
    public String description() { return description; }
    public String blessingName() { return blessingName; }
    public int baseBlessingMinutes() { return baseBlessingMinutes; }
    public boolean isUnaffiliated() { return this == UNAFFILIATED; }

    /**
     * Only trims and lowercases the input, so it must otherwise equal a listed id: " North "
     * matches OLD_GODS but "the north" does not.
     */
    public boolean isTraditionalForRegion(String regionId) {
        if (regionId == null) return false;
        String normalized = regionId.trim().toLowerCase(Locale.ROOT);
        return traditionalRegions.contains(normalized);
    }

    /**
     * Uses the same trim and lowercase: " SEVEN " finds SEVEN, while "Old Gods" finds nothing
     * because the space does not become an underscore. Null or blank input gives empty.
     */
    public static Optional<FaithType> find(String id) {
        if (id == null || id.isBlank()) return Optional.empty();
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        return Arrays.stream(values()).filter(faith -> faith.id.equals(normalized)).findFirst();
    }

    /**
     * Lists every constant in declaration order, UNAFFILIATED included.
     */
    public static List<FaithType> selectable() {
        return List.of(SEVEN, OLD_GODS, DROWNED_GOD, RHLLOR, UNAFFILIATED);
    }
}
