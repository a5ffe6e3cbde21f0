// Stand-in for the Recruits mod's diplomacy manager: one-way relations between factions by id.
package com.talhanation.recruits.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public class RecruitsDiplomacyManager {
    public enum DiplomacyStatus { NEUTRAL, ALLY, ENEMY }

    private final Map<String, Map<String, DiplomacyStatus>> relations = new HashMap<>();

    /** How team regards other. */
    public void setRelation(String team, String other, DiplomacyStatus status, ServerLevel level, boolean notify) {
        relations.computeIfAbsent(team, k -> new HashMap<>()).put(other, status);
    }

    /** NEUTRAL when never set. */
    public DiplomacyStatus getRelation(String team, String other) {
        return relations.getOrDefault(team, Map.of()).getOrDefault(other, DiplomacyStatus.NEUTRAL);
    }

    /** Drops every relation to or from team. */
    public void forget(String team) {
        relations.remove(team);
        relations.values().forEach(m -> m.remove(team));
    }
}
