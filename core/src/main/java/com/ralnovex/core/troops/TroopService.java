/*
 * Manages a House's NPC troops. It works out troop capacity from the settlements the House owns
 * and its seat. It musters troops by checking and charging player inventory items and the House
 * treasury, then spawning them through RecruitsBridge. It also dismisses troops, records their
 * deaths, and keeps factions, teams and relations between Houses in step. Troop counts live on
 * HouseRecord through changeTroops, and each change to counts or treasury is followed by
 * HouseSavedData.changed(). syncHouseMilitary re-applies factions and teams, repairs each loaded
 * managed entity, and then sets one relation per pair of Houses.
 */
package com.ralnovex.core.troops;

import com.ralnovex.core.economy.EconomyService;
import com.ralnovex.core.house.HouseMember;
import com.ralnovex.core.house.HouseRank;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;
import com.ralnovex.core.house.HouseService;
import com.ralnovex.core.house.SettlementRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class TroopService {
    /**
     * Each settlement the House owns adds this many capacity points, the seat adds SEAT_BONUS on
     * top, and the total is clamped to HARD_HOUSE_CAP.
     */
    public static final int TROOPS_PER_SETTLEMENT = 20;
    public static final int SEAT_BONUS = 10;
    public static final int HARD_HOUSE_CAP = 200;
    /**
     * nearSeat compares against this value squared, so the limit is a sphere of radius 48 around
     * the seat's point.
     */
    public static final double MUSTER_RADIUS = 48.0D;

    /**
     * Horizontal offsets from the actor, one per troop in a muster. muster never asks for more
     * than 10 troops, so within one call every troop gets a different one of these 12 spots.
     */
    private static final int[][] SPAWN_OFFSETS = new int[][]{
            {2,0},{-2,0},{0,2},{0,-2},{2,2},{-2,2},{2,-2},{-2,-2},{3,0},{-3,0},{0,3},{0,-3}
    };

    private TroopService() {}

    /**
     * Counts every settlement listed for the House, seat or not. For example, 3 settlements give
     * 60, and an owned seat raises that to 70. With 11 settlements and a seat the total is 230,
     * which is clamped to 200.
     */
    public static int capacity(HouseSavedData data, HouseRecord house) {
        if (data == null || house == null) return 0;
        int settlements = data.settlementsForHouse(house.id).size();
        int cap = settlements * TROOPS_PER_SETTLEMENT;
        // The bonus applies only if the seat settlement still exists and is owned by this House,
        // the same test that seat() uses.
        if (house.seatSettlementId != null && !house.seatSettlementId.isBlank()
                && data.settlement(house.seatSettlementId).filter(s -> house.id.equals(s.ownerHouseId)).isPresent()) {
            cap += SEAT_BONUS;
        }
        return Math.min(HARD_HOUSE_CAP, Math.max(0, cap));
    }

    /**
     * Each type's count is weighted by its capacityCost, so 5 Levies and 3 Knights use 5*1 + 3*2 =
     * 11.
     */
    public static int usedCapacity(HouseRecord house) {
        if (house == null) return 0;
        int total = 0;
        for (TroopType type : TroopType.values()) {
            total += house.troopCount(type.id()) * type.capacityCost();
        }
        return Math.max(0, total);
    }

    public static List<String> rosterSummary(HouseRecord house) {
        if (house == null) return List.of();
        List<String> rows = new ArrayList<>();
        for (TroopType type : TroopType.values()) {
            rows.add(type.displayName() + ": " + house.troopCount(type.id()));
        }
        return rows;
    }

    /**
     * The name is resolved through TroopType.byId, so both "Man-at-Arms" and "man at arms" match.
     */
    public static HouseService.Result muster(ServerPlayer actor, String requestedType, int amount) {
        TroopType type = TroopType.byId(requestedType).orElse(null);
        if (type == null) return fail("Unknown troop type.");
        return muster(actor, type, amount);
    }

    /**
     * Checks run in a fixed order: actor, server, Recruits, amount range, membership and rank,
     * seat and distance, capacity, items, treasury, then faction. The first failure is returned
     * before anything is spawned or charged, and charges are applied afterwards only for troops
     * actually spawned.
     */
    public static HouseService.Result muster(ServerPlayer actor, TroopType type, int amount) {
        if (actor == null) return fail("Player is unavailable.");
        MinecraftServer server = actor.m_20194_();
        if (server == null) return fail("Server is unavailable.");
        if (!RecruitsBridge.isAvailable()) return fail("Villager Recruits is not installed. Add the Forge 1.20.1 Recruits mod to muster NPC troops.");
        if (amount < 1 || amount > 10) return fail("Muster between 1 and 10 troops at a time.");

        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) return fail("You are not a member of a House.");
        HouseMember member = house.member(actor.m_20148_());
        if (!canMuster(member)) return fail("Only the House Lord or a Steward can muster troops.");

        SettlementRecord seatSettlement = seat(data, house);
        if (seatSettlement == null) return fail("Your House needs a designated seat before it can muster troops.");
        if (!nearSeat(actor, seatSettlement)) return fail("You must be within 48 blocks of your House seat to muster troops.");

        int cap = capacity(data, house);
        int used = usedCapacity(house);
        int remainingCapacity = cap - used;
        if (remainingCapacity <= 0) return fail("Your House has reached its troop capacity of " + cap + ".");
        // Integer division by the per-troop cost: with 5 capacity left, Knights (cost 2) allow 2.
        int maxByCapacity = remainingCapacity / type.capacityCost();
        if (amount > maxByCapacity) {
            return fail("You only have capacity for " + maxByCapacity + " more " + type.displayName() + (maxByCapacity == 1 ? "" : "s") + ". " + type.displayName() + " uses " + type.capacityCost() + " capacity per troop.");
        }
        // Item costs are checked against the full requested amount, even though they are later
        // charged only for the spawned count.
        if (!hasCosts(actor, type, amount)) return fail("You need " + multipliedCostDescription(type, amount) + ".");
        // The product is computed in long so a large cost times the amount cannot wrap before the
        // range check.
        long requestedTreasuryCost = (long) type.treasuryCostStars() * amount;
        if (requestedTreasuryCost > Integer.MAX_VALUE) return fail("That muster cost is too large.");
        int requestedTreasuryCoin = (int) requestedTreasuryCost;
        if (house.treasuryStars() < requestedTreasuryCoin) {
            return fail("House " + house.name + " needs " + EconomyService.formatCompact(requestedTreasuryCoin) + " in its treasury to muster " + amount + " " + type.displayName() + (amount == 1 ? "" : "s") + ". Treasury: " + EconomyService.formatCompact(house.treasuryStars()) + ".");
        }
        if (!RecruitsBridge.ensureHouseFaction(server, house, actor)) {
            return fail("Villager Recruits is loaded, but its faction manager is not ready yet. Try again in a moment.");
        }

        int spawned = 0;
        // Spawning stops at the first null result, so troops after a failed spawn are never
        // attempted.
        for (int i = 0; i < amount; i++) {
            BlockPos pos = spawnPosition(actor, i);
            Entity entity = RecruitsBridge.spawnTroop(actor, house, type, pos);
            if (entity == null) break;
            spawned++;
        }
        if (spawned <= 0) {
            return fail("The troop could not be spawned. Check that Villager Recruits is the Forge 1.20.1 build.");
        }

        // Charges are taken only after spawning and only for the spawned count; if 7 of 10 spawn,
        // item and treasury costs are charged 7 times.
        removeCosts(actor, type, spawned);
        int treasuryCost = type.treasuryCostStars() * spawned;
        if (treasuryCost > 0) house.spendTreasuryStars(treasuryCost);
        house.changeTroops(type.id(), spawned);
        data.changed();
        // Called again once the roster and treasury are updated; its result is ignored because the
        // troops already exist.
        RecruitsBridge.ensureHouseFaction(server, house, actor);
        String noun = spawned == 1 ? "" : "s";
        String treasurySuffix = treasuryCost > 0
                ? " Treasury charged: " + EconomyService.formatCompact(treasuryCost) + ". Remaining treasury: " + EconomyService.formatCompact(house.treasuryStars()) + "."
                : "";
        if (spawned < amount) {
            return ok("Mustered " + spawned + " " + type.displayName() + noun + " before spawning stopped. Resources and treasury coin were only charged for successful troops." + treasurySuffix);
        }
        return ok("Mustered " + spawned + " " + type.displayName() + noun + " for House " + house.name + "." + treasurySuffix);
    }

    public static HouseService.Result dismissNearest(ServerPlayer actor) {
        if (actor == null || actor.m_20194_() == null) return fail("Server is unavailable.");
        HouseSavedData data = HouseSavedData.get(actor.m_20194_());
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) return fail("You are not a member of a House.");
        HouseMember member = house.member(actor.m_20148_());
        if (!canMuster(member)) return fail("Only the House Lord or a Steward can dismiss House troops.");

        Entity nearest = null;
        // Only entities whose m_20280_ value against the actor is at most 64.0 qualify. Because
        // the test is <=, a later entity with an equal value replaces an earlier one.
        double best = 64.0D;
        // Only the actor's current level is searched, unlike cleanupLoadedTroops, which walks
        // every level.
        for (Entity entity : actor.m_284548_().m_142646_().m_142273_()) {
            if (!RecruitsBridge.isManaged(entity)) continue;
            if (!house.id.equals(RecruitsBridge.managedHouseId(entity))) continue;
            double d = actor.m_20280_(entity);
            if (d <= best) {
                best = d;
                nearest = entity;
            }
        }
        if (nearest == null) return fail("No Westeros House troop is within 8 blocks.");
        String troopType = RecruitsBridge.managedTroopType(nearest);
        // type may be null for an unknown stored id; the count is still lowered using the raw
        // string, and the message falls back to a generic name.
        TroopType type = TroopType.byId(troopType).orElse(null);
        if (!RecruitsBridge.dismiss(nearest, actor)) return fail("That troop could not be dismissed.");
        // The roster drops only after a successful dismiss, and no costs are given back.
        house.changeTroops(troopType, -1);
        data.changed();
        RecruitsBridge.ensureHouseFaction(actor.m_20194_(), house, actor);
        return ok("Dismissed one " + (type == null ? "House troop" : type.displayName()) + ". Resources and treasury coin are not refunded.");
    }

    /**
     * Lowers the owning House's count for this troop type when that House still exists.
     * onManagedTroopDeath runs either way, including for troops of a removed House.
     */
    public static void recordDeath(MinecraftServer server, Entity entity) {
        if (server == null || entity == null || !RecruitsBridge.isManaged(entity)) return;
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.house(RecruitsBridge.managedHouseId(entity)).orElse(null);
        if (house != null) {
            house.changeTroops(RecruitsBridge.managedTroopType(entity), -1);
            data.changed();
        }
        RecruitsBridge.onManagedTroopDeath(entity);
    }

    public static void cleanupLoadedTroops(MinecraftServer server, HouseRecord house) {
        if (server == null || house == null) return;
        for (ServerLevel level : server.m_129785_()) {
            // Matches are gathered first and dismissed afterwards, so dismissing does not change
            // the entity collection while it is being walked.
            List<Entity> toRemove = new ArrayList<>();
            for (Entity entity : level.m_142646_().m_142273_()) {
                if (RecruitsBridge.isManaged(entity) && house.id.equals(RecruitsBridge.managedHouseId(entity))) {
                    toRemove.add(entity);
                }
            }
            for (Entity entity : toRemove) {
                RecruitsBridge.dismiss(entity, null);
            }
        }
        // Each positive count is passed negated, so every type ends at zero whether or not its
        // troops were found loaded.
        for (TroopType type : TroopType.values()) {
            int count = house.troopCount(type.id());
            if (count > 0) house.changeTroops(type.id(), -count);
        }
        HouseSavedData.get(server).changed();
        RecruitsBridge.removeHouseFaction(server.m_129783_(), house);
    }

    /** Discards troops whose House is gone; otherwise hands them to the lord if their controller left the House, then reapplies stats and team. */
    public static void repairManagedTroop(MinecraftServer server, Entity entity) {
        if (server == null || entity == null || !RecruitsBridge.isManaged(entity)) return;
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.house(RecruitsBridge.managedHouseId(entity)).orElse(null);
        if (house == null) {
            RecruitsBridge.onManagedTroopDeath(entity);
            entity.m_146870_();
            return;
        }
        // A null controller, or one no longer in the House, hands control to the lord.
        UUID controller = RecruitsBridge.controllerUuid(entity);
        if (controller == null || !house.contains(controller)) {
            RecruitsBridge.transferController(entity, controller, house.lordUuid);
        }
        RecruitsBridge.applyManagedStats(entity);
        PlayerTeamUtil.assign(server, house, entity);
    }

    public static void syncHouseMilitary(MinecraftServer server) {
        if (server == null) return;
        HouseSavedData data = HouseSavedData.get(server);
        for (HouseRecord house : data.houses()) {
            // The lord is looked up among online players; when the lord is offline,
            // ensureHouseFaction receives null.
            ServerPlayer controller = house.lordUuid == null ? null : server.m_6846_().m_11259_(house.lordUuid);
            RecruitsBridge.ensureHouseFaction(server, house, controller);
            PlayerTeamUtil.syncOnlineMembers(server, house);
        }
        PlayerTeamUtil.removeStaleOnlineHouseTeams(server, data);
        for (ServerLevel level : server.m_129785_()) {
            // A copy is iterated, because repairing discards the troops of a House that is gone.
            List<Entity> loaded = new ArrayList<>();
            level.m_142646_().m_142273_().forEach(loaded::add);
            for (Entity entity : loaded) {
                repairManagedTroop(server, entity);
            }
        }
        // Relations are set only when Recruits is loaded; the faction, team and repair steps above
        // run regardless.
        if (!RecruitsBridge.isAvailable()) return;
        // Sorting by id fixes which House is a and which is b, and the i<j loops visit each
        // unordered pair once, so 4 Houses give 6 setRelation calls.
        List<HouseRecord> houses = data.houses().stream().sorted(Comparator.comparing(h -> h.id)).toList();
        ServerLevel overworld = server.m_129783_();
        for (int i = 0; i < houses.size(); i++) {
            HouseRecord a = houses.get(i);
            for (int j = i + 1; j < houses.size(); j++) {
                HouseRecord b = houses.get(j);
                String relation;
                // War outranks a shared realm or an alliance, and an alliance recorded on either
                // side is enough for ALLY.
                if (HouseService.areAtWar(server, a.id, b.id)) relation = "ENEMY";
                else if (sameRealm(data, a, b) || a.isAlliedWith(b.id) || b.isAlliedWith(a.id)) relation = "ALLY";
                else relation = "NEUTRAL";
                RecruitsBridge.setRelation(overworld, a, b, relation);
            }
        }
    }

    private static boolean sameRealm(HouseSavedData data, HouseRecord a, HouseRecord b) {
        return rootId(data, a).equals(rootId(data, b));
    }

    /**
     * Follows liegeHouseId upward to the top House. The seen set ends the walk once a House
     * repeats, so a liege cycle cannot loop forever. A liege id with no matching House leaves the
     * walk at the last House found.
     */
    private static String rootId(HouseSavedData data, HouseRecord start) {
        HouseRecord current = start;
        HashSet<String> seen = new HashSet<>();
        while (current != null && current.liegeHouseId != null && !current.liegeHouseId.isBlank() && seen.add(current.id)) {
            HouseRecord next = data.house(current.liegeHouseId).orElse(null);
            if (next == null) break;
            current = next;
        }
        return current == null ? start.id : current.id;
    }

    /**
     * Lords and Stewards may both muster and dismiss; a non-member has a null member and is
     * refused.
     */
    private static boolean canMuster(HouseMember member) {
        return member != null && (member.rank == HouseRank.LORD || member.rank == HouseRank.STEWARD);
    }

    /**
     * Returns null unless the seat id names a settlement owned by this House.
     */
    private static SettlementRecord seat(HouseSavedData data, HouseRecord house) {
        if (house.seatSettlementId == null || house.seatSettlementId.isBlank()) return null;
        return data.settlement(house.seatSettlementId).filter(s -> house.id.equals(s.ownerHouseId)).orElse(null);
    }

    private static boolean nearSeat(ServerPlayer actor, SettlementRecord seat) {
        // The actor must be in the seat's dimension, compared as the string of the level key;
        // otherwise no distance is measured.
        if (!actor.m_284548_().m_46472_().m_135782_().toString().equals(seat.dimension)) return false;
        // The seat's x and z get 0.5 added, while y is used as stored.
        double dx = actor.m_20185_() - (seat.x + 0.5D);
        double dy = actor.m_20186_() - seat.y;
        double dz = actor.m_20189_() - (seat.z + 0.5D);
        return dx * dx + dy * dy + dz * dz <= MUSTER_RADIUS * MUSTER_RADIUS;
    }

    private static BlockPos spawnPosition(ServerPlayer actor, int index) {
        int[] offset = SPAWN_OFFSETS[index % SPAWN_OFFSETS.length];
        // The vertical offset is 0, so troops are placed at the actor's own height around them.
        return actor.m_20183_().m_7918_(offset[0], 0, offset[1]);
    }

    /**
     * For each cost, matching items are summed across all inventory slots; for example, 3 Archers
     * need 18 Iron, 3 Bow, 48 Arrows and 24 Bread.
     */
    private static boolean hasCosts(ServerPlayer player, TroopType type, int amount) {
        for (TroopCost cost : type.costs()) {
            long need = (long) cost.count() * amount;
            long found = 0;
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_150930_(cost.item())) found += stack.m_41613_();
            }
            if (found < need) return false;
        }
        return true;
    }

    private static void removeCosts(ServerPlayer player, TroopType type, int amount) {
        for (TroopCost cost : type.costs()) {
            // Slots are drained in order until remaining reaches zero. hasCosts already confirmed
            // enough items for the requested amount, which is never less than the spawned amount
            // passed here.
            int remaining = cost.count() * amount;
            for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (!stack.m_150930_(cost.item())) continue;
                int removed = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(removed);
                remaining -= removed;
            }
        }
    }

    /**
     * For 2 Levies this gives "8 Iron, 16 Bread and " followed by 10 formatted by formatCompact
     * and " from the House Treasury".
     */
    private static String multipliedCostDescription(TroopType type, int amount) {
        String resources = type.costs().stream()
                .map(cost -> (cost.count() * amount) + " " + cost.label())
                .reduce((a,b) -> a + ", " + b)
                .orElse("no resources");
        int coin = type.treasuryCostStars() * amount;
        if (coin <= 0) return resources;
        return resources + " and " + EconomyService.formatCompact(coin) + " from the House Treasury";
    }

    private static HouseService.Result ok(String message) { return new HouseService.Result(true, message); }
    private static HouseService.Result fail(String message) { return new HouseService.Result(false, message); }
}
