/*
 * Keeps one house's state: its identity and region, its lord, liege and seat ids, and its members
 * keyed by UUID. It also holds ally and rival id sets, troop counts by type id, influence,
 * treasury stars, motto, heraldry and fleet ships keyed by ship UUID. Influence, treasury and
 * troop counts stay at zero or above through every setter, adder, spender and load. save writes
 * everything to one compound tag, and load rebuilds a record from such a tag.
 */
package com.ralnovex.core.house;

import com.ralnovex.core.fleet.FleetRecord;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;

public class HouseRecord {
  public final String id;
  public String name;
  public String regionId;
  public UUID lordUuid;
  /**
   * An empty string, not null, means no liege; save also writes a null value as empty.
   */
  public String liegeHouseId = "";
  public String seatSettlementId = "";
  /**
   * Linked collections keep insertion order, which save writes out and load restores.
   */
  private final Map<UUID, HouseMember> members = new LinkedHashMap<>();
  private final Set<String> alliedHouseIds = new LinkedHashSet<>();
  private final Set<String> rivalHouseIds = new LinkedHashSet<>();
  /**
   * Only positive counts are kept: changeTroops removes a type that reaches zero, and save and
   * load skip nonpositive entries.
   */
  private final Map<String, Integer> troopCounts = new LinkedHashMap<>();

  private int influence = 0;
  private int treasuryStars = 0;
  public String motto = "";
  private ItemStack heraldry = ItemStack.f_41583_;
  private final Map<UUID, FleetRecord> fleetShips = new LinkedHashMap<>();

  public HouseRecord(String id, String name, String regionId, UUID lordUuid) {
    this.id = id;
    this.name = name;
    this.regionId = regionId == null ? "" : regionId;
    this.lordUuid = lordUuid;
  }

  public Collection<HouseMember> members() {
    return members.values();
  }

  public HouseMember member(UUID uuid) {
    return members.get(uuid);
  }

  public boolean contains(UUID uuid) {
    return members.containsKey(uuid);
  }

  public void putMember(HouseMember member) {
    members.put(member.uuid, member);
  }

  public HouseMember removeMember(UUID uuid) {
    return members.remove(uuid);
  }

  /**
   * Returns the backing set itself, so callers can edit the allies through it.
   */
  public Set<String> alliedHouseIds() {
    return alliedHouseIds;
  }

  public Set<String> rivalHouseIds() {
    return rivalHouseIds;
  }

  public boolean isAlliedWith(String houseId) {
    return alliedHouseIds.contains(houseId);
  }

  public boolean isRivalOf(String houseId) {
    return rivalHouseIds.contains(houseId);
  }

  public int influence() {
    return Math.max(0, influence);
  }

  public void setInfluence(int value) {
    influence = Math.max(0, value);
  }

  public void addInfluence(int amount) {
    if (amount == 0) return;
    // Sums in long so a large gain cannot wrap; e.g. MAX_VALUE - 5 plus 10 clamps to MAX_VALUE,
    // and 3 plus -10 clamps to 0.
    long next = (long) influence + amount;
    influence = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, next));
  }

  /**
   * A negative amount counts as zero cost and always succeeds; otherwise nothing is deducted
   * unless the full amount is there, e.g. 5 influence cannot pay 7.
   */
  public boolean spendInfluence(int amount) {
    int cost = Math.max(0, amount);
    if (influence() < cost) return false;
    influence -= cost;
    return true;
  }

  public int treasuryStars() {
    return Math.max(0, treasuryStars);
  }

  public void setTreasuryStars(int value) {
    treasuryStars = Math.max(0, value);
  }

  public void addTreasuryStars(int amount) {
    if (amount == 0) return;
    long next = (long) treasuryStars + amount;
    treasuryStars = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, next));
  }

  /**
   * Same rule as spendInfluence, applied to treasury stars.
   */
  public boolean spendTreasuryStars(int amount) {
    int cost = Math.max(0, amount);
    if (treasuryStars() < cost) return false;
    treasuryStars -= cost;
    return true;
  }

  public ItemStack heraldry() {
    return heraldry.m_41619_() ? ItemStack.f_41583_ : heraldry.m_41777_();
  }

  public boolean hasHeraldry() {
    return !heraldry.m_41619_();
  }

  /**
   * A null stack is replaced by the same default stack that clearHeraldry uses, so heraldry never
   * holds null.
   */
  public void setHeraldry(ItemStack stack) {
    if (stack == null || stack.m_41619_()) {
      heraldry = ItemStack.f_41583_;
      return;
    }
    heraldry = stack.m_41777_();
    heraldry.m_41764_(1);
  }

  public void clearHeraldry() {
    heraldry = ItemStack.f_41583_;
  }

  public Collection<FleetRecord> fleetShips() {
    // Read-only view; ships are added and removed through putFleetShip and removeFleetShip.
    return Collections.unmodifiableCollection(fleetShips.values());
  }

  public FleetRecord fleetShip(UUID shipUuid) {
    return shipUuid == null ? null : fleetShips.get(shipUuid);
  }

  public void putFleetShip(FleetRecord record) {
    // A ship without a UUID is ignored because the UUID is the map key; a ship whose UUID is
    // already present replaces the old record.
    if (record == null || record.shipUuid == null) return;
    fleetShips.put(record.shipUuid, record);
  }

  public FleetRecord removeFleetShip(UUID shipUuid) {
    return shipUuid == null ? null : fleetShips.remove(shipUuid);
  }

  public int fleetSize() {
    return fleetShips.size();
  }

  public Map<String, Integer> troopCounts() {
    return Collections.unmodifiableMap(troopCounts);
  }

  public int troopCount(String typeId) {
    return Math.max(0, troopCounts.getOrDefault(typeId, 0));
  }

  public int totalTroops() {
    return troopCounts.values().stream().mapToInt(v -> Math.max(0, v)).sum();
  }

  public void changeTroops(String typeId, int delta) {
    if (typeId == null || typeId.isBlank() || delta == 0) return;
    // Clamps at zero: 3 troops with delta -5 gives 0, which removes the type so troopCounts never
    // lists an empty type.
    int next = Math.max(0, troopCount(typeId) + delta);
    if (next == 0) troopCounts.remove(typeId);
    else troopCounts.put(typeId, next);
  }

  public String lordName() {
    // The lord is looked up among the members, so a lord who is not a member, or a null lordUuid,
    // reports "Unknown".
    HouseMember lord = members.get(lordUuid);
    return lord == null ? "Unknown" : lord.name;
  }

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128359_("Id", id);
    tag.m_128359_("Name", name);
    tag.m_128359_("Region", regionId);
    // Lord is written only when set, and load reads it back as null when the key is absent.
    if (lordUuid != null) tag.m_128362_("Lord", lordUuid);
    tag.m_128359_("LiegeHouse", liegeHouseId == null ? "" : liegeHouseId);
    tag.m_128359_("SeatSettlement", seatSettlementId == null ? "" : seatSettlementId);
    // Writes through the clamping getters, so negative values never reach the tag.
    tag.m_128405_("Influence", influence());
    tag.m_128405_("TreasuryStars", treasuryStars());
    tag.m_128359_("Motto", motto == null ? "" : motto);
    if (!heraldry.m_41619_()) {
      tag.m_128365_("Heraldry", heraldry.m_41739_(new CompoundTag()));
    }
    ListTag fleetTag = new ListTag();
    for (FleetRecord record : fleetShips.values()) {
      fleetTag.add(record.save());
    }
    tag.m_128365_("Fleet", fleetTag);
    ListTag membersTag = new ListTag();
    for (HouseMember member : members.values()) {
      membersTag.add(member.save());
    }
    tag.m_128365_("Members", membersTag);
    ListTag alliesTag = new ListTag();
    for (String ally : alliedHouseIds) {
      alliesTag.add(StringTag.m_129297_(ally));
    }
    tag.m_128365_("Allies", alliesTag);
    ListTag rivalsTag = new ListTag();
    for (String rival : rivalHouseIds) {
      rivalsTag.add(StringTag.m_129297_(rival));
    }
    tag.m_128365_("Rivals", rivalsTag);
    CompoundTag troopsTag = new CompoundTag();
    for (Map.Entry<String, Integer> e : troopCounts.entrySet()) {
      // Null or nonpositive counts are left out of the saved tag.
      if (e.getValue() != null && e.getValue() > 0) {
        troopsTag.m_128405_(e.getKey(), e.getValue());
      }
    }
    tag.m_128365_("Troops", troopsTag);
    return tag;
  }

  public static HouseRecord load(CompoundTag tag) {
    String id = tag.m_128461_("Id");
    String name = tag.m_128461_("Name");
    String region = tag.m_128461_("Region");
    UUID lord = tag.m_128403_("Lord") ? tag.m_128342_("Lord") : null;
    HouseRecord house = new HouseRecord(id, name, region, lord);
    // Each optional string falls back to an empty string when the check on its key fails, matching
    // the defaults of a new record.
    house.liegeHouseId = tag.m_128425_("LiegeHouse", 8) ? tag.m_128461_("LiegeHouse") : "";
    house.seatSettlementId = tag.m_128425_("SeatSettlement", 8) ? tag.m_128461_("SeatSettlement") : "";
    house.influence = Math.max(0, tag.m_128451_("Influence"));
    house.treasuryStars = Math.max(0, tag.m_128451_("TreasuryStars"));
    house.motto = tag.m_128425_("Motto", 8) ? tag.m_128461_("Motto") : "";
    // Heraldry is routed through setHeraldry so that loading applies the same normalisation as a
    // live edit.
    if (tag.m_128425_("Heraldry", 10)) {
      house.setHeraldry(ItemStack.m_41712_(tag.m_128469_("Heraldry")));
    }
    ListTag fleetTag = tag.m_128437_("Fleet", 10);
    for (int i = 0; i < fleetTag.size(); i++) {
      FleetRecord record = FleetRecord.load(fleetTag.m_128728_(i));
      // Fleet entries whose load returns null are skipped.
      if (record != null) house.putFleetShip(record);
    }
    ListTag membersTag = tag.m_128437_("Members", 10);
    for (int i = 0; i < membersTag.size(); i++) {
      HouseMember member = HouseMember.load(membersTag.m_128728_(i));
      // Members are added in saved order; if a UUID repeats, the later entry replaces the earlier
      // one.
      house.putMember(member);
    }
    ListTag alliesTag = tag.m_128437_("Allies", 8);
    for (int i = 0; i < alliesTag.size(); i++) {
      String ally = alliesTag.m_128778_(i);
      // Blank ids and the house's own id are dropped, so a loaded house does not list itself as an
      // ally or rival.
      if (!ally.isBlank() && !ally.equals(id)) house.alliedHouseIds.add(ally);
    }
    ListTag rivalsTag = tag.m_128437_("Rivals", 8);
    for (int i = 0; i < rivalsTag.size(); i++) {
      String rival = rivalsTag.m_128778_(i);
      if (!rival.isBlank() && !rival.equals(id)) house.rivalHouseIds.add(rival);
    }
    if (tag.m_128425_("Troops", 10)) {
      CompoundTag troopsTag = tag.m_128469_("Troops");
      for (String key : troopsTag.m_128431_()) {
        // Negative and zero counts are dropped, e.g. a saved -2 becomes 0 and is not stored.
        int count = Math.max(0, troopsTag.m_128451_(key));
        if (count > 0) house.troopCounts.put(key, count);
      }
    }
    return house;
  }
}
