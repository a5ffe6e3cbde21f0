// Stand-in for Minecraft 1.20.1's Scoreboard (net.minecraft.world.scores): teams and who is in them.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /** getPlayerTeam(name) */
    @Nullable public PlayerTeam m_83489_(String name) { return teams.get(name); }

    /** addPlayerTeam: fails when the name is taken. */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    /** removePlayerTeam */
    public void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        for (String player : team.getPlayers()) teamsByPlayer.remove(player);
        team.getPlayers().clear();
    }

    /** addPlayerToTeam: leaves any previous team first. */
    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = m_83500_(player);
        if (old != null) m_6519_(player, old);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    /** removePlayerFromTeam: the player must be in that team. */
    public void m_6519_(String player, PlayerTeam team) {
        if (m_83500_(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
    }

    /** getPlayersTeam(name) */
    @Nullable public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }
}
