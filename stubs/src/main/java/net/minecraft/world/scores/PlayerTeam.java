// Stand-in for Minecraft 1.20.1's PlayerTeam (net.minecraft.world.scores): a named team of scoreboard names.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Setters here tell the scoreboard nothing, unlike Minecraft, where each change is reported to it.
 */
public class PlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    /** getName */
    public String m_5758_() { return name; }

    /** setDisplayName */
    public void m_83353_(Component name) { displayName = name; }

    /** setAllowFriendlyFire */
    public void m_83355_(boolean allow) { allowFriendlyFire = allow; }

    /** setSeeFriendlyInvisibles */
    public void m_83362_(boolean see) { seeFriendlyInvisibles = see; }

    public Collection<String> getPlayers() { return players; }
}
