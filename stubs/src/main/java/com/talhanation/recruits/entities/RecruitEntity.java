// Stand-in for the Recruits mod's troop entity (recruit, shieldman, bowman, horseman): owner, follow
// and aggro state, and disband.
package com.talhanation.recruits.entities;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import com.talhanation.recruits.RecruitEvents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class RecruitEntity extends Mob {
    private UUID owner;
    private boolean owned;
    private int followState, aggroState;

    public RecruitEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Nullable public UUID getOwnerUUID() { return owner; }
    public void setOwnerUUID(Optional<UUID> uuid) { owner = uuid.orElse(null); }
    public boolean getIsOwned() { return owned; }
    public void setIsOwned(boolean value) { owned = value; }
    /** 2: follows its owner. */
    public int getFollowState() { return followState; }
    public void setFollowState(int state) { followState = state; }
    public void setAggroState(int state) { aggroState = state; }

    /** Releases the troop: the owner's unit count drops by one, and it leaves its team unless keepTeam. */
    public void disband(@Nullable Player player, boolean keepTeam, boolean notify) {
        if (owned && owner != null && RecruitEvents.recruitsPlayerUnitManager != null) {
            RecruitEvents.recruitsPlayerUnitManager.removeRecruits(owner, 1);
        }
        owner = null;
        owned = false;
        followState = 0;
        Scoreboard scoreboard = m_9236_() == null ? null : m_9236_().m_6188_();
        PlayerTeam team = scoreboard == null ? null : scoreboard.m_83500_(m_6302_());
        if (!keepTeam && team != null) scoreboard.m_6519_(m_6302_(), team);
    }

    @Override public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Owned", owned);
        tag.m_128405_("FollowState", followState);
        tag.m_128405_("AggroState", aggroState);
        return tag;
    }

    @Override public void loadData(CompoundTag tag) {
        super.loadData(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        owned = tag.m_128471_("Owned");
        followState = tag.m_128451_("FollowState");
        aggroState = tag.m_128451_("AggroState");
    }
}
