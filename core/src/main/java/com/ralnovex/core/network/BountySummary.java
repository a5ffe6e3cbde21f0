/*
 * Carries a bounty's target name and star amount, built from a BountyRecord through from. encode
 * writes the two fields and decode reads them back in the same order.
 */
package com.ralnovex.core.network;

import com.ralnovex.core.economy.BountyRecord;

import net.minecraft.network.FriendlyByteBuf;

public class BountySummary {
    public final String targetName;
    public final int amountStars;

    public BountySummary(String targetName, int amountStars) {
        // A null or blank name becomes "Unknown" and a negative amount becomes 0, so decoded and
        // locally built summaries meet the same bounds.
        this.targetName = targetName == null || targetName.isBlank() ? "Unknown" : targetName;
        this.amountStars = Math.max(0, amountStars);
    }

    public static BountySummary from(BountyRecord record) {
        return new BountySummary(record.targetName, record.amountStars);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(targetName, 64);
        buf.m_130130_(amountStars);
    }

    public static BountySummary decode(FriendlyByteBuf buf) {
        return new BountySummary(buf.m_130136_(64), buf.m_130242_());
    }
}
