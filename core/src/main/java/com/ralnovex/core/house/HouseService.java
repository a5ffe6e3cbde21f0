/*
 * Implements the House actions that players trigger: founding and membership, settlements and
 * seats, fealty, alliances, rivalries, war and peace, and heraldry. Most public methods return a
 * Result and share one shape: get the server from the acting player and load HouseSavedData, run
 * guard checks that each return a failed Result early, then change records and report. Typed House
 * and settlement names pass through the same clean-then-normalize helpers used at creation, so a
 * lookup by display name finds the stored id. Realms are not stored; each House holds only a liege
 * id, and rootHouse follows those links to the top House, which is what wars and peace offers are
 * keyed on. In-place edits to a record are paired with data.changed(), changes shown on the map
 * with DynmapHouseMap.syncAll, and online members are told through messageHouse or messageRealm.
 */
package com.ralnovex.core.house;

import com.ralnovex.core.config.RegionManager;
import com.ralnovex.core.fleet.FleetService;
import com.ralnovex.core.influence.InfluenceService;
import com.ralnovex.core.map.DynmapHouseMap;
import com.ralnovex.core.network.HouseMemberSummary;
import com.ralnovex.core.network.HouseSummary;
import com.ralnovex.core.player.RegionCapability;
import com.ralnovex.core.territory.TerritoryClaim;
import com.ralnovex.core.territory.TerritoryService;
import com.ralnovex.core.troops.RecruitsBridge;
import com.ralnovex.core.troops.TroopService;
import com.ralnovex.core.util.RealmAnnouncements;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;

/**
 * Holds no fields; all state is read from HouseSavedData on each call, so no setup or call order
 * is needed between the actions.
 */
public final class HouseService {
    /**
     * Private so the class cannot be instantiated; it only groups static methods.
     */
    private HouseService() {
    }

    /**
     * Founds a new House whose only member is the founder at rank LORD. The checks run in this
     * order: a server is present, the founder has no House, the cleaned name is valid, the derived
     * id is free, and the founder has chosen a region. Uniqueness is tested on the normalized id,
     * so "Iron-Hold" and "iron hold" collide because both become "iron_hold".
     */
    public static Result create(ServerPlayer founder, String requestedName) {
        MinecraftServer server = founder.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        if (data.houseFor(founder.m_20148_()).isPresent()) {
            return fail("You are already a member of a House.");
        }
        // Trims, collapses runs of whitespace and drops a leading "House " prefix, so "  House
        // Tully " is checked and stored as "Tully".
        String cleanName = cleanDisplayName(requestedName);
        if (!validName(cleanName)) {
            return fail("House name must be 2-32 characters using letters, numbers, spaces, apostrophes or hyphens.");
        }
        String id = normalizeId(cleanName);
        // For a name that passed validName, the id keeps at least its leading letter or digit, so
        // it is never blank here, and the existing-House test is what decides the outcome.
        if (id.isBlank() || data.house(id).isPresent()) {
            return fail("A House with that name already exists.");
        }
        // Region comes from the player's RegionCapability and is copied onto the House record;
        // offerFealty later requires vassal and liege to share it.
        String regionId = playerRegion(founder);
        if (regionId.isBlank()) {
            return fail("Choose a region before creating a House.");
        }

        HouseRecord house = new HouseRecord(id, cleanName, regionId, founder.m_20148_());
        // The Lord is added before putHouse, so the record is stored with its Lord already
        // present; the member name is read from m_36316_() once, at founding.
        house.putMember(new HouseMember(founder.m_20148_(), founder.m_36316_().getName(), HouseRank.LORD));
        data.putHouse(house);
        // Any invite pending for the founder is dropped, because accept would refuse it anyway now
        // that they are in a House.
        data.removeInvite(founder.m_20148_());
        return ok("You founded House " + cleanName + ".");
    }

    /**
     * Stores a pending invite from the actor's House to target and messages target directly. Only
     * ranks whose canInvite() returns true may invite, and the target must not already belong to a
     * House. Both players must be online, since both are passed in as ServerPlayer.
     */
    public static Result invite(ServerPlayer actor, ServerPlayer target) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optional = data.houseFor(actor.m_20148_());
        if (optional.isEmpty()) {
            return fail("You are not a member of a House.");
        }
        HouseRecord house = optional.get();
        HouseMember actorMember = house.member(actor.m_20148_());
        // A null member means the player-to-House lookup and the member list disagree; that case
        // is refused with the same text as an insufficient rank.
        if (actorMember == null || !actorMember.rank.canInvite()) {
            return fail("Your House rank cannot invite members.");
        }
        if (target.m_20148_().equals(actor.m_20148_())) {
            return fail("You cannot invite yourself.");
        }
        if (data.houseFor(target.m_20148_()).isPresent()) {
            return fail(target.m_36316_().getName() + " is already in a House.");
        }

        data.putInvite(new PendingHouseInvite(target.m_20148_(), target.m_36316_().getName(), house.id, actor.m_36316_().getName()));
        target.m_213846_(Component.m_237113_("House " + house.name + " has invited you. Use /westeros house accept or /westeros house decline."));
        return ok("Invited " + target.m_36316_().getName() + " to House " + house.name + ".");
    }

    /**
     * Joins the player, at rank MEMBER, to the House named in their pending invite. The House
     * check comes first so a player already in a House keeps the invite. On the paths that end the
     * invite, joining or finding its House gone, the invite is removed so it cannot be used twice.
     */
    public static Result accept(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        if (data.houseFor(player.m_20148_()).isPresent()) {
            return fail("You are already in a House.");
        }
        Optional<PendingHouseInvite> optionalInvite = data.inviteFor(player.m_20148_());
        if (optionalInvite.isEmpty()) {
            return fail("You have no pending House invitation.");
        }
        PendingHouseInvite invite = optionalInvite.get();
        Optional<HouseRecord> optionalHouse = data.house(invite.houseId);
        // A House that was removed after inviting leaves a dangling invite; it is cleared here so
        // inviteFor stops returning it.
        if (optionalHouse.isEmpty()) {
            data.removeInvite(player.m_20148_());
            return fail("That House no longer exists.");
        }
        HouseRecord house = optionalHouse.get();
        house.putMember(new HouseMember(player.m_20148_(), player.m_36316_().getName(), HouseRank.MEMBER));
        data.removeInvite(player.m_20148_());
        // putMember edits a record already held in data, so changed() is called explicitly, unlike
        // create, where putHouse stores a new record.
        data.changed();
        return ok("You joined House " + house.name + ".");
    }

    /**
     * Discards the pending invite without telling the inviting House.
     */
    public static Result decline(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        if (data.inviteFor(player.m_20148_()).isEmpty()) {
            return fail("You have no pending House invitation.");
        }
        data.removeInvite(player.m_20148_());
        return ok("House invitation declined.");
    }

    /**
     * Lets any non-Lord member leave. The Lord is refused here, so this path cannot leave a House
     * without its LORD member; the Lord's only way out in this class is disband.
     */
    public static Result leave(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optional = data.houseFor(player.m_20148_());
        if (optional.isEmpty()) {
            return fail("You are not in a House.");
        }
        HouseRecord house = optional.get();
        HouseMember member = house.member(player.m_20148_());
        // If the member entry is missing, the rank test is skipped and the removal still runs.
        if (member != null && member.rank == HouseRank.LORD) {
            return fail("The Lord cannot leave their own House. Disband it first; succession will be added later.");
        }
        house.removeMember(player.m_20148_());
        data.changed();
        return ok("You left House " + house.name + ".");
    }

    /**
     * Removes target under a rank ladder: the Lord is never kicked, a MEMBER kicks nobody, a
     * STEWARD kicks only MEMBERs, and the Lord kicks anyone else. Example: a Steward kicking
     * another Steward fails at the STEWARD test, and the Lord kicking a Steward passes every test.
     */
    public static Result kick(ServerPlayer actor, ServerPlayer target) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> actorHouse = data.houseFor(actor.m_20148_());
        if (actorHouse.isEmpty()) {
            return fail("You are not in a House.");
        }
        HouseRecord house = actorHouse.get();
        // Checked before ranks, so a target from another House gets "not in your House" rather
        // than a rank error.
        if (!house.contains(target.m_20148_())) {
            return fail(target.m_36316_().getName() + " is not in your House.");
        }

        HouseMember actorMember = house.member(actor.m_20148_());
        HouseMember targetMember = house.member(target.m_20148_());
        if (actorMember == null || targetMember == null) {
            return fail("House membership data is invalid.");
        }
        // The Lord target is ruled out first; after that, only the actor's rank has to be
        // compared.
        if (targetMember.rank == HouseRank.LORD) {
            return fail("The House Lord cannot be kicked.");
        }
        if (actorMember.rank == HouseRank.MEMBER) {
            return fail("Your House rank cannot kick members.");
        }
        if (actorMember.rank == HouseRank.STEWARD && targetMember.rank != HouseRank.MEMBER) {
            return fail("A Steward can only kick regular members.");
        }

        house.removeMember(target.m_20148_());
        data.changed();
        target.m_213846_(Component.m_237113_("You were removed from House " + house.name + "."));
        return ok("Removed " + target.m_36316_().getName() + " from House " + house.name + ".");
    }

    /**
     * Thin entry point that moves a MEMBER to STEWARD.
     */
    public static Result promote(ServerPlayer actor, ServerPlayer target) {
        return changeSteward(actor, target, true);
    }

    /**
     * Thin entry point that moves a STEWARD to MEMBER.
     */
    public static Result demote(ServerPlayer actor, ServerPlayer target) {
        return changeSteward(actor, target, false);
    }

    /**
     * Shared body of promote and demote, with the flag choosing the direction. Only the Lord may
     * change ranks and the Lord's own rank is fixed, so ranks only move between MEMBER and
     * STEWARD. Each direction refuses a no-op (already Steward, already Member) before changing
     * anything, so the target is only messaged for a real change.
     */
    private static Result changeSteward(ServerPlayer actor, ServerPlayer target, boolean promote) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optional = data.houseFor(actor.m_20148_());
        if (optional.isEmpty()) {
            return fail("You are not in a House.");
        }
        HouseRecord house = optional.get();
        HouseMember actorMember = house.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can change ranks.");
        }
        HouseMember targetMember = house.member(target.m_20148_());
        if (targetMember == null) {
            return fail(target.m_36316_().getName() + " is not in your House.");
        }
        if (targetMember.rank == HouseRank.LORD) {
            return fail("The Lord's rank cannot be changed.");
        }
        if (promote) {
            if (targetMember.rank == HouseRank.STEWARD) {
                return fail("That player is already a Steward.");
            }
            // The member object inside the House record is changed directly, which is why
            // changed() follows.
            targetMember.rank = HouseRank.STEWARD;
            data.changed();
            target.m_213846_(Component.m_237113_("You were promoted to Steward of House " + house.name + "."));
            return ok("Promoted " + targetMember.name + " to Steward.");
        }
        if (targetMember.rank == HouseRank.MEMBER) {
            return fail("That player is already a regular member.");
        }
        targetMember.rank = HouseRank.MEMBER;
        data.changed();
        target.m_213846_(Component.m_237113_("You were demoted to Member of House " + house.name + "."));
        return ok("Demoted " + targetMember.name + " to Member.");
    }

    /**
     * Removes the Lord's House entirely and is refused while its realm is at war. Before removal
     * it messages online members other than the actor, who gets the Result instead, then the liege
     * House and each direct vassal. Vassals whose liege id now points at nothing are treated by
     * rootHouse and wouldCreateCycle as the top of their own chain, because both stop at a liege
     * id that does not resolve.
     */
    public static Result disband(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optional = data.houseFor(actor.m_20148_());
        if (optional.isEmpty()) {
            return fail("You are not in a House.");
        }
        HouseRecord house = optional.get();
        HouseMember actorMember = house.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can disband the House.");
        }
        if (realmAtWar(data, house)) {
            return fail("You cannot disband a House while its realm is at war.");
        }

        // Messages are sent before removeHouse, while the member list, liege and vassalsOf can
        // still be looked up.
        for (HouseMember member : house.members()) {
            ServerPlayer online = server.m_6846_().m_11259_(member.uuid);
            if (online != null && !online.m_20148_().equals(actor.m_20148_())) {
                online.m_213846_(Component.m_237113_("House " + house.name + " has been disbanded."));
            }
        }

        if (house.liegeHouseId != null && !house.liegeHouseId.isBlank()) {
            data.house(house.liegeHouseId).ifPresent(liege -> messageHouse(server, liege,
                    "House " + house.name + " has been disbanded and is no longer your vassal."));
        }
        for (HouseRecord vassal : data.vassalsOf(house.id)) {
            messageHouse(server, vassal, "Your liege, House " + house.name + ", has been disbanded. Your House is now independent.");
        }

        // Troop cleanup is handed the House record, so it runs before the record is removed.
        TroopService.cleanupLoadedTroops(server, house);
        data.removeHouse(house.id);
        // Map resync comes after removal so the disbanded House drops out of the map.
        DynmapHouseMap.syncAll(server);
        return ok("House " + house.name + " has been disbanded.");
    }

    /**
     * Creates a settlement for the actor's House at the actor's position. It requires Lord or
     * Steward, no war in the realm, a 2-40 character name, a free id, a chunk that is not claimed
     * by another House, and SETTLEMENT_COST Influence. A House with no seat gets this settlement
     * as its seat. Every check runs before spend, so a failed attempt costs nothing.
     */
    public static Result foundSettlement(ServerPlayer actor, String requestedName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canManageSettlements(actorMember)) {
            return fail("Only the Lord or a Steward can found settlements.");
        }
        if (realmAtWar(data, house)) {
            return fail("New settlements cannot be founded while your realm is at war.");
        }
        // cleanSettlementName does not strip a "House " prefix, so a settlement called "House
        // Rock" keeps that word in its name and gets the id "house_rock".
        String cleanName = cleanSettlementName(requestedName);
        if (!validSettlementName(cleanName)) {
            return fail("Settlement name must be 2-40 characters using letters, numbers, spaces, apostrophes or hyphens.");
        }
        String id = normalizeId(cleanName);
        if (id.isBlank() || data.settlement(id).isPresent()) {
            return fail("A settlement with that name already exists.");
        }

        // The right shift by 4 divides by 16 rounding toward negative infinity: block x 100 lands
        // in chunk 6 and block x -1 in chunk -1, so negative coordinates map to the chunk that
        // holds them.
        BlockPos pos = actor.m_20183_();
        // The dimension key is stored as a string on the settlement and is also the key for the
        // claim lookup below.
        String dimension = actor.m_284548_().m_46472_().m_135782_().toString();
        // Claims are keyed by chunk coordinates.
        TerritoryClaim existingClaim = data.claim(dimension, pos.m_123341_() >> 4, pos.m_123343_() >> 4).orElse(null);
        // An unclaimed chunk or one claimed by the actor's own House is allowed; only a foreign
        // owner blocks. If that owner's record is gone, the message uses generic wording.
        if (existingClaim != null && !house.id.equals(existingClaim.ownerHouseId)) {
            HouseRecord owner = data.house(existingClaim.ownerHouseId).orElse(null);
            return fail("You cannot found a settlement inside " + (owner == null ? "another House's" : "House " + owner.name + "'s") + " territory.");
        }
        // The text states 15 as a literal while the charge uses InfluenceService.SETTLEMENT_COST;
        // changing one means editing the other.
        if (!InfluenceService.canAfford(house, InfluenceService.SETTLEMENT_COST)) {
            return fail("Founding a settlement costs 15 House Influence. Your House has " + house.influence() + ".");
        }
        SettlementRecord settlement = new SettlementRecord(id, cleanName, house.id, dimension,
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), actor.m_20148_(), actor.m_36316_().getName());
        // Captured before the settlement is stored; a null seat and a blank seat both count as no
        // seat.
        boolean firstSeat = house.seatSettlementId == null || house.seatSettlementId.isBlank();
        // Spending happens only after every check above has passed.
        InfluenceService.spend(data, house, InfluenceService.SETTLEMENT_COST);
        if (firstSeat) {
            house.seatSettlementId = settlement.id;
        }
        data.putSettlement(settlement);
        // The claim is made after putSettlement, so the settlement is already in data when
        // TerritoryService receives it.
        TerritoryService.ensureSettlementClaim(server, settlement);
        data.changed();
        DynmapHouseMap.syncAll(server);

        String message = "Founded " + cleanName + " for House " + house.name + " at "
                + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ".";
        message += " (15 Influence spent; " + house.influence() + " remaining).";
        if (firstSeat) {
            message += " It has automatically become your House seat.";
        }
        // The whole House, including the actor if online, receives the same text that is returned
        // as the Result.
        messageHouse(server, house, message);
        return ok(message);
    }

    /**
     * Describes any settlement by name, whichever House owns it; the actor does not need to be in
     * a House.
     */
    public static Result settlementInfo(ServerPlayer actor, String requestedName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        SettlementRecord settlement = findRequestedSettlement(data, requestedName);
        if (settlement == null) {
            return fail("No settlement named " + cleanSettlementName(requestedName) + " exists.");
        }
        // A blank owner id shows "Unclaimed" and an owner id that no longer resolves shows
        // "Unknown House".
        String owner = settlement.ownerHouseId == null || settlement.ownerHouseId.isBlank()
                ? "Unclaimed"
                : data.house(settlement.ownerHouseId).map(h -> "House " + h.name).orElse("Unknown House");
        // The seat tag is added only when the owning House's seatSettlementId equals this
        // settlement's id.
        String seatText = data.house(settlement.ownerHouseId)
                .filter(h -> settlement.id.equals(h.seatSettlementId))
                .map(h -> " | House seat")
                .orElse("");
        return ok(settlement.name + " | Owner: " + owner + seatText + " | " + settlement.dimension
                + " @ " + settlement.x + ", " + settlement.y + ", " + settlement.z);
    }

    /**
     * Lord-only, refused during war, and limited to settlements the House owns. If the abandoned
     * settlement was the seat, the remaining settlements are sorted by lower-case name and the
     * first becomes the seat, or the seat is left blank if none remain. Example: abandoning the
     * seat with "Barrowton" and "castle black" left makes Barrowton the seat, since "barrowton"
     * sorts first.
     */
    public static Result removeSettlement(ServerPlayer actor, String requestedName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can abandon a settlement.");
        }
        if (realmAtWar(data, house)) {
            return fail("You cannot abandon settlements while your realm is at war.");
        }
        SettlementRecord settlement = findRequestedSettlement(data, requestedName);
        if (settlement == null) {
            return fail("No settlement named " + cleanSettlementName(requestedName) + " exists.");
        }
        if (!house.id.equals(settlement.ownerHouseId)) {
            return fail("Your House does not own " + settlement.name + ".");
        }

        boolean wasSeat = settlement.id.equals(house.seatSettlementId);
        // Removed before the replacement is chosen, so settlementsForHouse cannot offer the
        // abandoned settlement back as the new seat.
        data.removeSettlement(settlement.id);
        if (wasSeat) {
            SettlementRecord replacement = data.settlementsForHouse(house.id).stream()
                    .sorted(Comparator.comparing(s -> s.name.toLowerCase(Locale.ROOT)))
                    .findFirst().orElse(null);
            house.seatSettlementId = replacement == null ? "" : replacement.id;
            data.changed();
        }
        DynmapHouseMap.syncAll(server);
        String result = "House " + house.name + " abandoned " + settlement.name + ".";
        if (wasSeat) {
            if (house.seatSettlementId.isBlank()) {
                result += " Your House now has no seat.";
            } else {
                // Falls back to showing the raw id if the new seat cannot be looked up.
                String replacementName = data.settlement(house.seatSettlementId).map(s -> s.name).orElse(house.seatSettlementId);
                result += " " + replacementName + " is now your House seat.";
            }
        }
        return ok(result);
    }

    /**
     * The Lord picks one of the House's own settlements as its seat. Choosing the current seat
     * again fails before any change, resync or message.
     */
    public static Result setSeat(ServerPlayer actor, String requestedSettlementName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can designate the House seat.");
        }
        SettlementRecord settlement = findRequestedSettlement(data, requestedSettlementName);
        if (settlement == null) {
            return fail("No settlement named " + cleanSettlementName(requestedSettlementName) + " exists.");
        }
        if (!house.id.equals(settlement.ownerHouseId)) {
            return fail("Your House does not own " + settlement.name + ".");
        }
        if (settlement.id.equals(house.seatSettlementId)) {
            return fail(settlement.name + " is already your House seat.");
        }
        house.seatSettlementId = settlement.id;
        data.changed();
        DynmapHouseMap.syncAll(server);
        messageHouse(server, house, settlement.name + " has been designated as the seat of House " + house.name + ".");
        return ok("Set " + settlement.name + " as the seat of House " + house.name + ".");
    }

    /**
     * Writes a blank string, the same "no seat" value removeSettlement writes; the seat tests in
     * this class accept either null or blank.
     */
    public static Result clearSeat(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can clear the House seat.");
        }
        if (house.seatSettlementId == null || house.seatSettlementId.isBlank()) {
            return fail("Your House has no designated seat.");
        }
        house.seatSettlementId = "";
        data.changed();
        DynmapHouseMap.syncAll(server);
        return ok("Cleared the House seat for House " + house.name + ".");
    }

    /**
     * Records an offer by the actor's House to become a vassal of the named House. It is
     * Lord-only, and the offering House must have no liege. The liege must exist, be a different
     * House in the same region, and not sit below the offering House. Neither realm may be at war,
     * and each offering House may have only one pending offer.
     */
    public static Result offerFealty(ServerPlayer actor, String requestedLiegeName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optionalVassal = data.houseFor(actor.m_20148_());
        if (optionalVassal.isEmpty()) {
            return fail("You are not a member of a House.");
        }
        HouseRecord vassal = optionalVassal.get();
        HouseMember actorMember = vassal.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can swear fealty.");
        }
        if (vassal.liegeHouseId != null && !vassal.liegeHouseId.isBlank()) {
            return fail("House " + vassal.name + " already has a liege. Break fealty first.");
        }

        // Uses the same steps as create, so "house  the reach" trims and collapses to "house the
        // reach", loses the prefix, and finds the id "the_reach".
        String liegeId = normalizeId(cleanDisplayName(requestedLiegeName));
        Optional<HouseRecord> optionalLiege = data.house(liegeId);
        if (optionalLiege.isEmpty()) {
            return fail("No House named " + cleanDisplayName(requestedLiegeName) + " exists.");
        }
        HouseRecord liege = optionalLiege.get();
        if (vassal.id.equals(liege.id)) {
            return fail("A House cannot swear fealty to itself.");
        }
        if (realmAtWar(data, vassal) || realmAtWar(data, liege)) {
            return fail("Fealty cannot change while either realm is at war.");
        }
        // Region ids must match exactly, with no cleaning.
        if (!vassal.regionId.equals(liege.regionId)) {
            return fail("For now, a House can only swear fealty to another House in the same region.");
        }
        // Checked at offer time and again in acceptFealty, because liege links can change while
        // the offer waits.
        if (wouldCreateCycle(data, vassal.id, liege.id)) {
            return fail("That fealty would create a circular liege-vassal chain.");
        }
        // Offers are looked up by the offering House, so a second offer to any liege is refused
        // until the first is cancelled, declined or accepted.
        Optional<PendingFealtyOffer> existing = data.fealtyOfferFrom(vassal.id);
        if (existing.isPresent()) {
            String existingName = data.house(existing.get().liegeHouseId).map(h -> h.name).orElse(existing.get().liegeHouseId);
            return fail("House " + vassal.name + " already has a pending fealty offer to House " + existingName + ". Cancel it first.");
        }

        data.putFealtyOffer(new PendingFealtyOffer(vassal.id, liege.id, actor.m_36316_().getName()));
        messageHouse(server, liege, "House " + vassal.name + " has offered fealty to your House. The Lord can use /westeros house fealty accept "
                + vassal.name + " or decline it.");
        return ok("House " + vassal.name + " offered fealty to House " + liege.name + ".");
    }

    /**
     * The liege's Lord accepts a pending offer from the named House, which must be addressed to
     * this House. The war, existing-liege and cycle checks are repeated because the state may have
     * changed since the offer was made. If the offering House has gained a liege meanwhile, its
     * stale offer is deleted; a war or cycle failure leaves the offer in place.
     */
    public static Result acceptFealty(ServerPlayer actor, String requestedVassalName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optionalLiege = data.houseFor(actor.m_20148_());
        if (optionalLiege.isEmpty()) {
            return fail("You are not a member of a House.");
        }
        HouseRecord liege = optionalLiege.get();
        HouseMember actorMember = liege.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can accept fealty.");
        }
        String vassalId = normalizeId(cleanDisplayName(requestedVassalName));
        Optional<HouseRecord> optionalVassal = data.house(vassalId);
        if (optionalVassal.isEmpty()) {
            return fail("No House named " + cleanDisplayName(requestedVassalName) + " exists.");
        }
        HouseRecord vassal = optionalVassal.get();
        Optional<PendingFealtyOffer> optionalOffer = data.fealtyOfferFrom(vassal.id);
        if (optionalOffer.isEmpty() || !liege.id.equals(optionalOffer.get().liegeHouseId)) {
            return fail("House " + vassal.name + " has not offered fealty to your House.");
        }
        if (realmAtWar(data, vassal) || realmAtWar(data, liege)) {
            return fail("Fealty cannot change while either realm is at war.");
        }
        if (vassal.liegeHouseId != null && !vassal.liegeHouseId.isBlank()) {
            data.removeFealtyOfferFrom(vassal.id);
            return fail("House " + vassal.name + " already has a liege.");
        }
        if (wouldCreateCycle(data, vassal.id, liege.id)) {
            return fail("That fealty would create a circular liege-vassal chain.");
        }

        // This single field write puts the vassal, with any vassals of its own, into the liege's
        // realm; every realm test derives from it through rootHouse.
        vassal.liegeHouseId = liege.id;
        data.removeFealtyOfferFrom(vassal.id);
        data.changed();
        DynmapHouseMap.syncAll(server);
        messageHouse(server, vassal, "House " + liege.name + " has accepted your fealty. You are now sworn to House " + liege.name + ".");
        messageHouse(server, liege, "House " + vassal.name + " is now your vassal.");
        return ok("Accepted the fealty of House " + vassal.name + ".");
    }

    /**
     * Removes the named House's offer only if it targets this House, then tells that House.
     */
    public static Result declineFealty(ServerPlayer actor, String requestedVassalName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optionalLiege = data.houseFor(actor.m_20148_());
        if (optionalLiege.isEmpty()) {
            return fail("You are not a member of a House.");
        }
        HouseRecord liege = optionalLiege.get();
        HouseMember actorMember = liege.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can decline fealty.");
        }
        String vassalId = normalizeId(cleanDisplayName(requestedVassalName));
        Optional<HouseRecord> optionalVassal = data.house(vassalId);
        if (optionalVassal.isEmpty()) {
            return fail("No House named " + cleanDisplayName(requestedVassalName) + " exists.");
        }
        HouseRecord vassal = optionalVassal.get();
        Optional<PendingFealtyOffer> optionalOffer = data.fealtyOfferFrom(vassal.id);
        if (optionalOffer.isEmpty() || !liege.id.equals(optionalOffer.get().liegeHouseId)) {
            return fail("House " + vassal.name + " has not offered fealty to your House.");
        }
        data.removeFealtyOfferFrom(vassal.id);
        messageHouse(server, vassal, "House " + liege.name + " declined your offer of fealty.");
        return ok("Declined the fealty of House " + vassal.name + ".");
    }

    /**
     * Withdraws the actor House's single outgoing fealty offer.
     */
    public static Result cancelFealtyOffer(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optionalHouse = data.houseFor(actor.m_20148_());
        if (optionalHouse.isEmpty()) {
            return fail("You are not a member of a House.");
        }
        HouseRecord house = optionalHouse.get();
        HouseMember actorMember = house.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can cancel a fealty offer.");
        }
        Optional<PendingFealtyOffer> offer = data.fealtyOfferFrom(house.id);
        if (offer.isEmpty()) {
            return fail("Your House has no pending fealty offer.");
        }
        // The liege name is resolved before the offer is removed, falling back to the raw id if
        // that House is gone.
        String liegeName = data.house(offer.get().liegeHouseId).map(h -> h.name).orElse(offer.get().liegeHouseId);
        data.removeFealtyOfferFrom(house.id);
        return ok("Cancelled your fealty offer to House " + liegeName + ".");
    }

    /**
     * A vassal's Lord leaves its liege for BREAK_FEALTY_COST Influence. The old liege's record and
     * name are captured before liegeHouseId is blanked. If that record is gone, the raw id is
     * shown and no message is sent to it.
     */
    public static Result breakFealty(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optionalHouse = data.houseFor(actor.m_20148_());
        if (optionalHouse.isEmpty()) {
            return fail("You are not a member of a House.");
        }
        HouseRecord house = optionalHouse.get();
        HouseMember actorMember = house.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can break fealty.");
        }
        if (house.liegeHouseId == null || house.liegeHouseId.isBlank()) {
            return fail("Your House is independent and has no liege.");
        }
        if (realmAtWar(data, house)) {
            return fail("You cannot break fealty while your realm is at war.");
        }
        if (!InfluenceService.canAfford(house, InfluenceService.BREAK_FEALTY_COST)) {
            return fail("Breaking fealty costs 20 House Influence. Your House has " + house.influence() + ".");
        }
        HouseRecord oldLiege = data.house(house.liegeHouseId).orElse(null);
        String oldLiegeName = oldLiege == null ? house.liegeHouseId : oldLiege.name;
        InfluenceService.spend(data, house, InfluenceService.BREAK_FEALTY_COST);
        house.liegeHouseId = "";
        data.changed();
        DynmapHouseMap.syncAll(server);
        if (oldLiege != null) {
            messageHouse(server, oldLiege, "House " + house.name + " has broken fealty and is now independent.");
        }
        messageHouse(server, house, "House " + house.name + " has broken fealty with House " + oldLiegeName + ".");
        return ok("House " + house.name + " is now independent. "
                + "20 Influence spent; " + house.influence() + " remaining.");
    }

    /**
     * The liege's Lord frees a direct vassal at no cost. Only the immediate link is cut, so the
     * freed House's own vassals stay attached to it and leave the realm with it.
     */
    public static Result releaseVassal(ServerPlayer actor, String requestedVassalName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optionalLiege = data.houseFor(actor.m_20148_());
        if (optionalLiege.isEmpty()) {
            return fail("You are not a member of a House.");
        }
        HouseRecord liege = optionalLiege.get();
        HouseMember actorMember = liege.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can release a vassal.");
        }
        String vassalId = normalizeId(cleanDisplayName(requestedVassalName));
        Optional<HouseRecord> optionalVassal = data.house(vassalId);
        if (optionalVassal.isEmpty()) {
            return fail("No House named " + cleanDisplayName(requestedVassalName) + " exists.");
        }
        HouseRecord vassal = optionalVassal.get();
        // Only a direct link counts; a vassal's vassal has its own liege id and fails here.
        if (!liege.id.equals(vassal.liegeHouseId)) {
            return fail("House " + vassal.name + " is not your direct vassal.");
        }
        // Only the liege's realm is tested, because the vassal is still part of that realm until
        // the link is cut.
        if (realmAtWar(data, liege)) {
            return fail("You cannot release vassals while your realm is at war.");
        }
        vassal.liegeHouseId = "";
        data.changed();
        DynmapHouseMap.syncAll(server);
        messageHouse(server, vassal, "House " + liege.name + " has released you from fealty. Your House is now independent.");
        return ok("Released House " + vassal.name + " from fealty.");
    }

    /**
     * A Lord or Steward proposes an alliance with a House in another realm. It is refused for
     * self, same realm, an existing alliance, war between the realms, rivalry in either direction,
     * a pending offer in either direction, or too little Influence. Influence is only checked here
     * and is charged in acceptAlliance.
     */
    public static Result offerAlliance(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canHandleDiplomacy(actorMember)) {
            return fail("Only the Lord or a Steward can offer alliances.");
        }
        HouseRecord target = findRequestedHouse(data, requestedHouseName);
        if (target == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        if (house.id.equals(target.id)) {
            return fail("A House cannot ally with itself.");
        }
        if (sameRealm(data, house.id, target.id)) {
            return fail("Those Houses already belong to the same feudal realm.");
        }
        if (house.isAlliedWith(target.id)) {
            return fail("House " + target.name + " is already allied with your House.");
        }
        // isAtWar compares realm roots, so a war between two lieges also blocks alliances between
        // their vassals.
        if (isAtWar(data, house.id, target.id)) {
            return fail("You cannot offer an alliance to a House your realm is at war with.");
        }
        if (house.isRivalOf(target.id) || target.isRivalOf(house.id)) {
            return fail("Clear the rivalry between these Houses before forming an alliance.");
        }
        if (data.allianceOffer(house.id, target.id).isPresent()) {
            return fail("Your House already has a pending alliance offer to House " + target.name + ".");
        }
        // A reverse offer is not merged with this one; the player is told to accept it, so this
        // method never creates a second offer for the same pair of Houses.
        if (data.allianceOffer(target.id, house.id).isPresent()) {
            return fail("House " + target.name + " has already offered you an alliance. Accept their offer instead.");
        }
        if (!InfluenceService.canAfford(house, InfluenceService.ALLIANCE_COST_PER_HOUSE)) {
            return fail("Your House needs at least 5 Influence to form an alliance. Current: " + house.influence() + ".");
        }
        data.putAllianceOffer(new PendingAllianceOffer(house.id, target.id, actor.m_36316_().getName()));
        messageHouse(server, target, "House " + house.name + " has offered an alliance. Use /westeros house ally accept "
                + house.name + " or decline it.");
        return ok("Offered an alliance to House " + target.name + ".");
    }

    /**
     * Both Houses pay ALLIANCE_COST_PER_HOUSE, and the alliance is written to both records while
     * any rivalry between them is cleared. Before that, the offer is dropped if the Houses have
     * since joined one realm or gone to war. An affordability failure keeps the offer so it can be
     * accepted later.
     */
    public static Result acceptAlliance(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canHandleDiplomacy(actorMember)) {
            return fail("Only the Lord or a Steward can accept alliances.");
        }
        HouseRecord other = findRequestedHouse(data, requestedHouseName);
        if (other == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        PendingAllianceOffer offer = data.allianceOffer(other.id, house.id).orElse(null);
        if (offer == null) {
            return fail("House " + other.name + " has not offered your House an alliance.");
        }
        if (sameRealm(data, house.id, other.id)) {
            data.removeAllianceOffer(other.id, house.id);
            return fail("Those Houses now belong to the same feudal realm, so an alliance is unnecessary.");
        }
        if (isAtWar(data, house.id, other.id)) {
            data.removeAllianceOffer(other.id, house.id);
            return fail("The alliance cannot be accepted while your realms are at war.");
        }
        if (!InfluenceService.canAfford(house, InfluenceService.ALLIANCE_COST_PER_HOUSE)) {
            return fail("House " + house.name + " needs 5"
                    + " Influence to accept this alliance. Current: " + house.influence() + ".");
        }
        if (!InfluenceService.canAfford(other, InfluenceService.ALLIANCE_COST_PER_HOUSE)) {
            return fail("House " + other.name + " no longer has the 5"
                    + " Influence required to form this alliance.");
        }

        // Both charges run only after both affordability checks pass, so neither House pays unless
        // both can.
        InfluenceService.spend(data, house, InfluenceService.ALLIANCE_COST_PER_HOUSE);
        InfluenceService.spend(data, other, InfluenceService.ALLIANCE_COST_PER_HOUSE);
        // Alliances are stored on both records; breakAlliance and severCrossRealmAlliances
        // likewise remove both directions.
        house.alliedHouseIds().add(other.id);
        other.alliedHouseIds().add(house.id);
        // Cleared again although offerAlliance refused rival pairs, because setRival can mark a
        // rival after the offer was made.
        house.rivalHouseIds().remove(other.id);
        other.rivalHouseIds().remove(house.id);
        data.removeAllianceOffer(other.id, house.id);
        data.changed();

        messageHouse(server, other, "House " + house.name + " accepted your alliance. House "
                + other.name + " and House " + house.name + " are now allied.");
        messageHouse(server, house, "House " + house.name + " and House " + other.name + " are now allied.");
        return ok("Alliance formed with House " + other.name + ". Both Houses spent 5 Influence.");
    }

    /**
     * Removes an incoming offer from the named House and tells that House.
     */
    public static Result declineAlliance(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canHandleDiplomacy(actorMember)) {
            return fail("Only the Lord or a Steward can decline alliances.");
        }
        HouseRecord other = findRequestedHouse(data, requestedHouseName);
        if (other == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        if (data.allianceOffer(other.id, house.id).isEmpty()) {
            return fail("House " + other.name + " has not offered your House an alliance.");
        }
        data.removeAllianceOffer(other.id, house.id);
        messageHouse(server, other, "House " + house.name + " declined your alliance offer.");
        return ok("Declined the alliance offer from House " + other.name + ".");
    }

    /**
     * Withdraws the actor House's outgoing offer to the named House without notifying it.
     */
    public static Result cancelAllianceOffer(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canHandleDiplomacy(actorMember)) {
            return fail("Only the Lord or a Steward can cancel alliance offers.");
        }
        HouseRecord other = findRequestedHouse(data, requestedHouseName);
        if (other == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        if (data.allianceOffer(house.id, other.id).isEmpty()) {
            return fail("Your House has no pending alliance offer to House " + other.name + ".");
        }
        data.removeAllianceOffer(house.id, other.id);
        return ok("Cancelled the alliance offer to House " + other.name + ".");
    }

    /**
     * Either ally's Lord or Steward can end the alliance alone and at no cost; both records lose
     * the link.
     */
    public static Result breakAlliance(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canHandleDiplomacy(actorMember)) {
            return fail("Only the Lord or a Steward can end alliances.");
        }
        HouseRecord other = findRequestedHouse(data, requestedHouseName);
        if (other == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        if (!house.isAlliedWith(other.id)) {
            return fail("House " + other.name + " is not allied with your House.");
        }
        house.alliedHouseIds().remove(other.id);
        other.alliedHouseIds().remove(house.id);
        data.changed();
        messageHouse(server, other, "House " + house.name + " has ended its alliance with House " + other.name + ".");
        return ok("Ended the alliance with House " + other.name + ".");
    }

    /**
     * Rivalry is one-sided: only the actor's record gains the mark, though the other House is
     * told. It is refused within one realm or while allied.
     */
    public static Result setRival(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canHandleDiplomacy(actorMember)) {
            return fail("Only the Lord or a Steward can set rivalries.");
        }
        HouseRecord other = findRequestedHouse(data, requestedHouseName);
        if (other == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        if (house.id.equals(other.id)) {
            return fail("A House cannot be its own rival.");
        }
        if (sameRealm(data, house.id, other.id)) {
            return fail("You cannot mark a House in your own feudal realm as a rival.");
        }
        if (house.isAlliedWith(other.id)) {
            return fail("End your alliance with House " + other.name + " before marking them as a rival.");
        }
        // Set.add returning false doubles as the duplicate test and also makes the change.
        if (!house.rivalHouseIds().add(other.id)) {
            return fail("House " + other.name + " is already marked as a rival.");
        }
        data.changed();
        messageHouse(server, other, "House " + house.name + " now regards House " + other.name + " as a rival.");
        return ok("Marked House " + other.name + " as a rival.");
    }

    /**
     * Removes only the actor's own mark; a mark set by the other House stays, and offerAlliance
     * still refuses the pair because of it.
     */
    public static Result clearRival(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canHandleDiplomacy(actorMember)) {
            return fail("Only the Lord or a Steward can clear rivalries.");
        }
        HouseRecord other = findRequestedHouse(data, requestedHouseName);
        if (other == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        // Set.remove returning false means there was no mark, so nothing changed and changed() is
        // skipped.
        if (!house.rivalHouseIds().remove(other.id)) {
            return fail("House " + other.name + " is not marked as a rival by your House.");
        }
        data.changed();
        return ok("Cleared the rivalry with House " + other.name + ".");
    }

    /**
     * Only the Lord of a realm's top House may declare. The war is recorded between the two realm
     * roots, so naming any vassal targets its whole realm. It is refused against one's own realm,
     * an existing war, an allied root, or without WAR_DECLARATION_COST Influence. After paying,
     * cross-realm alliances and alliance offers are removed, and both realms and the server are
     * told.
     */
    public static Result declareWar(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord actorHouse = data.houseFor(actor.m_20148_()).orElse(null);
        if (actorHouse == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = actorHouse.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can declare war.");
        }
        // rootHouse returning the actor's own House means it has no liege that resolves, so it
        // heads its realm.
        HouseRecord actorRoot = rootHouse(data, actorHouse);
        if (!actorRoot.id.equals(actorHouse.id)) {
            return fail("Your House is a vassal. Only your independent liege House can declare a realm war.");
        }

        HouseRecord target = findRequestedHouse(data, requestedHouseName);
        if (target == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        HouseRecord targetRoot = rootHouse(data, target);
        if (actorRoot.id.equals(targetRoot.id)) {
            return fail("You cannot declare war on a House in your own feudal realm.");
        }
        if (data.warBetween(actorRoot.id, targetRoot.id).isPresent()) {
            return fail("Your realms are already at war.");
        }
        // Only the roots' alliance blocks the declaration; alliances between vassals across the
        // two realms are severed below instead.
        if (actorRoot.isAlliedWith(targetRoot.id)) {
            return fail("End the alliance with House " + targetRoot.name + " before declaring war.");
        }
        if (!InfluenceService.canAfford(actorRoot, InfluenceService.WAR_DECLARATION_COST)) {
            return fail("Declaring war costs 30 House Influence. House " + actorRoot.name + " has " + actorRoot.influence() + ".");
        }
        InfluenceService.spend(data, actorRoot, InfluenceService.WAR_DECLARATION_COST);

        // Each set is built by scanning every House and keeping those whose root matches, so the
        // roots themselves are included.
        Set<String> attackerRealm = realmHouseIds(data, actorRoot.id);
        Set<String> defenderRealm = realmHouseIds(data, targetRoot.id);
        severCrossRealmAlliances(data, attackerRealm, defenderRealm);
        data.removeAllianceOffersBetween(attackerRealm, defenderRealm);

        // The war stores both roots, the declarer's name and the value returned by
        // m_129783_().m_46467_().
        data.putWar(new HouseWar(actorRoot.id, targetRoot.id, actor.m_36316_().getName(),
                server.m_129783_().m_46467_()));
        messageRealm(server, data, actorRoot.id, "WAR DECLARED: House " + actorRoot.name
                + " has declared war on the realm of House " + targetRoot.name + ". Your House is now at war.");
        messageRealm(server, data, targetRoot.id, "WAR DECLARED: House " + actorRoot.name
                + " has declared war on the realm of House " + targetRoot.name + ". Your House is now at war.");
        RealmAnnouncements.war(server, "House " + actorRoot.name + " has declared war on the realm of House " + targetRoot.name + ".");
        return ok("Declared war on the realm of House " + targetRoot.name + ". All vassals on both sides are included. "
                + "30 Influence spent; " + actorRoot.influence() + " remaining.");
    }

    /**
     * Root-only, like declareWar; the named House is resolved to its root, so naming a vassal
     * works. It needs an active war and no pending offer in either direction.
     */
    public static Result offerPeace(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord actorHouse = data.houseFor(actor.m_20148_()).orElse(null);
        if (actorHouse == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = actorHouse.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can negotiate realm peace.");
        }
        HouseRecord actorRoot = rootHouse(data, actorHouse);
        if (!actorRoot.id.equals(actorHouse.id)) {
            return fail("Only your independent liege House can negotiate realm peace.");
        }
        HouseRecord target = findRequestedHouse(data, requestedHouseName);
        if (target == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        HouseRecord targetRoot = rootHouse(data, target);
        if (data.warBetween(actorRoot.id, targetRoot.id).isEmpty()) {
            return fail("Your realms are not at war.");
        }
        if (data.peaceOffer(actorRoot.id, targetRoot.id).isPresent()) {
            return fail("Your realm already has a pending peace offer to House " + targetRoot.name + ".");
        }
        // As with alliances, a reverse offer is never duplicated; the player is pointed at
        // accepting it instead.
        if (data.peaceOffer(targetRoot.id, actorRoot.id).isPresent()) {
            return fail("House " + targetRoot.name + " has already offered peace. Accept their offer instead.");
        }
        data.putPeaceOffer(new PendingPeaceOffer(actorRoot.id, targetRoot.id, actor.m_36316_().getName()));
        messageHouse(server, targetRoot, "House " + actorRoot.name + " has offered peace. The Lord can use /westeros house war peace accept "
                + actorRoot.name + " or decline it.");
        return ok("Offered peace to House " + targetRoot.name + ".");
    }

    /**
     * Ends the war when the other root has a pending offer to this root. If the war has already
     * ended, offers in both directions are cleared and the call fails. On success, every House of
     * both realms is messaged and a server-wide peace announcement is sent.
     */
    public static Result acceptPeace(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord actorHouse = data.houseFor(actor.m_20148_()).orElse(null);
        if (actorHouse == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = actorHouse.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can accept realm peace.");
        }
        HouseRecord actorRoot = rootHouse(data, actorHouse);
        if (!actorRoot.id.equals(actorHouse.id)) {
            return fail("Only your independent liege House can negotiate realm peace.");
        }
        HouseRecord other = findRequestedHouse(data, requestedHouseName);
        if (other == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        HouseRecord otherRoot = rootHouse(data, other);
        if (data.peaceOffer(otherRoot.id, actorRoot.id).isEmpty()) {
            return fail("House " + otherRoot.name + " has not offered your realm peace.");
        }
        if (data.warBetween(actorRoot.id, otherRoot.id).isEmpty()) {
            data.removePeaceOffersBetween(actorRoot.id, otherRoot.id);
            return fail("That war has already ended.");
        }
        data.removeWar(actorRoot.id, otherRoot.id);
        messageRealm(server, data, actorRoot.id, "PEACE: House " + actorRoot.name + " and House " + otherRoot.name + " have agreed to end their war.");
        messageRealm(server, data, otherRoot.id, "PEACE: House " + actorRoot.name + " and House " + otherRoot.name + " have agreed to end their war.");
        RealmAnnouncements.peace(server, "House " + actorRoot.name + " and House " + otherRoot.name + " have agreed to peace.");
        return ok("Peace agreed with House " + otherRoot.name + ".");
    }

    /**
     * Removes only the incoming offer; the war record is left as it is.
     */
    public static Result declinePeace(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord actorHouse = data.houseFor(actor.m_20148_()).orElse(null);
        if (actorHouse == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = actorHouse.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can decline realm peace.");
        }
        HouseRecord actorRoot = rootHouse(data, actorHouse);
        if (!actorRoot.id.equals(actorHouse.id)) {
            return fail("Only your independent liege House can negotiate realm peace.");
        }
        HouseRecord other = findRequestedHouse(data, requestedHouseName);
        if (other == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        HouseRecord otherRoot = rootHouse(data, other);
        if (data.peaceOffer(otherRoot.id, actorRoot.id).isEmpty()) {
            return fail("House " + otherRoot.name + " has not offered your realm peace.");
        }
        data.removePeaceOffer(otherRoot.id, actorRoot.id);
        messageHouse(server, otherRoot, "House " + actorRoot.name + " declined your peace offer. The war continues.");
        return ok("Declined the peace offer from House " + otherRoot.name + ".");
    }

    /**
     * Withdraws this root's pending offer to the other realm's root without telling it.
     */
    public static Result cancelPeaceOffer(ServerPlayer actor, String requestedHouseName) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord actorHouse = data.houseFor(actor.m_20148_()).orElse(null);
        if (actorHouse == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = actorHouse.member(actor.m_20148_());
        if (actorMember == null || actorMember.rank != HouseRank.LORD) {
            return fail("Only the House Lord can cancel realm peace offers.");
        }
        HouseRecord actorRoot = rootHouse(data, actorHouse);
        if (!actorRoot.id.equals(actorHouse.id)) {
            return fail("Only your independent liege House can negotiate realm peace.");
        }
        HouseRecord other = findRequestedHouse(data, requestedHouseName);
        if (other == null) {
            return fail("No House named " + cleanDisplayName(requestedHouseName) + " exists.");
        }
        HouseRecord otherRoot = rootHouse(data, other);
        if (data.peaceOffer(actorRoot.id, otherRoot.id).isEmpty()) {
            return fail("Your realm has no pending peace offer to House " + otherRoot.name + ".");
        }
        data.removePeaceOffer(actorRoot.id, otherRoot.id);
        return ok("Cancelled the peace offer to House " + otherRoot.name + ".");
    }


    /**
     * The Lord registers the item from m_21205_ as the House's heraldry, provided
     * isSupportedHeraldry accepts it.
     */
    public static Result setHeraldryFromHeld(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optional = data.houseFor(actor.m_20148_());
        if (optional.isEmpty()) {
            return fail("You are not a member of a House.");
        }
        HouseRecord house = optional.get();
        HouseMember member = house.member(actor.m_20148_());
        if (member == null || member.rank != HouseRank.LORD) {
            return fail("Only the House Lord can change the official heraldry.");
        }
        ItemStack held = actor.m_21205_();
        if (!isSupportedHeraldry(held)) {
            return fail("Hold a banner or a Small Ships Heraldry Pattern in your main hand.");
        }
        house.setHeraldry(held);
        data.changed();
        // Reports the item's name as given by m_41786_().
        return ok("Registered " + held.m_41786_().getString() + " as the official heraldry of House " + house.name + ".");
    }

    /**
     * Fails when no heraldry is set, so changed() runs only on a real change.
     */
    public static Result clearHeraldry(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) {
            return fail("Server is unavailable.");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optional = data.houseFor(actor.m_20148_());
        if (optional.isEmpty()) {
            return fail("You are not a member of a House.");
        }
        HouseRecord house = optional.get();
        HouseMember member = house.member(actor.m_20148_());
        if (member == null || member.rank != HouseRank.LORD) {
            return fail("Only the House Lord can change the official heraldry.");
        }
        if (!house.hasHeraldry()) {
            return fail("Your House has no official heraldry to clear.");
        }
        house.clearHeraldry();
        data.changed();
        return ok("Cleared the official heraldry of House " + house.name + ".");
    }

    /**
     * Accepts any BannerItem, or one pattern item identified by its registry namespace and path
     * that also carries a HeraldryPattern tag of the checked type. Null stacks and those for which
     * m_41619_() is true are refused first.
     */
    private static boolean isSupportedHeraldry(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        if (stack.m_41720_() instanceof BannerItem) {
            return true;
        }
        // Small Ships heraldry patterns carry their design in a compound tag.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // All four conditions are needed; the registry id alone would also accept a pattern item
        // with no design stored on it.
        return id != null
                && "smallshipsheraldry".equals(id.m_135827_())
                && "heraldry_pattern".equals(id.m_135815_())
                && stack.m_41783_() != null
                && stack.m_41783_().m_128425_("HeraldryPattern", 10);
    }

    /**
     * Entry point for other systems. It returns false when there is no server, for unknown ids,
     * and for Houses in the same realm; otherwise it returns true when the two roots have a war
     * record.
     */
    public static boolean areAtWar(MinecraftServer server, String houseAId, String houseBId) {
        if (server == null) {
            return false;
        }
        return isAtWar(HouseSavedData.get(server), houseAId, houseBId);
    }

    /**
     * Builds the snapshot sent for one player's House view. Invite details are gathered first so a
     * player without a House still receives them through HouseSummary.empty. Name lists are sorted
     * case-insensitively, and ids whose House is gone are shown raw. War and peace lists are read
     * for the realm root, so a vassal sees its liege's wars.
     */
    public static HouseSummary summary(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return HouseSummary.empty("", "");
        }
        HouseSavedData data = HouseSavedData.get(server);
        Optional<HouseRecord> optionalHouse = data.houseFor(player.m_20148_());
        String pendingHouse = "";
        String pendingInviter = "";
        Optional<PendingHouseInvite> pending = data.inviteFor(player.m_20148_());
        if (pending.isPresent()) {
            PendingHouseInvite invite = pending.get();
            pendingHouse = data.house(invite.houseId).map(house -> house.name).orElse("");
            pendingInviter = invite.inviterName;
        }

        if (optionalHouse.isEmpty()) {
            return HouseSummary.empty(pendingHouse, pendingInviter);
        }
        HouseRecord house = optionalHouse.get();
        HouseMember self = house.member(player.m_20148_());
        String regionName = RegionManager.find(house.regionId).map(region -> region.name).orElse(house.regionId);
        // Sorts by rank power, highest first, then by lower-case name; reversed() applies only to
        // the power comparator because thenComparing is chained after it. Example: the Lord, then
        // Stewards "Ann" and "bob", then Members.
        List<HouseMemberSummary> members = house.members().stream()
                .sorted(Comparator.comparingInt((HouseMember member) -> member.rank.power()).reversed()
                        .thenComparing(member -> member.name.toLowerCase(Locale.ROOT)))
                .map(member -> new HouseMemberSummary(member.name, member.rank.displayName()))
                .toList();
        String liegeName = "";
        if (house.liegeHouseId != null && !house.liegeHouseId.isBlank()) {
            liegeName = data.house(house.liegeHouseId).map(h -> h.name).orElse(house.liegeHouseId);
        }
        // Shows "Vassal" whenever a liege id is set, even one that no longer resolves, because the
        // raw id then fills liegeName.
        String status = liegeName.isBlank() ? "Independent" : "Vassal";
        String seatName = "";
        if (house.seatSettlementId != null && !house.seatSettlementId.isBlank()) {
            // A seat id that no longer resolves gives an empty seat name rather than the raw id.
            seatName = data.settlement(house.seatSettlementId).map(settlement -> settlement.name).orElse("");
        }
        List<String> settlements = data.settlementsForHouse(house.id).stream()
                .sorted(Comparator.comparing(settlement -> settlement.name.toLowerCase(Locale.ROOT)))
                .map(settlement -> settlement.name)
                .toList();
        int claimCount = TerritoryService.claimCount(data, house);
        int claimLimit = TerritoryService.claimLimit(data, house);
        List<String> activeSieges = TerritoryService.siegeSummaries(data, house);
        List<String> vassals = data.vassalsOf(house.id).stream()
                .map(h -> h.name)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        List<String> incomingOffers = data.fealtyOffersTo(house.id).stream()
                .map(offer -> data.house(offer.vassalHouseId).map(h -> h.name).orElse(offer.vassalHouseId))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        // An outgoing offer whose liege record is gone shows as empty, unlike the other lists,
        // which fall back to raw ids.
        String outgoingOffer = data.fealtyOfferFrom(house.id)
                .flatMap(offer -> data.house(offer.liegeHouseId))
                .map(h -> h.name)
                .orElse("");
        List<String> allies = house.alliedHouseIds().stream()
                .map(id -> data.house(id).map(h -> h.name).orElse(id))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        List<String> rivals = house.rivalHouseIds().stream()
                .map(id -> data.house(id).map(h -> h.name).orElse(id))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        HouseRecord root = rootHouse(data, house);
        // war.other(root.id) gives the opposing root for each war of this realm, which is then
        // turned into a name.
        List<String> wars = data.warsForRealm(root.id).stream()
                .map(war -> war.other(root.id))
                .map(id -> data.house(id).map(h -> h.name).orElse(id))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        List<String> incomingAllianceOffers = data.allianceOffersTo(house.id).stream()
                .map(offer -> data.house(offer.fromHouseId).map(h -> h.name).orElse(offer.fromHouseId))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        List<String> outgoingAllianceOffers = data.allianceOffersFrom(house.id).stream()
                .map(offer -> data.house(offer.toHouseId).map(h -> h.name).orElse(offer.toHouseId))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        List<String> incomingPeaceOffers = data.peaceOffersTo(root.id).stream()
                .map(offer -> data.house(offer.fromRealmId).map(h -> h.name).orElse(offer.fromRealmId))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        List<String> outgoingPeaceOffers = data.peaceOffersFrom(root.id).stream()
                .map(offer -> data.house(offer.toRealmId).map(h -> h.name).orElse(offer.toRealmId))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        int troopCapacity = TroopService.capacity(data, house);
        int troopCount = TroopService.usedCapacity(house);
        List<String> troopRoster = TroopService.rosterSummary(house);
        // The viewer's own rank decides this flag: Lord or Steward can muster.
        boolean canMuster = self != null && (self.rank == HouseRank.LORD || self.rank == HouseRank.STEWARD);

        int cogs = FleetService.count(house, FleetService.ShipKind.COG);
        int galleys = FleetService.count(house, FleetService.ShipKind.GALLEY);
        int warGalleys = FleetService.count(house, FleetService.ShipKind.WAR_GALLEY);
        List<String> fleetRoster = FleetService.rosterSummary(house);
        // Same Lord-or-Steward rule as canMuster, here applied to fleet management.
        boolean canManageFleet = self != null && (self.rank == HouseRank.LORD || self.rank == HouseRank.STEWARD);

        // If the player's member entry is missing, the displayed rank falls back to "Member" and
        // the Lord flag is false.
        return new HouseSummary(true, house.name, regionName, house.lordName(), self == null ? "Member" : self.rank.displayName(),
                status, house.influence(), house.treasuryStars(), house.motto, liegeName, seatName, settlements,
                claimCount, claimLimit, activeSieges, vassals, incomingOffers, outgoingOffer, allies, rivals, wars,
                incomingAllianceOffers, outgoingAllianceOffers, incomingPeaceOffers, outgoingPeaceOffers, members,
                pendingHouse, pendingInviter, troopCount, troopCapacity, troopRoster, RecruitsBridge.isAvailable(),
                canMuster, house.heraldry(), self != null && self.rank == HouseRank.LORD,
                house.fleetSize(), cogs, galleys, warGalleys, fleetRoster, FleetService.isAvailable(), canManageFleet);
    }

    /**
     * Returns an empty Optional when no server is available.
     */
    public static Optional<HouseRecord> houseFor(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return Optional.empty();
        }
        return HouseSavedData.get(server).houseFor(player.m_20148_());
    }

    /**
     * Lord or Steward; null, as for a missing member entry, is false.
     */
    private static boolean canHandleDiplomacy(HouseMember member) {
        return member != null && (member.rank == HouseRank.LORD || member.rank == HouseRank.STEWARD);
    }


    /**
     * Same rule as canHandleDiplomacy, kept separate so settlement and diplomacy permissions can
     * differ.
     */
    private static boolean canManageSettlements(HouseMember member) {
        return member != null && (member.rank == HouseRank.LORD || member.rank == HouseRank.STEWARD);
    }

    /**
     * Uses the settlement cleaner, which keeps a "House " prefix, then normalizes to the stored
     * id.
     */
    private static SettlementRecord findRequestedSettlement(HouseSavedData data, String requestedName) {
        String id = normalizeId(cleanSettlementName(requestedName));
        return data.settlement(id).orElse(null);
    }

    /**
     * Uses the House cleaner, so prefixes, case and spacing variants of a display name all resolve
     * to the stored id.
     */
    private static HouseRecord findRequestedHouse(HouseSavedData data, String requestedName) {
        String id = normalizeId(cleanDisplayName(requestedName));
        return data.house(id).orElse(null);
    }

    // Follows the liege chain up to the independent House at the top; stops on a missing liege or a loop.
    private static HouseRecord rootHouse(HouseSavedData data, HouseRecord start) {
        HouseRecord current = start;
        Set<String> visited = new HashSet<>();
        // visited.add fails on a second visit, ending the walk when liege links loop. Example: A
        // to B to C with C independent returns C; A to B and back to A returns A.
        while (current != null && current.liegeHouseId != null && !current.liegeHouseId.isBlank() && visited.add(current.id)) {
            HouseRecord next = data.house(current.liegeHouseId).orElse(null);
            // A liege id with no record ends the walk, and the current House is treated as the
            // root.
            if (next == null) {
                break;
            }
            current = next;
        }
        // current only ever takes non-null values, so this returns the last House reached.
        return current == null ? start : current;
    }

    /**
     * Unknown ids count as different realms.
     */
    private static boolean sameRealm(HouseSavedData data, String houseAId, String houseBId) {
        HouseRecord a = data.house(houseAId).orElse(null);
        HouseRecord b = data.house(houseBId).orElse(null);
        if (a == null || b == null) {
            return false;
        }
        return rootHouse(data, a).id.equals(rootHouse(data, b).id);
    }

    /**
     * Unknown ids and Houses of the same realm are never at war; otherwise the war record between
     * the two roots decides.
     */
    private static boolean isAtWar(HouseSavedData data, String houseAId, String houseBId) {
        HouseRecord a = data.house(houseAId).orElse(null);
        HouseRecord b = data.house(houseBId).orElse(null);
        if (a == null || b == null) {
            return false;
        }
        String rootA = rootHouse(data, a).id;
        String rootB = rootHouse(data, b).id;
        if (rootA.equals(rootB)) {
            return false;
        }
        return data.warBetween(rootA, rootB).isPresent();
    }

    /**
     * Asks about the root, so every House in a realm reports war while its top House is in one.
     */
    private static boolean realmAtWar(HouseSavedData data, HouseRecord house) {
        HouseRecord root = rootHouse(data, house);
        return data.realmAtWar(root.id);
    }

    /**
     * Calls rootHouse once per stored House, so the cost grows with the number of Houses times
     * their chain lengths; LinkedHashSet keeps scan order without duplicates.
     */
    private static Set<String> realmHouseIds(HouseSavedData data, String rootId) {
        Set<String> ids = new LinkedHashSet<>();
        for (HouseRecord house : data.houses()) {
            if (rootHouse(data, house).id.equals(rootId)) {
                ids.add(house.id);
            }
        }
        return ids;
    }

    /**
     * Tests every pair across the two sets and removes the link in both directions. changed() runs
     * once, and only if at least one link was removed.
     */
    private static void severCrossRealmAlliances(HouseSavedData data, Set<String> sideA, Set<String> sideB) {
        boolean changed = false;
        for (String aId : sideA) {
            HouseRecord a = data.house(aId).orElse(null);
            if (a == null) {
                continue;
            }
            for (String bId : sideB) {
                HouseRecord b = data.house(bId).orElse(null);
                if (b == null) {
                    continue;
                }
                if (a.alliedHouseIds().remove(b.id)) {
                    changed = true;
                }
                if (b.alliedHouseIds().remove(a.id)) {
                    changed = true;
                }
            }
        }
        if (changed) {
            data.changed();
        }
    }

    /**
     * Sends to each House whose root is rootId, so the root and all of its direct and indirect
     * vassals are reached.
     */
    private static void messageRealm(MinecraftServer server, HouseSavedData data, String rootId, String message) {
        for (HouseRecord house : data.houses()) {
            if (rootHouse(data, house).id.equals(rootId)) {
                messageHouse(server, house, message);
            }
        }
    }

    // Walks up from the proposed liege; reaching the vassal (or any loop) means the fealty would be circular.
    private static boolean wouldCreateCycle(HouseSavedData data, String vassalId, String proposedLiegeId) {
        HashSet<String> visited = new HashSet<>();
        String current = proposedLiegeId;
        while (current != null && !current.isBlank()) {
            // Example: vassal V proposing liege L, whose own liege is V, moves from L to V on the
            // second pass and returns true.
            if (current.equals(vassalId)) {
                return true;
            }
            // A repeated House means the chain above the proposed liege already loops; that is
            // also reported as circular.
            if (!visited.add(current)) {
                return true;
            }
            HouseRecord house = data.house(current).orElse(null);
            // A liege id that no longer resolves ends the chain with no cycle found.
            if (house == null) {
                return false;
            }
            current = house.liegeHouseId;
        }
        return false;
    }

    /**
     * Only online members receive the text; for the others, the lookup returns null and nothing is
     * sent or kept for later.
     */
    private static void messageHouse(MinecraftServer server, HouseRecord house, String message) {
        for (HouseMember member : house.members()) {
            ServerPlayer online = server.m_6846_().m_11259_(member.uuid);
            if (online != null) {
                online.m_213846_(Component.m_237113_(message));
            }
        }
    }

    /**
     * The one-element array lets the lambda store a result, since a captured local must be
     * effectively final. With no capability, the value stays empty, and a null region also becomes
     * empty.
     */
    private static String playerRegion(ServerPlayer player) {
        String[] value = {""};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(capability -> value[0] = capability.getRegion());
        return value[0] == null ? "" : value[0];
    }

    /**
     * String.matches must cover the whole string: a letter or digit first, then 1 to 39 more
     * letters, digits, spaces, apostrophes or hyphens, giving 2 to 40 characters.
     */
    private static boolean validSettlementName(String name) {
        return name != null && name.matches("[A-Za-z0-9][A-Za-z0-9 '\\-]{1,39}");
    }

    /**
     * Same pattern capped at 2 to 32 characters; "A" fails for lack of a second character, while
     * "O'Neil" passes.
     */
    private static boolean validName(String name) {
        return name != null && name.matches("[A-Za-z0-9][A-Za-z0-9 '\\-]{1,31}");
    }

    /**
     * "  Old   Town " becomes "Old Town"; null becomes empty.
     */
    private static String cleanSettlementName(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().replaceAll("\\s+", " ");
    }

    /**
     * The prefix test ignores case but needs the trailing space, so "HOUSE Stark" becomes "Stark",
     * "Housewood" stays whole, and a bare "house" is kept as it is.
     */
    private static String cleanDisplayName(String value) {
        if (value == null) {
            return "";
        }
        String cleaned = value.trim().replaceAll("\\s+", " ");
        if (cleaned.toLowerCase(Locale.ROOT).startsWith("house ")) {
            cleaned = cleaned.substring(6).trim();
        }
        return cleaned;
    }

    /**
     * Example: "Stark's Keep-North" becomes "stark's keep-north", then "starks keep-north", then
     * "starks keep_north", and finally "starks_keep_north".
     */
    private static String normalizeId(String name) {
        return name.toLowerCase(Locale.ROOT)
                .replace("'", "")
                .replace("-", "_")
                .replaceAll("\\s+", "_")
                .replaceAll("[^a-z0-9_]", "");
    }

    
    /**
     * Public wrapper that lets other classes use messageHouse with the same online-only delivery.
     */
    public static void messageHousePublic(MinecraftServer server, HouseRecord house, String message) {
        messageHouse(server, house, message);
    }

    private static Result ok(String message) {
        return new Result(true, message);
    }

    private static Result fail(String message) {
        return new Result(false, message);
    }

    /**
     * success marks whether the action took effect; message holds the text for the player in
     * either case.
     */
    public record Result(boolean success, String message) {
    }
}
