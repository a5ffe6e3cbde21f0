/*
 * Holds one house member's UUID, display name and rank, and writes them to a compound tag under
 * the keys Uuid, Name and Rank. The constructor turns a null name into "Unknown" and a null rank
 * into MEMBER, so load never yields null for either.
 */
package com.ralnovex.core.house;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class HouseMember {
  public final UUID uuid;
  public String name;
  public HouseRank rank;

  public HouseMember(UUID uuid, String name, HouseRank rank) {
    this.uuid = uuid;
    this.name = name == null ? "Unknown" : name;
    this.rank = rank == null ? HouseRank.MEMBER : rank;
  }

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128362_("Uuid", uuid);
    tag.m_128359_("Name", name);
    // The rank is stored by its constant name, which fromName reads back case-insensitively.
    tag.m_128359_("Rank", rank.name());
    return tag;
  }

  public static HouseMember load(CompoundTag tag) {
    UUID uuid = tag.m_128342_("Uuid");
    String name = tag.m_128461_("Name");
    HouseRank rank = HouseRank.fromName(tag.m_128461_("Rank"));
    return new HouseMember(uuid, name, rank);
  }
}
