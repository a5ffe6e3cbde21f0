// Stand-in for the Recruits mod's per-player unit counts.
package com.talhanation.recruits.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RecruitsPlayerUnitManager {
    private final Map<UUID, Integer> counts = new HashMap<>();

    public void addRecruits(UUID player, int amount) { counts.merge(player, amount, Integer::sum); }

    /** Never goes below zero. */
    public void removeRecruits(UUID player, int amount) { counts.put(player, Math.max(0, getRecruitCount(player) - amount)); }

    public int getRecruitCount(UUID player) { return counts.getOrDefault(player, 0); }
}
