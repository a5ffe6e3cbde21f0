// Stand-in for the Recruits mod's FactionEvents: the faction and diplomacy managers and team creation/removal.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsFactionManager;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class FactionEvents {
    /** Null until a server is about to start. */
    public static RecruitsFactionManager recruitsFactionManager;
    public static RecruitsDiplomacyManager recruitsDiplomacyManager;

    private FactionEvents() {}

    /** A new faction led by leader, with its scoreboard team; nothing happens if the id is taken. */
    public static void createTeam(boolean fromMenu, ServerPlayer leader, ServerLevel level, String teamId, String displayName,
            String leaderName, ItemStack banner, ChatFormatting color, byte colorIndex) {
        RecruitsFactionManager manager = recruitsFactionManager;
        if (manager == null || manager.getFactionByStringID(teamId) != null) return;
        RecruitsFaction faction = new RecruitsFaction(teamId, displayName, leader.m_20148_(), leaderName, banner, color);
        faction.addMember(leader.m_20148_(), leader.m_6302_());
        faction.setPlayers(1);
        manager.addFaction(faction);
        Scoreboard scoreboard = level.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(teamId);
        if (team == null) team = scoreboard.m_83492_(teamId);
        team.m_83353_(Component.m_237113_(displayName));
        scoreboard.m_6546_(leader.m_6302_(), team);
        manager.save(level);
    }

    /** Removes the faction, its relations and its scoreboard team. */
    public static void removeTeam(ServerLevel level, String teamId) {
        if (recruitsFactionManager != null) {
            recruitsFactionManager.removeFaction(teamId);
            recruitsFactionManager.save(level);
        }
        if (recruitsDiplomacyManager != null) recruitsDiplomacyManager.forget(teamId);
        PlayerTeam team = level.m_6188_().m_83489_(teamId);
        if (team != null) level.m_6188_().m_83475_(team);
    }
}
