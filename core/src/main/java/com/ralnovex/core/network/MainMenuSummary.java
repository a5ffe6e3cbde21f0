/*
 * Bundles what the main menu shows about one player (region, class and rank, influence, purse,
 * bounties, faith, character profile and house) into an immutable value sent over the network. The
 * server builds it in from by reading the player's capabilities, the region and class registries,
 * the bounty, faith and house services and the saved profile data. encode writes it to a buffer,
 * and decode reads it back in the same field order. Both paths end in the constructor, which
 * replaces nulls and clamps numbers, so a received summary keeps the same bounds as a built one.
 */
package com.ralnovex.core.network;

import com.ralnovex.core.config.ClassManager;
import com.ralnovex.core.config.RegionManager;
import com.ralnovex.core.economy.BountyService;
import com.ralnovex.core.house.HouseService;
import com.ralnovex.core.player.ClassCapability;
import com.ralnovex.core.player.IClassData;
import com.ralnovex.core.player.IRegionData;
import com.ralnovex.core.player.RegionCapability;
import com.ralnovex.core.profile.CharacterProfileRecord;
import com.ralnovex.core.profile.CharacterProfileSavedData;
import com.ralnovex.core.progression.ClassProgression;
import com.ralnovex.core.religion.FaithService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public class MainMenuSummary {
    public final String regionId;
    public final String regionName;
    public final String classId;
    public final String className;
    public final int classXp;
    public final int classRank;
    public final String classRankTitle;
    public final int personalInfluence;
    public final int purseStars;
    public final int ownBountyStars;
    public final List<BountySummary> bounties;
    public final FaithSummary faith;
    public final String profileTitle;
    public final int profileAge;
    public final String profileBiography;
    public final HouseSummary house;

    /**
     * Normalizes every input: null strings become empty, negative numbers become 0, the rank is
     * held to 1..5 (7 becomes 5 and 0 becomes 1), and null faith or house becomes its empty form.
     */
    public MainMenuSummary(String regionId, String regionName, String classId, String className, int classXp,
                           int classRank, String classRankTitle, int personalInfluence, int purseStars, int ownBountyStars, List<BountySummary> bounties,
                           FaithSummary faith, String profileTitle, int profileAge, String profileBiography, HouseSummary house) {
        this.regionId = safe(regionId);
        this.regionName = safe(regionName);
        this.classId = safe(classId);
        this.className = safe(className);
        this.classXp = Math.max(0, classXp);
        this.classRank = Math.max(1, Math.min(5, classRank));
        this.classRankTitle = safe(classRankTitle);
        this.personalInfluence = Math.max(0, personalInfluence);
        this.purseStars = Math.max(0, purseStars);
        this.ownBountyStars = Math.max(0, ownBountyStars);
        // List.copyOf returns an unmodifiable list and throws if any element is null, so callers
        // must not pass null bounty entries.
        this.bounties = bounties == null ? List.of() : List.copyOf(bounties);
        this.faith = faith == null ? FaithSummary.empty() : faith;
        this.profileTitle = safe(profileTitle);
        this.profileAge = Math.max(0, profileAge);
        this.profileBiography = safe(profileBiography);
        this.house = house == null ? HouseSummary.empty("", "") : house;
    }

    /**
     * Each value has a fallback. Without the region or class capability, the ids are empty and the
     * numbers are 0. A region or class id missing from its registry is shown under the id itself.
     */
    public static MainMenuSummary from(ServerPlayer player) {
        String regionId = player.getCapability(RegionCapability.INSTANCE).map(IRegionData::getRegion).orElse("");
        String regionName = RegionManager.find(regionId).map(region -> region.name).orElse(regionId);
        String classId = player.getCapability(ClassCapability.INSTANCE).map(IClassData::getPlayerClass).orElse("");
        int classXp = player.getCapability(ClassCapability.INSTANCE).map(IClassData::getClassXp).orElse(0);
        String className = ClassManager.find(classId).map(playerClass -> playerClass.name).orElse(classId);
        // Rank and title are derived from the XP here rather than read from stored state, so they
        // match the XP that is sent.
        int rank = ClassProgression.rankForXp(classXp);
        String rankTitle = ClassProgression.titleFor(classId, rank);
        int personalInfluence = player.getCapability(ClassCapability.INSTANCE).map(IClassData::getInfluence).orElse(0);
        int purseStars = player.getCapability(ClassCapability.INSTANCE).map(IClassData::getCoinPurse).orElse(0);
        int ownBountyStars = BountyService.amount(player.m_20194_(), player);
        // Only the first 25 active bounties, in the order the service returns them, are
        // summarized; encode and decode use the same cap.
        List<BountySummary> bounties = BountyService.active(player.m_20194_()).stream()
                .limit(25)
                .map(BountySummary::from)
                .toList();
        // The profile's title, age and biography still pass through the constructor's null and
        // negative checks.
        CharacterProfileRecord profile = CharacterProfileSavedData.get(player.m_20194_()).profile(player.m_20148_());
        return new MainMenuSummary(regionId, regionName, classId, className, classXp, rank, rankTitle, personalInfluence, purseStars, ownBountyStars, bounties,
                FaithService.summary(player),
                profile.title, profile.age, profile.biography, HouseService.summary(player));
    }

    /**
     * The reader has no field markers, so the field order and each string's length limit must
     * match decode exactly. Any added, removed or reordered field needs the same change there. The
     * bounty count goes before the entries so the reader knows how many to read.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(regionId, 64);
        buf.m_130072_(regionName, 128);
        buf.m_130072_(classId, 64);
        buf.m_130072_(className, 128);
        buf.m_130130_(classXp);
        buf.m_130130_(classRank);
        buf.m_130072_(classRankTitle, 128);
        buf.m_130130_(personalInfluence);
        buf.m_130130_(purseStars);
        buf.m_130130_(ownBountyStars);
        int bountyCount = Math.min(25, bounties.size());
        buf.m_130130_(bountyCount);
        for (int i = 0; i < bountyCount; i++) {
            bounties.get(i).encode(buf);
        }
        faith.encode(buf);
        buf.m_130072_(profileTitle, 64);
        buf.m_130130_(profileAge);
        buf.m_130072_(profileBiography, 256);
        house.encode(buf);
    }

    /**
     * Mirrors encode field by field. The bounty count is held to 0..25 before the list is
     * allocated, and the constructor re-clamps the numbers, so a received rank of 9 arrives as 5.
     */
    public static MainMenuSummary decode(FriendlyByteBuf buf) {
        String regionId = buf.m_130136_(64);
        String regionName = buf.m_130136_(128);
        String classId = buf.m_130136_(64);
        String className = buf.m_130136_(128);
        int classXp = buf.m_130242_();
        int classRank = buf.m_130242_();
        String classRankTitle = buf.m_130136_(128);
        int personalInfluence = buf.m_130242_();
        int purseStars = buf.m_130242_();
        int ownBountyStars = buf.m_130242_();
        int bountyCount = Math.max(0, Math.min(25, buf.m_130242_()));
        List<BountySummary> bounties = new ArrayList<>(bountyCount);
        for (int i = 0; i < bountyCount; i++) {
            bounties.add(BountySummary.decode(buf));
        }
        FaithSummary faith = FaithSummary.decode(buf);
        String profileTitle = buf.m_130136_(64);
        int profileAge = buf.m_130242_();
        String profileBiography = buf.m_130136_(256);
        HouseSummary house = HouseSummary.decode(buf);
        return new MainMenuSummary(regionId, regionName, classId, className, classXp, classRank, classRankTitle, personalInfluence, purseStars, ownBountyStars, bounties, faith,
                profileTitle, profileAge, profileBiography, house);
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
