// Stand-in for the Recruits mod's faction: id, display name, leader, members and NPC counts.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class RecruitsFaction {
    public static class Member {
        private final UUID uuid;
        private String name;

        public Member(UUID uuid, String name) { this.uuid = uuid; this.name = name; }
        public UUID getUUID() { return uuid; }
        public String getName() { return name; }
    }

    private final String id;
    private String displayName, leaderName;
    private UUID leaderId;
    private ItemStack banner;
    private ChatFormatting color;
    private int npcs, maxNpcs, maxNpcsPerPlayer, players;
    private final List<Member> members = new ArrayList<>();

    public RecruitsFaction(String id, String displayName, UUID leaderId, String leaderName, ItemStack banner, ChatFormatting color) {
        this.id = id;
        this.displayName = displayName;
        this.leaderId = leaderId;
        this.leaderName = leaderName;
        this.banner = banner == null ? ItemStack.f_41583_ : banner;
        this.color = color == null ? ChatFormatting.WHITE : color;
    }

    public String getStringID() { return id; }
    public String getTeamDisplayName() { return displayName; }
    public void setTeamDisplayName(String name) { displayName = name; }
    public void setTeamLeaderID(UUID uuid) { leaderId = uuid; }
    public void setTeamLeaderName(String name) { leaderName = name; }
    public int getNPCs() { return npcs; }
    public void setNPCs(int n) { npcs = n; }
    public void setMaxNPCs(int n) { maxNpcs = n; }
    public void setMaxNPCsPerPlayer(int n) { maxNpcsPerPlayer = n; }
    public void setPlayers(int n) { players = n; }
    public List<Member> getMembers() { return members; }

    /** A member already listed by UUID only gets the new name. */
    public void addMember(UUID uuid, String name) {
        for (Member m : members) if (m.uuid.equals(uuid)) { m.name = name; return; }
        members.add(new Member(uuid, name));
    }

    public void removeMember(String name) { members.removeIf(m -> m.name.equals(name)); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", displayName);
        if (leaderId != null) tag.m_128362_("Leader", leaderId);
        tag.m_128359_("LeaderName", leaderName == null ? "" : leaderName);
        tag.m_128365_("Banner", banner.m_41739_(new CompoundTag()));
        tag.m_128359_("Color", color.name());
        tag.m_128405_("NPCs", npcs);
        tag.m_128405_("MaxNPCs", maxNpcs);
        tag.m_128405_("MaxNPCsPerPlayer", maxNpcsPerPlayer);
        tag.m_128405_("Players", players);
        CompoundTag list = new CompoundTag();
        for (Member m : members) list.m_128359_(m.uuid.toString(), m.name);
        tag.m_128365_("Members", list);
        return tag;
    }

    public static RecruitsFaction load(String id, CompoundTag tag) {
        RecruitsFaction f = new RecruitsFaction(id, tag.m_128461_("Name"), tag.m_128403_("Leader") ? tag.m_128342_("Leader") : null,
                tag.m_128461_("LeaderName"), ItemStack.m_41712_(tag.m_128469_("Banner")), ChatFormatting.valueOf(tag.m_128461_("Color")));
        f.npcs = tag.m_128451_("NPCs");
        f.maxNpcs = tag.m_128451_("MaxNPCs");
        f.maxNpcsPerPlayer = tag.m_128451_("MaxNPCsPerPlayer");
        f.players = tag.m_128451_("Players");
        CompoundTag list = tag.m_128469_("Members");
        for (String uuid : list.m_128431_()) f.members.add(new Member(UUID.fromString(uuid), list.m_128461_(uuid)));
        return f;
    }
}
