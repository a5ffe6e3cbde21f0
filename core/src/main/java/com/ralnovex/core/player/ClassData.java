/*
 * Holds one player's class state (class id, class XP, influence, coin purse, fractional influence
 * and per-day influence counters) and converts it to and from a CompoundTag. Each int setter
 * clamps its input so the stored value is never negative, and load applies the same lower bounds
 * to what it reads. The fraction is also capped below 1. The day key is the only numeric field
 * stored without any bound.
 */
package com.ralnovex.core.player;

import net.minecraft.nbt.CompoundTag;

public class ClassData implements IClassData {
    /**
     * Empty string marks "no class"; setPlayerClass maps null to empty so hasClass sees it as
     * blank.
     */
    private String playerClass = "";
    private int classXp = 0;
    private int influence = 0;
    private int coinPurse = 0;
    /**
     * Kept within [0, 0.999999] by both the setter and load, so it stays strictly below 1.
     */
    private double influenceFraction = 0.0D;
    private int naturalXpTowardInfluence = 0;
    private int merchantTradesTowardInfluence = 0;
    /**
     * Unlike the other counters, this accepts any long, including negative values.
     */
    private long influenceDayKey = 0L;
    private int classInfluenceToday = 0;
    private int merchantInfluenceToday = 0;
    private int warInfluenceToday = 0;

    @Override
    public String getPlayerClass() {
        return playerClass;
    }

    @Override
    public void setPlayerClass(String classId) {
        this.playerClass = classId == null ? "" : classId;
    }

    @Override
    public int getClassXp() {
        return classXp;
    }

    @Override
    public void setClassXp(int xp) {
        this.classXp = Math.max(0, xp);
    }

    @Override
    public int getInfluence() {
        return influence;
    }

    @Override
    public void setInfluence(int influence) {
        this.influence = Math.max(0, influence);
    }

    @Override
    public int getCoinPurse() {
        return coinPurse;
    }

    @Override
    public void setCoinPurse(int coinPurse) {
        this.coinPurse = Math.max(0, coinPurse);
    }

    @Override
    public double getInfluenceFraction() {
        return influenceFraction;
    }

    @Override
    public void setInfluenceFraction(double influenceFraction) {
        // Clamps into [0, 0.999999]. For example, 1.5 becomes 0.999999, -0.2 becomes 0.0, and 0.25
        // is kept as is.
        this.influenceFraction = Math.max(0.0D, Math.min(0.999999D, influenceFraction));
    }

    @Override
    public int getNaturalXpTowardInfluence() {
        return naturalXpTowardInfluence;
    }

    @Override
    public void setNaturalXpTowardInfluence(int value) {
        this.naturalXpTowardInfluence = Math.max(0, value);
    }

    @Override
    public int getMerchantTradesTowardInfluence() {
        return merchantTradesTowardInfluence;
    }

    @Override
    public void setMerchantTradesTowardInfluence(int value) {
        this.merchantTradesTowardInfluence = Math.max(0, value);
    }

    @Override
    public long getInfluenceDayKey() {
        return influenceDayKey;
    }

    @Override
    public void setInfluenceDayKey(long value) {
        this.influenceDayKey = value;
    }

    @Override
    public int getClassInfluenceToday() {
        return classInfluenceToday;
    }

    @Override
    public void setClassInfluenceToday(int value) {
        this.classInfluenceToday = Math.max(0, value);
    }

    @Override
    public int getMerchantInfluenceToday() {
        return merchantInfluenceToday;
    }

    @Override
    public void setMerchantInfluenceToday(int value) {
        this.merchantInfluenceToday = Math.max(0, value);
    }

    @Override
    public int getWarInfluenceToday() {
        return warInfluenceToday;
    }

    @Override
    public void setWarInfluenceToday(int value) {
        this.warInfluenceToday = Math.max(0, value);
    }

    /**
     * Writes every field under a fixed key. load reads the same keys, so a key renamed here but
     * not there loses that value on the next load.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Class", playerClass);
        tag.m_128405_("ClassXp", classXp);
        tag.m_128405_("Influence", influence);
        tag.m_128405_("CoinPurse", coinPurse);
        tag.m_128347_("InfluenceFraction", influenceFraction);
        tag.m_128405_("NaturalXpTowardInfluence", naturalXpTowardInfluence);
        tag.m_128405_("MerchantTradesTowardInfluence", merchantTradesTowardInfluence);
        tag.m_128356_("InfluenceDayKey", influenceDayKey);
        tag.m_128405_("ClassInfluenceToday", classInfluenceToday);
        tag.m_128405_("MerchantInfluenceToday", merchantInfluenceToday);
        tag.m_128405_("WarInfluenceToday", warInfluenceToday);
        return tag;
    }

    /**
     * Reads back the keys written by save and reapplies the setters' lower bounds, so stored
     * negatives come back as 0.
     */
    public void load(CompoundTag tag) {
        // Assigns the stored string directly rather than through setPlayerClass, so the
        // null-to-empty mapping is not applied here.
        this.playerClass = tag.m_128461_("Class");
        this.classXp = Math.max(0, tag.m_128451_("ClassXp"));
        this.influence = Math.max(0, tag.m_128451_("Influence"));
        this.coinPurse = Math.max(0, tag.m_128451_("CoinPurse"));
        // The fraction is read only when the check on its key passes; otherwise it falls back to
        // 0.0. A value that is read is clamped to the same range as in setInfluenceFraction.
        this.influenceFraction = tag.m_128425_("InfluenceFraction", 6)
            ? Math.max(0.0D, Math.min(0.999999D, tag.m_128459_("InfluenceFraction"))) : 0.0D;
        this.naturalXpTowardInfluence = Math.max(0, tag.m_128451_("NaturalXpTowardInfluence"));
        this.merchantTradesTowardInfluence = Math.max(0, tag.m_128451_("MerchantTradesTowardInfluence"));
        // Copied exactly as read, matching setInfluenceDayKey's lack of clamping.
        this.influenceDayKey = tag.m_128454_("InfluenceDayKey");
        this.classInfluenceToday = Math.max(0, tag.m_128451_("ClassInfluenceToday"));
        this.merchantInfluenceToday = Math.max(0, tag.m_128451_("MerchantInfluenceToday"));
        this.warInfluenceToday = Math.max(0, tag.m_128451_("WarInfluenceToday"));
    }
}
