// Stand-in for the Recruits mod's faction manager: factions by id, saved in the overworld's data.
package com.talhanation.recruits.world;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class RecruitsFactionManager {
    private final Map<String, RecruitsFaction> factions = new LinkedHashMap<>();

    public RecruitsFaction getFactionByStringID(String id) { return factions.get(id); }
    public void addFaction(RecruitsFaction faction) { factions.put(faction.getStringID(), faction); }
    public void removeFaction(String id) { factions.remove(id); }

    /** Writes every faction into the level's "recruits_factions" data (on disk at the next world save). */
    public void save(ServerLevel level) {
        CompoundTag all = new CompoundTag();
        factions.forEach((id, f) -> all.m_128365_(id, f.save()));
        Data data = data(level);
        data.tag = all;
        data.m_77762_();
    }

    public static RecruitsFactionManager load(ServerLevel level) {
        RecruitsFactionManager manager = new RecruitsFactionManager();
        CompoundTag all = data(level).tag;
        for (String id : all.m_128431_()) manager.addFaction(RecruitsFaction.load(id, all.m_128469_(id)));
        return manager;
    }

    private static Data data(ServerLevel level) {
        return level.m_8895_().m_164861_(Data::new, () -> new Data(new CompoundTag()), "recruits_factions");
    }

    private static final class Data extends SavedData {
        CompoundTag tag;

        Data(CompoundTag tag) { this.tag = tag; }

        @Override public CompoundTag m_7176_(CompoundTag out) { return tag; }
    }
}
