/*
 * Carries a player's faith state: whether a faith is chosen, its id and name, piety, change and
 * prayer permissions, the change cooldown, the holy site and the active blessing. The constructor
 * turns null strings into empty ones and clamps the numbers, so values decoded from the buffer
 * meet the same bounds as locally built ones. encode and decode must list the eleven fields in the
 * same order with the same length limits.
 */
package com.ralnovex.core.network;

import com.ralnovex.core.religion.FaithService;

import net.minecraft.network.FriendlyByteBuf;

public class FaithSummary {
    public final boolean selected;
    public final String faithId;
    public final String faithName;
    public final int piety;
    public final boolean canChange;
    public final int changeCooldownDays;
    public final boolean canPray;
    public final boolean prayedToday;
    public final String holySiteName;
    public final String blessingName;
    public final int blessingMinutes;

    public FaithSummary(boolean selected, String faithId, String faithName, int piety,
                        boolean canChange, int changeCooldownDays, boolean canPray, boolean prayedToday,
                        String holySiteName, String blessingName, int blessingMinutes) {
        this.selected = selected;
        this.faithId = safe(faithId);
        this.faithName = safe(faithName);
        // Piety stays between 0 and FaithService.MAX_PIETY: a negative value becomes 0, and
        // anything above the cap becomes the cap.
        this.piety = Math.max(0, Math.min(FaithService.MAX_PIETY, piety));
        this.canChange = canChange;
        this.changeCooldownDays = Math.max(0, changeCooldownDays);
        this.canPray = canPray;
        this.prayedToday = prayedToday;
        this.holySiteName = safe(holySiteName);
        this.blessingName = safe(blessingName);
        this.blessingMinutes = Math.max(0, blessingMinutes);
    }

    /**
     * Default for a player without a faith: not selected, name shown as Unchosen, change allowed,
     * no prayer, and blessing None.
     */
    public static FaithSummary empty() {
        return new FaithSummary(false, "", "Unchosen", 0, true, 0, false, false, "", "None", 0);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(selected);
        buf.m_130072_(faithId, 64);
        buf.m_130072_(faithName, 128);
        buf.m_130130_(piety);
        buf.writeBoolean(canChange);
        buf.m_130130_(changeCooldownDays);
        buf.writeBoolean(canPray);
        buf.writeBoolean(prayedToday);
        buf.m_130072_(holySiteName, 128);
        buf.m_130072_(blessingName, 128);
        buf.m_130130_(blessingMinutes);
    }

    /**
     * The argument order is the wire order, matching encode field for field.
     */
    public static FaithSummary decode(FriendlyByteBuf buf) {
        return new FaithSummary(
                buf.readBoolean(),
                buf.m_130136_(64),
                buf.m_130136_(128),
                buf.m_130242_(),
                buf.readBoolean(),
                buf.m_130242_(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130242_()
        );
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
