/*
 * Capability contract for per-player class data: accessors for class, XP, influence, coins and
 * daily influence counters, plus two default helpers built on them. @AutoRegisterCapability has
 * Forge register it without a manual registration call.
 */
package com.ralnovex.core.player;

import net.minecraftforge.common.capabilities.AutoRegisterCapability;

@AutoRegisterCapability
public interface IClassData {
    String getPlayerClass();

    void setPlayerClass(String classId);

    int getClassXp();

    void setClassXp(int xp);

    int getInfluence();

    void setInfluence(int influence);

    int getCoinPurse();

    void setCoinPurse(int coinPurse);

    double getInfluenceFraction();

    void setInfluenceFraction(double fraction);

    int getNaturalXpTowardInfluence();

    void setNaturalXpTowardInfluence(int value);

    int getMerchantTradesTowardInfluence();

    void setMerchantTradesTowardInfluence(int value);

    long getInfluenceDayKey();

    void setInfluenceDayKey(long value);

    int getClassInfluenceToday();

    void setClassInfluenceToday(int value);

    int getMerchantInfluenceToday();

    void setMerchantInfluenceToday(int value);

    int getWarInfluenceToday();

    void setWarInfluenceToday(int value);

    /**
     * Goes through the getter and setter, so the implementation's clamping still applies. With
     * ClassData, adding -50 to 30 XP stores 0.
     */
    default void addClassXp(int amount) {
        setClassXp(getClassXp() + amount);
    }

    /**
     * Null, empty and whitespace-only ids all count as having no class.
     */
    default boolean hasClass() {
        String playerClass = getPlayerClass();
        return playerClass != null && !playerClass.isBlank();
    }
}
