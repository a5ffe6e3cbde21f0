/*
 * Keeps the server-wide store of houses, settlements, territory claims, sieges, bounties and wars,
 * plus the pending invites and offers between houses. Each is held in an insertion-ordered map
 * keyed by an id, a player UUID or a composed string key. Query methods scan or look up these
 * maps. Every mutating method updates a map and then calls m_77762_, some only when something was
 * actually removed. get hands load and the no-argument constructor to m_164861_ under DATA_NAME;
 * m_7176_ writes each map as a list under a fixed tag name, and load reads those names back, drops
 * malformed entries and repairs links between records.
 */
package com.ralnovex.core.house;

import com.ralnovex.core.economy.BountyRecord;
import com.ralnovex.core.territory.SiegeRecord;
import com.ralnovex.core.territory.TerritoryClaim;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class HouseSavedData extends SavedData {
	private static final String DATA_NAME = "westeros_core_houses";

	/**
	 * Keyed by HouseRecord.id. LinkedHashMap keeps insertion order, which fixes the order of saved
	 * lists and decides which house houseFor finds first.
	 */
	private final Map<String, HouseRecord> houses = new LinkedHashMap<>();
	private final Map<String, SettlementRecord> settlements = new LinkedHashMap<>();
	/**
	 * One pending invite per target player: putInvite with the same UUID replaces the earlier one.
	 */
	private final Map<UUID, PendingHouseInvite> invites = new LinkedHashMap<>();
	/**
	 * Keyed by vassal house id, so a house has at most one outstanding fealty offer.
	 */
	private final Map<String, PendingFealtyOffer> fealtyOffers = new LinkedHashMap<>();
	/**
	 * Keyed by directionalKey, so an offer from A to B and one from B to A are separate entries.
	 */
	private final Map<String, PendingAllianceOffer> allianceOffers = new LinkedHashMap<>();
	/**
	 * Keyed by pairKey, so at most one war exists per pair of realms, whichever side attacked.
	 */
	private final Map<String, HouseWar> wars = new LinkedHashMap<>();
	private final Map<String, PendingPeaceOffer> peaceOffers = new LinkedHashMap<>();
	/**
	 * Keyed by TerritoryClaim.key of dimension and chunk coordinates, so there is one claim per
	 * chunk.
	 */
	private final Map<String, TerritoryClaim> claims = new LinkedHashMap<>();
	/**
	 * Keyed by settlement id, so there is one siege per settlement.
	 */
	private final Map<String, SiegeRecord> sieges = new LinkedHashMap<>();
	private final Map<UUID, BountyRecord> bounties = new LinkedHashMap<>();
	/**
	 * Long.MIN_VALUE stands for no day recorded yet; load restores it when the tag lacks
	 * LastEconomyDay.
	 */
	private long lastEconomyDay = Long.MIN_VALUE;

	public static HouseSavedData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(HouseSavedData::load, HouseSavedData::new, DATA_NAME);
	}

	public Collection<HouseRecord> houses() {
		return houses.values();
	}

	public long lastEconomyDay() {
		return lastEconomyDay;
	}

	public void setLastEconomyDay(long day) {
		lastEconomyDay = day;
		m_77762_();
	}

	public Collection<SettlementRecord> settlements() {
		return settlements.values();
	}

	public Collection<BountyRecord> bounties() {
		return bounties.values();
	}

	public Optional<BountyRecord> bounty(UUID targetUuid) {
		return Optional.ofNullable(bounties.get(targetUuid));
	}

	/**
	 * Adds {@code amountStars} to the standing bounty on a player, creating the
	 * record if there is none. Contributions accumulate, capped at
	 * {@link Integer#MAX_VALUE}.
	 */
	public BountyRecord addBounty(UUID targetUuid, String targetName, int amountStars) {
		// Negative amounts count as zero, so the call can create a record but never lowers one. A
		// new record made with zero stars is dropped on the next load, which keeps only positive
		// amounts.
		int add = Math.max(0, amountStars);
		BountyRecord existing = bounties.get(targetUuid);
		if (existing == null) {
			existing = new BountyRecord(targetUuid, targetName, add);
			bounties.put(targetUuid, existing);
		} else {
			// Summing in long avoids int overflow before the cap: 2,147,483,000 plus 1,000 gives
			// 2,147,484,000, which min cuts to 2,147,483,647.
			long next = (long) existing.amountStars + add;
			existing.amountStars = (int) Math.min(Integer.MAX_VALUE, next);
			// A null or blank name keeps the stored one, so callers without a name do not erase
			// it.
			if (targetName != null && !targetName.isBlank()) {
				existing.targetName = targetName;
			}
		}
		m_77762_();
		return existing;
	}

	/** Removes and returns the standing bounty on a player, or null if there is none. */
	public BountyRecord removeBounty(UUID targetUuid) {
		BountyRecord removed = bounties.remove(targetUuid);
		if (removed != null) {
			m_77762_();
		}
		return removed;
	}

	public Optional<SettlementRecord> settlement(String id) {
		return Optional.ofNullable(settlements.get(id));
	}

	public Collection<TerritoryClaim> claims() {
		return claims.values();
	}

	public Optional<TerritoryClaim> claim(String dimension, int chunkX, int chunkZ) {
		// Looks up with the same key that putClaim stores under, so the dimension string must
		// match exactly.
		return Optional.ofNullable(claims.get(TerritoryClaim.key(dimension, chunkX, chunkZ)));
	}

	public List<TerritoryClaim> claimsForHouse(String houseId) {
		// A null houseId matches nothing and yields an empty list; the same guard appears in the
		// other ForHouse, vassal and offer queries.
		return claims.values().stream().filter(claim -> houseId != null && houseId.equals(claim.ownerHouseId)).toList();
	}

	public Collection<SiegeRecord> sieges() {
		return sieges.values();
	}

	public Optional<SiegeRecord> siege(String settlementId) {
		return Optional.ofNullable(sieges.get(settlementId));
	}

	public List<SiegeRecord> siegesForHouse(String houseId) {
		return sieges.values().stream()
				.filter(siege -> houseId != null
						&& (houseId.equals(siege.attackerHouseId) || houseId.equals(siege.defenderHouseId)))
				.toList();
	}

	public List<SettlementRecord> settlementsForHouse(String houseId) {
		return settlements.values().stream()
				.filter(settlement -> houseId != null && houseId.equals(settlement.ownerHouseId))
				.toList();
	}

	public Optional<HouseRecord> house(String id) {
		return Optional.ofNullable(houses.get(id));
	}

	public Optional<HouseRecord> houseFor(UUID playerUuid) {
		// If more than one house contains the player, the first in insertion order wins.
		return houses.values().stream().filter(house -> house.contains(playerUuid)).findFirst();
	}

	public List<HouseRecord> vassalsOf(String liegeHouseId) {
		return houses.values().stream()
				.filter(house -> liegeHouseId != null && liegeHouseId.equals(house.liegeHouseId))
				.toList();
	}

	public Optional<PendingHouseInvite> inviteFor(UUID playerUuid) {
		return Optional.ofNullable(invites.get(playerUuid));
	}

	public Optional<PendingFealtyOffer> fealtyOfferFrom(String vassalHouseId) {
		return Optional.ofNullable(fealtyOffers.get(vassalHouseId));
	}

	public List<PendingFealtyOffer> fealtyOffersTo(String liegeHouseId) {
		return fealtyOffers.values().stream()
				.filter(offer -> liegeHouseId != null && liegeHouseId.equals(offer.liegeHouseId))
				.toList();
	}

	public Optional<PendingAllianceOffer> allianceOffer(String fromHouseId, String toHouseId) {
		// Direction matters: allianceOffer(b, a) does not find an offer from a to b.
		return Optional.ofNullable(allianceOffers.get(directionalKey(fromHouseId, toHouseId)));
	}

	public List<PendingAllianceOffer> allianceOffersTo(String toHouseId) {
		return allianceOffers.values().stream()
				.filter(offer -> toHouseId != null && toHouseId.equals(offer.toHouseId))
				.toList();
	}

	public List<PendingAllianceOffer> allianceOffersFrom(String fromHouseId) {
		return allianceOffers.values().stream()
				.filter(offer -> fromHouseId != null && fromHouseId.equals(offer.fromHouseId))
				.toList();
	}

	public Optional<HouseWar> warBetween(String realmA, String realmB) {
		// pairKey sorts the ids, so warBetween(a, b) and warBetween(b, a) return the same war.
		return Optional.ofNullable(wars.get(pairKey(realmA, realmB)));
	}

	public List<HouseWar> warsForRealm(String realmId) {
		return wars.values().stream().filter(war -> war.involves(realmId)).toList();
	}

	public boolean realmAtWar(String realmId) {
		return wars.values().stream().anyMatch(war -> war.involves(realmId));
	}

	public Optional<PendingPeaceOffer> peaceOffer(String fromRealmId, String toRealmId) {
		return Optional.ofNullable(peaceOffers.get(directionalKey(fromRealmId, toRealmId)));
	}

	public List<PendingPeaceOffer> peaceOffersTo(String toRealmId) {
		return peaceOffers.values().stream()
				.filter(offer -> toRealmId != null && toRealmId.equals(offer.toRealmId))
				.toList();
	}

	public List<PendingPeaceOffer> peaceOffersFrom(String fromRealmId) {
		return peaceOffers.values().stream()
				.filter(offer -> fromRealmId != null && fromRealmId.equals(offer.fromRealmId))
				.toList();
	}

	/**
	 * Replaces any house with the same id.
	 */
	public void putHouse(HouseRecord house) {
		houses.put(house.id, house);
		m_77762_();
	}

	/**
	 * Cascades the removal: pending invites, offers and wars that name the house go, as do its
	 * claims and sieges, and other records that point at it are cleared in place. Peace offers and
	 * wars are matched on realm ids, so the id is compared as a realm id there. m_77762_ is called
	 * even when no house had this id.
	 */
	public void removeHouse(String id) {
		houses.remove(id);
		invites.entrySet().removeIf(entry -> entry.getValue().houseId.equals(id));
		fealtyOffers.entrySet().removeIf(entry ->
				entry.getValue().vassalHouseId.equals(id) || entry.getValue().liegeHouseId.equals(id));
		allianceOffers.entrySet().removeIf(entry ->
				entry.getValue().fromHouseId.equals(id) || entry.getValue().toHouseId.equals(id));
		peaceOffers.entrySet().removeIf(entry ->
				entry.getValue().fromRealmId.equals(id) || entry.getValue().toRealmId.equals(id));
		wars.entrySet().removeIf(entry -> entry.getValue().involves(id));
		claims.entrySet().removeIf(entry -> id.equals(entry.getValue().ownerHouseId));
		sieges.entrySet().removeIf(entry -> id.equals(entry.getValue().attackerHouseId)
				|| id.equals(entry.getValue().defenderHouseId));
		// Liege links are blanked rather than removed, and the id is dropped from every remaining
		// house's ally and rival sets.
		for (HouseRecord house : houses.values()) {
			if (id.equals(house.liegeHouseId)) {
				house.liegeHouseId = "";
			}
			house.alliedHouseIds().remove(id);
			house.rivalHouseIds().remove(id);
		}
		// Owned settlements stay but become unowned, with an empty owner id.
		for (SettlementRecord settlement : settlements.values()) {
			if (id.equals(settlement.ownerHouseId)) {
				settlement.ownerHouseId = "";
			}
		}
		m_77762_();
	}

	public void putSettlement(SettlementRecord settlement) {
		settlements.put(settlement.id, settlement);
		m_77762_();
	}

	public void removeSettlement(String id) {
		// An unknown id returns early, without touching sieges or seats and without calling
		// m_77762_.
		if (settlements.remove(id) == null) {
			return;
		}
		// Sieges are keyed by settlement id, so the settlement's siege goes with it.
		sieges.remove(id);
		for (HouseRecord house : houses.values()) {
			if (id.equals(house.seatSettlementId)) {
				house.seatSettlementId = "";
			}
		}
		m_77762_();
	}

	public void putClaim(TerritoryClaim claim) {
		// claim.key() must give the same string as TerritoryClaim.key used in claim and
		// removeClaim, or lookups miss this entry.
		claims.put(claim.key(), claim);
		m_77762_();
	}

	public void removeClaim(String dimension, int chunkX, int chunkZ) {
		if (claims.remove(TerritoryClaim.key(dimension, chunkX, chunkZ)) != null) {
			m_77762_();
		}
	}

	public void removeClaimsForHouse(String houseId) {
		// m_77762_ is called only when at least one claim was removed; a null houseId removes
		// nothing.
		if (claims.entrySet().removeIf(entry -> houseId != null && houseId.equals(entry.getValue().ownerHouseId))) {
			m_77762_();
		}
	}

	public void putSiege(SiegeRecord siege) {
		sieges.put(siege.settlementId, siege);
		m_77762_();
	}

	public void removeSiege(String settlementId) {
		if (sieges.remove(settlementId) != null) {
			m_77762_();
		}
	}

	public void putInvite(PendingHouseInvite invite) {
		invites.put(invite.targetUuid, invite);
		m_77762_();
	}

	public void removeInvite(UUID target) {
		if (invites.remove(target) != null) {
			m_77762_();
		}
	}

	public void putFealtyOffer(PendingFealtyOffer offer) {
		fealtyOffers.put(offer.vassalHouseId, offer);
		m_77762_();
	}

	public void removeFealtyOfferFrom(String vassalHouseId) {
		if (fealtyOffers.remove(vassalHouseId) != null) {
			m_77762_();
		}
	}

	public void putAllianceOffer(PendingAllianceOffer offer) {
		allianceOffers.put(directionalKey(offer.fromHouseId, offer.toHouseId), offer);
		m_77762_();
	}

	public void removeAllianceOffer(String fromHouseId, String toHouseId) {
		if (allianceOffers.remove(directionalKey(fromHouseId, toHouseId)) != null) {
			m_77762_();
		}
	}

	/**
	 * Removes offers in either direction between any house of sideA and any house of sideB, while
	 * offers within one side stay. For example, sideA {a1} and sideB {b1, b2} removes a1->b2 and
	 * b1->a1.
	 */
	public void removeAllianceOffersBetween(Set<String> sideA, Set<String> sideB) {
		boolean removed = allianceOffers.entrySet().removeIf(entry -> {
			PendingAllianceOffer offer = entry.getValue();
			return (sideA.contains(offer.fromHouseId) && sideB.contains(offer.toHouseId))
					|| (sideB.contains(offer.fromHouseId) && sideA.contains(offer.toHouseId));
		});
		if (removed) {
			m_77762_();
		}
	}

	public void putWar(HouseWar war) {
		// Stored under the unordered pairKey, so a new war between the same two realms replaces
		// the old one whichever is attacker.
		wars.put(pairKey(war.attackerRealmId, war.defenderRealmId), war);
		m_77762_();
	}

	public void removeWar(String realmA, String realmB) {
		if (wars.remove(pairKey(realmA, realmB)) != null) {
			m_77762_();
		}
		// Peace offers between the two realms are cleared in both directions even when no war was
		// found.
		removePeaceOffersBetween(realmA, realmB);
	}

	public void putPeaceOffer(PendingPeaceOffer offer) {
		peaceOffers.put(directionalKey(offer.fromRealmId, offer.toRealmId), offer);
		m_77762_();
	}

	public void removePeaceOffer(String fromRealmId, String toRealmId) {
		if (peaceOffers.remove(directionalKey(fromRealmId, toRealmId)) != null) {
			m_77762_();
		}
	}

	public void removePeaceOffersBetween(String realmA, String realmB) {
		// Only offers between exactly these two realms are removed, in either direction.
		boolean removed = peaceOffers.entrySet().removeIf(entry -> {
			PendingPeaceOffer offer = entry.getValue();
			return (offer.fromRealmId.equals(realmA) && offer.toRealmId.equals(realmB))
					|| (offer.fromRealmId.equals(realmB) && offer.toRealmId.equals(realmA));
		});
		if (removed) {
			m_77762_();
		}
	}

	/**
	 * Lets callers that edit a fetched record in place, such as a HouseRecord from house(),
	 * trigger m_77762_, since such edits bypass the put and remove methods.
	 */
	public void changed() {
		m_77762_();
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128356_("LastEconomyDay", lastEconomyDay);
		ListTag housesTag = new ListTag();
		for (HouseRecord house : houses.values()) {
			housesTag.add(house.save());
		}
		tag.m_128365_("Houses", housesTag);
		ListTag settlementsTag = new ListTag();
		for (SettlementRecord settlement : settlements.values()) {
			settlementsTag.add(settlement.save());
		}
		tag.m_128365_("Settlements", settlementsTag);
		ListTag claimsTag = new ListTag();
		for (TerritoryClaim claim : claims.values()) {
			claimsTag.add(claim.save());
		}
		tag.m_128365_("Claims", claimsTag);
		ListTag siegesTag = new ListTag();
		for (SiegeRecord siege : sieges.values()) {
			siegesTag.add(siege.save());
		}
		tag.m_128365_("Sieges", siegesTag);
		ListTag bountiesTag = new ListTag();
		for (BountyRecord bounty : bounties.values()) {
			bountiesTag.add(bounty.save());
		}
		tag.m_128365_("Bounties", bountiesTag);
		ListTag invitesTag = new ListTag();
		for (PendingHouseInvite invite : invites.values()) {
			invitesTag.add(invite.save());
		}
		tag.m_128365_("Invites", invitesTag);
		ListTag fealtyTag = new ListTag();
		for (PendingFealtyOffer offer : fealtyOffers.values()) {
			fealtyTag.add(offer.save());
		}
		tag.m_128365_("FealtyOffers", fealtyTag);
		ListTag allianceTag = new ListTag();
		for (PendingAllianceOffer offer : allianceOffers.values()) {
			allianceTag.add(offer.save());
		}
		tag.m_128365_("AllianceOffers", allianceTag);
		ListTag warsTag = new ListTag();
		for (HouseWar war : wars.values()) {
			warsTag.add(war.save());
		}
		tag.m_128365_("Wars", warsTag);
		ListTag peaceTag = new ListTag();
		for (PendingPeaceOffer offer : peaceOffers.values()) {
			peaceTag.add(offer.save());
		}
		tag.m_128365_("PeaceOffers", peaceTag);
		return tag;
	}

	public static HouseSavedData load(CompoundTag tag) {
		HouseSavedData data = new HouseSavedData();
		// NBT type ids: 4 = long, 10 = compound
		data.lastEconomyDay = tag.m_128425_("LastEconomyDay", 4)
				? tag.m_128454_("LastEconomyDay")
				: Long.MIN_VALUE;
		ListTag housesTag = tag.m_128437_("Houses", 10);
		for (int i = 0; i < housesTag.size(); i++) {
			HouseRecord house = HouseRecord.load(housesTag.m_128728_(i));
			// Houses with a null or blank id are skipped because they cannot be keyed; settlements
			// below follow the same rule.
			if (house.id != null && !house.id.isBlank()) {
				data.houses.put(house.id, house);
			}
		}
		ListTag settlementsTag = tag.m_128437_("Settlements", 10);
		for (int i = 0; i < settlementsTag.size(); i++) {
			SettlementRecord settlement = SettlementRecord.load(settlementsTag.m_128728_(i));
			if (settlement.id != null && !settlement.id.isBlank()) {
				data.settlements.put(settlement.id, settlement);
			}
		}
		ListTag claimsTag = tag.m_128437_("Claims", 10);
		for (int i = 0; i < claimsTag.size(); i++) {
			TerritoryClaim claim = TerritoryClaim.load(claimsTag.m_128728_(i));
			// Claims with a blank owner are skipped; claims whose owner is not a loaded house are
			// removed later in the repair pass.
			if (!claim.ownerHouseId.isBlank()) {
				data.claims.put(claim.key(), claim);
			}
		}
		ListTag siegesTag = tag.m_128437_("Sieges", 10);
		for (int i = 0; i < siegesTag.size(); i++) {
			SiegeRecord siege = SiegeRecord.load(siegesTag.m_128728_(i));
			if (!siege.settlementId.isBlank()) {
				data.sieges.put(siege.settlementId, siege);
			}
		}
		ListTag bountiesTag = tag.m_128437_("Bounties", 10);
		for (int i = 0; i < bountiesTag.size(); i++) {
			CompoundTag bountyTag = bountiesTag.m_128728_(i);
			// Bounty entries without a Target field are skipped, and so are amounts of zero or
			// less.
			if (bountyTag.m_128403_("Target")) {
				BountyRecord bounty = BountyRecord.load(bountyTag);
				if (bounty.amountStars > 0) {
					data.bounties.put(bounty.targetUuid, bounty);
				}
			}
		}
		ListTag invitesTag = tag.m_128437_("Invites", 10);
		for (int i = 0; i < invitesTag.size(); i++) {
			CompoundTag inviteTag = invitesTag.m_128728_(i);
			// Invites likewise need a Target field; a later invite for the same player overwrites
			// an earlier one.
			if (inviteTag.m_128403_("Target")) {
				PendingHouseInvite invite = PendingHouseInvite.load(inviteTag);
				data.invites.put(invite.targetUuid, invite);
			}
		}
		ListTag fealtyTag = tag.m_128437_("FealtyOffers", 10);
		for (int i = 0; i < fealtyTag.size(); i++) {
			PendingFealtyOffer offer = PendingFealtyOffer.load(fealtyTag.m_128728_(i));
			// Offers and wars with a blank side are skipped, and their map keys are rebuilt with
			// directionalKey and pairKey rather than read from the tag.
			if (!offer.vassalHouseId.isBlank() && !offer.liegeHouseId.isBlank()) {
				data.fealtyOffers.put(offer.vassalHouseId, offer);
			}
		}
		ListTag allianceTag = tag.m_128437_("AllianceOffers", 10);
		for (int i = 0; i < allianceTag.size(); i++) {
			PendingAllianceOffer offer = PendingAllianceOffer.load(allianceTag.m_128728_(i));
			if (!offer.fromHouseId.isBlank() && !offer.toHouseId.isBlank()) {
				data.allianceOffers.put(directionalKey(offer.fromHouseId, offer.toHouseId), offer);
			}
		}
		ListTag warsTag = tag.m_128437_("Wars", 10);
		for (int i = 0; i < warsTag.size(); i++) {
			HouseWar war = HouseWar.load(warsTag.m_128728_(i));
			if (!war.attackerRealmId.isBlank() && !war.defenderRealmId.isBlank()) {
				data.wars.put(pairKey(war.attackerRealmId, war.defenderRealmId), war);
			}
		}
		ListTag peaceTag = tag.m_128437_("PeaceOffers", 10);
		for (int i = 0; i < peaceTag.size(); i++) {
			PendingPeaceOffer offer = PendingPeaceOffer.load(peaceTag.m_128728_(i));
			if (!offer.fromRealmId.isBlank() && !offer.toRealmId.isBlank()) {
				data.peaceOffers.put(directionalKey(offer.fromRealmId, offer.toRealmId), offer);
			}
		}

		// Heal cross-references: allies are made symmetric, ids pointing at missing
		// houses/settlements are cleared, and seats not owned by their house are dropped.
		for (HouseRecord house : data.houses.values()) {
			// Iterates over a copy because the loop removes from the same set. If A lists B and a
			// missing C, then C is removed from A and A is added to B's allies.
			for (String allyId : List.copyOf(house.alliedHouseIds())) {
				HouseRecord ally = data.houses.get(allyId);
				if (ally == null) {
					house.alliedHouseIds().remove(allyId);
				} else {
					ally.alliedHouseIds().add(house.id);
				}
			}
			// Rivals stay one-directional: ids of missing houses and the house's own id are
			// dropped, but nothing is added to the other side.
			house.rivalHouseIds().removeIf(id -> !data.houses.containsKey(id) || id.equals(house.id));
			if (house.seatSettlementId != null && !house.seatSettlementId.isBlank()) {
				SettlementRecord seat = data.settlements.get(house.seatSettlementId);
				// A seat is kept only if the settlement exists and names this house as owner.
				// Settlement owners are not yet cleaned here, but an owner equal to house.id
				// always exists, so the result matches the later clean-up.
				if (seat == null || !house.id.equals(seat.ownerHouseId)) {
					house.seatSettlementId = "";
				}
			}
		}
		for (SettlementRecord settlement : data.settlements.values()) {
			// Owners pointing at houses that were not loaded become empty, leaving the settlement
			// unowned.
			if (!settlement.ownerHouseId.isBlank() && !data.houses.containsKey(settlement.ownerHouseId)) {
				settlement.ownerHouseId = "";
			}
		}
		// Claims need a loaded owner house; the siege removal below needs the settlement and both
		// houses to exist.
		data.claims.entrySet().removeIf(entry -> !data.houses.containsKey(entry.getValue().ownerHouseId));
		data.sieges.entrySet().removeIf(entry -> {
			SiegeRecord siegeRecord = entry.getValue();
			return !data.settlements.containsKey(siegeRecord.settlementId)
					|| !data.houses.containsKey(siegeRecord.attackerHouseId)
					|| !data.houses.containsKey(siegeRecord.defenderHouseId);
		});
		return data;
	}

	private static String directionalKey(String from, String to) {
		// For example, from a and to b gives a->b; a null side becomes the empty string, as in
		// ->b.
		return safe(from) + "->" + safe(to);
	}

	private static String pairKey(String a, String b) {
		String left = safe(a);
		String right = safe(b);
		// Orders the two ids with compareTo so both argument orders give the same key: (b, a) and
		// (a, b) both give a<->b.
		return left.compareTo(right) <= 0 ? left + "<->" + right : right + "<->" + left;
	}

	private static String safe(String value) {
		return value == null ? "" : value;
	}
}
