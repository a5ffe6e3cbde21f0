/*
 * Holds one war between an attacker realm and a defender realm, with who declared it, the game
 * time it began and the settlements already given a defence reward. It converts to and from a
 * CompoundTag. involves and other answer questions from either side.
 */
package com.ralnovex.core.house;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/** An open war between two realms. */
public class HouseWar {
	public final String attackerRealmId;
	public final String defenderRealmId;
	public final String declaredBy;
	public final long startedGameTime;
	/**
	 * An insertion-ordered set, so each settlement can be rewarded once per war and saves keep
	 * their order.
	 */
	private final Set<String> defenceRewardedSettlements = new LinkedHashSet<>();

	public HouseWar(String attackerRealmId, String defenderRealmId, String declaredBy, long startedGameTime) {
		// Null ids become empty strings, so involves, other and save never see null.
		this.attackerRealmId = attackerRealmId == null ? "" : attackerRealmId;
		this.defenderRealmId = defenderRealmId == null ? "" : defenderRealmId;
		this.declaredBy = declaredBy == null ? "" : declaredBy;
		this.startedGameTime = startedGameTime;
	}

	public boolean involves(String realmId) {
		return attackerRealmId.equals(realmId) || defenderRealmId.equals(realmId);
	}

	public String other(String realmId) {
		if (attackerRealmId.equals(realmId)) {
			return defenderRealmId;
		}
		if (defenderRealmId.equals(realmId)) {
			return attackerRealmId;
		}
		// A realm not in this war gets the empty string, not null.
		return "";
	}

	/** Records a settlement's defence reward for this war; true only the first time. */
	public boolean markDefenceRewarded(String settlementId) {
		// Null or blank ids return false without being recorded; a repeated id returns false
		// because the set already holds it.
		return settlementId != null && !settlementId.isBlank() && defenceRewardedSettlements.add(settlementId);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("AttackerRealm", attackerRealmId);
		tag.m_128359_("DefenderRealm", defenderRealmId);
		tag.m_128359_("DeclaredBy", declaredBy);
		tag.m_128356_("StartedGameTime", startedGameTime);
		ListTag defended = new ListTag();
		for (String id : defenceRewardedSettlements) {
			defended.add(StringTag.m_129297_(id));
		}
		tag.m_128365_("DefenceRewardedSettlements", defended);
		return tag;
	}

	public static HouseWar load(CompoundTag tag) {
		HouseWar war = new HouseWar(
				tag.m_128461_("AttackerRealm"),
				tag.m_128461_("DefenderRealm"),
				tag.m_128461_("DeclaredBy"),
				tag.m_128454_("StartedGameTime"));
		// NBT type id 8 = string
		ListTag defended = tag.m_128437_("DefenceRewardedSettlements", 8);
		for (int i = 0; i < defended.size(); i++) {
			String id = defended.m_128778_(i);
			// Blank entries are skipped, matching markDefenceRewarded, which never stores them.
			if (!id.isBlank()) {
				war.defenceRewardedSettlements.add(id);
			}
		}
		return war;
	}
}
