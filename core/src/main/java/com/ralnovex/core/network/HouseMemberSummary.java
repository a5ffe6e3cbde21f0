/*
 * Holds one house member's name and rank, defaulting a null name to Unknown and a null rank to
 * Member. HouseSummary writes and reads it as two length-limited strings.
 */
package com.ralnovex.core.network;

import net.minecraft.network.FriendlyByteBuf;

public class HouseMemberSummary {
    public final String name;
    public final String rank;

    public HouseMemberSummary(String name, String rank) {
        this.name = name == null ? "Unknown" : name;
        this.rank = rank == null ? "Member" : rank;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(name, 64);
        buf.m_130072_(rank, 32);
    }

    public static HouseMemberSummary decode(FriendlyByteBuf buf) {
        return new HouseMemberSummary(buf.m_130136_(64), buf.m_130136_(32));
    }
}
