/*
 * Keeps the vanilla scoreboard team of each house in step with its members and troops, finding the
 * team by the id from RecruitsBridge.teamId. No method here creates the team; each returns quietly
 * when it is absent, so it only has an effect once RecruitsBridge.ensureHouseFaction has run for
 * the house. Joining is done house by house, and leaving is done by one scan over all online
 * players.
 */
package com.ralnovex.core.troops;

import com.ralnovex.core.house.HouseMember;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class PlayerTeamUtil {

  private PlayerTeamUtil() {}

  /**
   * Puts one entity, a troop or a player, on its house team, keyed by the entity's scoreboard
   * name.
   */
  public static void assign(MinecraftServer server, HouseRecord house, Entity entity) {
    if (server == null || house == null || entity == null) return;
    Scoreboard scoreboard = server.m_129896_();
    PlayerTeam team = scoreboard.m_83489_(RecruitsBridge.teamId(house));
    if (team == null) return;
    scoreboard.m_6546_(entity.m_6302_(), team);
  }

  /**
   * Adds only members who are online now; members who left the house are not removed here but by
   * removeStaleOnlineHouseTeams.
   */
  public static void syncOnlineMembers(MinecraftServer server, HouseRecord house) {
    if (server == null || house == null) return;
    Scoreboard scoreboard = server.m_129896_();
    PlayerTeam team = scoreboard.m_83489_(RecruitsBridge.teamId(house));
    if (team == null) return;

    team.m_83355_(false);
    for (HouseMember member : house.members()) {
      ServerPlayer online = server.m_6846_().m_11259_(member.uuid);
      if (online != null) scoreboard.m_6546_(online.m_6302_(), team);
    }
  }

  public static void removeStaleOnlineHouseTeams(MinecraftServer server, HouseSavedData data) {
    if (server == null || data == null) return;
    Scoreboard scoreboard = server.m_129896_();
    for (ServerPlayer player : server.m_6846_().m_11314_()) {
      HouseRecord house = data.houseFor(player.m_20148_()).orElse(null);
      PlayerTeam current = scoreboard.m_83500_(player.m_6302_());
      // Only teams with the wc_ prefix that teamId gives are touched, so teams made by other code
      // or by hand are left alone.
      if (current == null || !current.m_5758_().startsWith("wc_")) continue;
      // A player with no house gets an empty wanted id, which never equals a wc_ name, so they are
      // taken off any house team.
      String wanted = house == null ? "" : RecruitsBridge.teamId(house);
      if (!current.m_5758_().equals(wanted)) scoreboard.m_6519_(player.m_6302_(), current);
    }
  }
}
