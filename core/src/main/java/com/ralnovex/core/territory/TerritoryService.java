/*
 * Enforces House territory: claiming and abandoning chunks, a claim cap, block-edit protection,
 * and timed sieges that move settlements between rival realms. Player commands return a Result,
 * and every persistent change goes through HouseSavedData. A realm is the House reached by
 * following liege links upward, and war, siege membership and messaging are all judged at that
 * root. Sieges are created by startSiege, advanced or ended by tick, which the server must call
 * once per game tick, and finished by capture. canModify and protectedOwnerName serve
 * block-protection checks.
 */
package com.ralnovex.core.territory;

import com.ralnovex.core.house.HouseMember;
import com.ralnovex.core.house.HouseRank;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;
import com.ralnovex.core.house.HouseWar;
import com.ralnovex.core.house.SettlementRecord;
import com.ralnovex.core.influence.InfluenceService;
import com.ralnovex.core.map.DynmapHouseMap;
import com.ralnovex.core.util.RealmAnnouncements;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Static-only holder; the private constructor below prevents instances.
 */
public final class TerritoryService {
    public static final int BASE_CLAIMS = 64;
    public static final int CLAIMS_PER_SETTLEMENT = 16;
    public static final int CLAIMS_PER_MEMBER = 8;
    public static final int SIEGE_REQUIRED_SECONDS = 300;
    /**
     * 300 seconds at 20 ticks per second gives 6000 ticks; siege progress is stored in ticks and
     * compared against this.
     */
    private static final int SIEGE_REQUIRED_TICKS = SIEGE_REQUIRED_SECONDS * 20;
    /**
     * Counts tick calls so siege logic runs every 20th call; it is static, so one counter serves
     * every server that calls tick.
     */
    private static int tickCounter;

    private TerritoryService() {
    }

    /**
     * success tells the caller whether state changed; message is always player-facing text.
     */
    public record Result(boolean success, String message) {
    }

    /**
     * Checks run in a fixed order so the player sees the first blocking reason: membership, rank,
     * war, existing owner, cap, then placement rules.
     */
    public static Result claimCurrentChunk(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) return fail("Server is unavailable.");

        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) return fail("You are not a member of a House.");
        if (!canManageTerritory(house.member(actor.m_20148_()))) return fail("Only the Lord or a Steward can claim territory.");
        // A war anywhere in the actor's realm freezes claiming, judged at the root House, not the
        // actor's own House.
        if (realmAtWar(data, house)) return fail("Territory cannot be claimed or abandoned while your realm is at war.");

        String dimension = dimensionId(actor.m_9236_());
        ChunkPos chunk = actor.m_146902_();
        // A chunk holds at most one claim, keyed by dimension id plus the two chunk coordinates.
        TerritoryClaim existing = data.claim(dimension, chunk.f_45578_, chunk.f_45579_).orElse(null);
        if (existing != null) {
            // If the owning House record is gone, the message falls back to the generic "another
            // House".
            HouseRecord owner = data.house(existing.ownerHouseId).orElse(null);
            return fail("This chunk is already claimed by " + (owner == null ? "another House" : "House " + owner.name) + ".");
        }

        int used = data.claimsForHouse(house.id).size();
        int limit = claimLimit(data, house);
        // used equal to limit already blocks, so a House with limit 136 can hold at most 136
        // chunks.
        if (used >= limit) {
            return fail("House " + house.name + " has reached its claim limit (" + used + "/" + limit + ").");
        }

        boolean hasClaims = used > 0;
        boolean containsSettlement = settlementInChunk(data, house.id, dimension, chunk.f_45578_, chunk.f_45579_) != null;
        // A House with no claims can only start from a chunk holding one of its own settlements.
        if (!hasClaims && !containsSettlement) {
            return fail("Your first claimed chunk must contain one of your House's settlements.");
        }
        // Settlement chunks are exempt from adjacency, so a House can open a disconnected block
        // around any of its settlements; other chunks need an edge-sharing neighbour it owns in
        // the same dimension.
        if (hasClaims && !containsSettlement && !adjacentOwnedClaim(data, house.id, dimension, chunk.f_45578_, chunk.f_45579_)) {
            return fail("New territory must touch one of your existing claims.");
        }

        data.putClaim(new TerritoryClaim(dimension, chunk.f_45578_, chunk.f_45579_, house.id));
        // The count shown is used + 1 because the new claim was just stored.
        return ok("House " + house.name + " claimed chunk " + chunk.f_45578_ + ", " + chunk.f_45579_ + " (" + (used + 1) + "/" + limit + ").");
    }

    /**
     * Mirrors the claim checks, including the war freeze, but needs the chunk to be claimed by the
     * actor's own House.
     */
    public static Result unclaimCurrentChunk(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) return fail("Server is unavailable.");

        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) return fail("You are not a member of a House.");
        if (!canManageTerritory(house.member(actor.m_20148_()))) return fail("Only the Lord or a Steward can abandon territory.");
        if (realmAtWar(data, house)) return fail("Territory cannot be claimed or abandoned while your realm is at war.");

        String dimension = dimensionId(actor.m_9236_());
        ChunkPos chunk = actor.m_146902_();
        TerritoryClaim claim = data.claim(dimension, chunk.f_45578_, chunk.f_45579_).orElse(null);
        if (claim == null) return fail("This chunk is not claimed.");
        if (!house.id.equals(claim.ownerHouseId)) return fail("This territory belongs to another House.");

        // Settlement chunks are pinned: their claim can only go once the settlement no longer
        // belongs to this House.
        SettlementRecord settlement = settlementInChunk(data, house.id, dimension, chunk.f_45578_, chunk.f_45579_);
        if (settlement != null) {
            return fail("You cannot unclaim the chunk containing " + settlement.name + ". Remove the settlement first.");
        }
        data.removeClaim(dimension, chunk.f_45578_, chunk.f_45579_);
        return ok("House " + house.name + " abandoned chunk " + chunk.f_45578_ + ", " + chunk.f_45579_ + ".");
    }

    /**
     * Open to any player, House or not; reports the owner of the chunk the actor stands in.
     */
    public static Result claimInfo(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) return fail("Server is unavailable.");
        HouseSavedData data = HouseSavedData.get(server);
        String dimension = dimensionId(actor.m_9236_());
        ChunkPos chunk = actor.m_146902_();
        TerritoryClaim claim = data.claim(dimension, chunk.f_45578_, chunk.f_45579_).orElse(null);
        if (claim == null) return ok("Chunk " + chunk.f_45578_ + ", " + chunk.f_45579_ + " is unclaimed.");
        HouseRecord owner = data.house(claim.ownerHouseId).orElse(null);
        // An owner id with no House record is shown raw instead of a House name.
        return ok("Chunk " + chunk.f_45578_ + ", " + chunk.f_45579_ + " is claimed by " + (owner == null ? claim.ownerHouseId : "House " + owner.name) + ".");
    }

    public static Result claimList(ServerPlayer actor) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) return fail("Server is unavailable.");
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) return fail("You are not a member of a House.");
        int used = data.claimsForHouse(house.id).size();
        return ok("House " + house.name + " controls " + used + " / " + claimLimit(data, house) + " chunks.");
    }

    /**
     * Backfills the claim under every settlement; it can run whenever settlements may lack claims.
     */
    public static void ensureAllSettlementClaims(MinecraftServer server) {
        if (server == null) return;
        HouseSavedData data = HouseSavedData.get(server);
        for (SettlementRecord settlement : data.settlements()) ensureSettlementClaim(server, settlement);
    }

    /**
     * Skips settlements with no owner, and never replaces an existing claim, even one held by a
     * different House.
     */
    public static void ensureSettlementClaim(MinecraftServer server, SettlementRecord settlement) {
        if (server == null || settlement == null || settlement.ownerHouseId == null || settlement.ownerHouseId.isBlank()) return;
        HouseSavedData data = HouseSavedData.get(server);
        // Arithmetic shift floors toward negative infinity, so block x 37 gives chunk 2 and block
        // x -1 gives chunk -1, matching chunk boundaries.
        int cx = settlement.x >> 4;
        int cz = settlement.z >> 4;
        TerritoryClaim existing = data.claim(settlement.dimension, cx, cz).orElse(null);
        if (existing == null) {
            // Bypasses the claim cap and adjacency rules, so settlement chunks can push a House
            // past claimLimit.
            data.putClaim(new TerritoryClaim(settlement.dimension, cx, cz, settlement.ownerHouseId));
        }
    }

    /**
     * A null House counts as zero claims.
     */
    public static int claimCount(HouseSavedData data, HouseRecord house) {
        return house == null ? 0 : data.claimsForHouse(house.id).size();
    }

    /**
     * Limit is 64 plus 16 per settlement plus 8 per member: 2 settlements and 5 members give 64 +
     * 32 + 40 = 136.
     */
    public static int claimLimit(HouseSavedData data, HouseRecord house) {
        if (house == null) return 0;
        int settlements = data.settlementsForHouse(house.id).size();
        int members = house.members().size();
        return BASE_CLAIMS + settlements * CLAIMS_PER_SETTLEMENT + members * CLAIMS_PER_MEMBER;
    }

    /**
     * Starting requires rank, a resolvable settlement, an existing owner, different realms, a war
     * between those realms, no siege already on the settlement, and the actor standing in the
     * settlement's chunk.
     */
    public static Result startSiege(ServerPlayer actor, String requestedSettlement) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) return fail("Server is unavailable.");
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord attacker = data.houseFor(actor.m_20148_()).orElse(null);
        if (attacker == null) return fail("You are not a member of a House.");
        if (!canManageTerritory(attacker.member(actor.m_20148_()))) return fail("Only the Lord or a Steward can begin a siege.");

        SettlementRecord settlement = findSettlement(data, requestedSettlement);
        if (settlement == null) return fail("No settlement named " + requestedSettlement.trim() + " exists.");
        if (settlement.ownerHouseId == null || settlement.ownerHouseId.isBlank()) return fail(settlement.name + " has no House owner.");
        HouseRecord defender = data.house(settlement.ownerHouseId).orElse(null);
        if (defender == null) return fail("The settlement's owning House no longer exists.");
        // isAtWar also rejects a shared root, but this earlier check gives a clearer message for
        // attacks inside one realm.
        if (sameRealm(data, attacker, defender)) return fail("You cannot siege a settlement belonging to your own realm.");
        if (!isAtWar(data, attacker, defender)) return fail("Your realm is not at war with House " + defender.name + ".");
        // Sieges are keyed by settlement id, so one settlement can have only one siege at a time.
        if (data.siege(settlement.id).isPresent()) return fail(settlement.name + " is already under siege.");

        String actorDim = dimensionId(actor.m_9236_());
        ChunkPos actorChunk = actor.m_146902_();
        int targetCx = settlement.x >> 4;
        int targetCz = settlement.z >> 4;
        // Only the exact settlement chunk counts here, while tick later counts players across the
        // surrounding 3x3 chunks.
        if (!actorDim.equals(settlement.dimension) || actorChunk.f_45578_ != targetCx || actorChunk.f_45579_ != targetCz) {
            return fail("Stand inside " + settlement.name + "'s settlement chunk to begin the siege.");
        }

        // Makes sure a claim exists under the settlement before the siege starts, since capture
        // and canModify work on that chunk.
        ensureSettlementClaim(server, settlement);
        // Progress starts at 0 ticks.
        SiegeRecord siege = new SiegeRecord(settlement.id, attacker.id, defender.id, actor.m_36316_().getName(), 0);
        data.putSiege(siege);
        // Each side's realm gets its own wording, then the server-wide announcement follows.
        messageRealm(server, data, rootHouse(data, attacker).id, "SIEGE BEGUN: House " + attacker.name + " is besieging " + settlement.name + " of House " + defender.name + ".");
        messageRealm(server, data, rootHouse(data, defender).id, "UNDER SIEGE: " + settlement.name + " of House " + defender.name + " is being attacked by House " + attacker.name + ".");
        RealmAnnouncements.siege(server, "House " + attacker.name + " has begun the siege of " + settlement.name + ", held by House " + defender.name + ".");
        return ok("Siege of " + settlement.name + " begun. Hold the area for " + SIEGE_REQUIRED_SECONDS + " seconds of uncontested progress.");
    }

    /**
     * Read-only; any player may query any settlement by name.
     */
    public static Result siegeStatus(ServerPlayer actor, String requestedSettlement) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) return fail("Server is unavailable.");
        HouseSavedData data = HouseSavedData.get(server);
        SettlementRecord settlement = findSettlement(data, requestedSettlement);
        if (settlement == null) return fail("No settlement named " + requestedSettlement.trim() + " exists.");
        SiegeRecord siege = data.siege(settlement.id).orElse(null);
        if (siege == null) return ok(settlement.name + " is not under siege.");
        HouseRecord attacker = data.house(siege.attackerHouseId).orElse(null);
        HouseRecord defender = data.house(siege.defenderHouseId).orElse(null);
        // Percent is rounded from ticks, so 1500 of 6000 ticks shows 25%.
        return ok(settlement.name + " siege: " + percent(siege) + "% | Attacker: " + houseLabel(attacker, siege.attackerHouseId) + " | Defender: " + houseLabel(defender, siege.defenderHouseId) + ".");
    }

    /**
     * Only the attacking House itself may withdraw; a House that only shares the attacker's realm
     * is refused.
     */
    public static Result abandonSiege(ServerPlayer actor, String requestedSettlement) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) return fail("Server is unavailable.");
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) return fail("You are not a member of a House.");
        if (!canManageTerritory(house.member(actor.m_20148_()))) return fail("Only the Lord or a Steward can abandon a siege.");
        SettlementRecord settlement = findSettlement(data, requestedSettlement);
        if (settlement == null) return fail("No settlement named " + requestedSettlement.trim() + " exists.");
        SiegeRecord siege = data.siege(settlement.id).orElse(null);
        if (siege == null) return fail(settlement.name + " is not under siege.");
        if (!house.id.equals(siege.attackerHouseId)) return fail("Only the attacking House can abandon this siege.");
        // The siege is removed first; messageBothSiegeRealms uses the detached record only to look
        // up both Houses.
        data.removeSiege(settlement.id);
        messageBothSiegeRealms(server, data, siege, "SIEGE ENDED: House " + house.name + " abandoned the siege of " + settlement.name + ".");
        RealmAnnouncements.siege(server, "House " + house.name + " has abandoned the siege of " + settlement.name + ".");
        return ok("Abandoned the siege of " + settlement.name + ".");
    }

    /**
     * Has no rank or war checks of its own, so callers must limit who can run it.
     */
    public static Result adminAddSiegeProgress(ServerPlayer actor, String requestedSettlement, int seconds) {
        MinecraftServer server = actor.m_20194_();
        if (server == null) return fail("Server is unavailable.");
        HouseSavedData data = HouseSavedData.get(server);
        SettlementRecord settlement = findSettlement(data, requestedSettlement);
        if (settlement == null) return fail("No settlement named " + requestedSettlement.trim() + " exists.");
        SiegeRecord siege = data.siege(settlement.id).orElse(null);
        if (siege == null) return fail(settlement.name + " is not under siege.");
        // Negative seconds lower progress; the result is clamped to 0 through 6000 ticks, so
        // adding 400 seconds to 250 seconds stops at 6000.
        siege.progressTicks = Math.max(0, Math.min(SIEGE_REQUIRED_TICKS, siege.progressTicks + seconds * 20));
        data.changed();
        // Reaching the full 6000 ticks captures at once rather than waiting for the next tick.
        if (siege.progressTicks >= SIEGE_REQUIRED_TICKS) capture(server, data, siege, settlement);
        return ok("Adjusted siege progress for " + settlement.name + " by " + seconds + " seconds.");
    }

    /**
     * Runs the per-second siege step over every active siege: validity, head count, progress,
     * announcements, then repel or capture.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) return;
        tickCounter++;
        if (tickCounter < 20) return; // Update once per second.
        tickCounter = 0;
        HouseSavedData data = HouseSavedData.get(server);
        // Iterates a snapshot because removeSiege and capture change the live siege collection
        // inside the loop.
        for (SiegeRecord siege : List.copyOf(data.sieges())) {
            SettlementRecord settlement = data.settlement(siege.settlementId).orElse(null);
            HouseRecord attacker = data.house(siege.attackerHouseId).orElse(null);
            HouseRecord defender = data.house(siege.defenderHouseId).orElse(null);
            // A siege ends quietly when its settlement or either House is missing, or when the
            // realms are no longer at war.
            if (settlement == null || attacker == null || defender == null || !isAtWar(data, attacker, defender)) {
                data.removeSiege(siege.settlementId);
                // Without a settlement record there is no name to report, so that case sends no
                // message.
                if (settlement != null) messageBothSiegeRealms(server, data, siege, "SIEGE ENDED: The siege of " + settlement.name + " ended because the war is no longer active.");
                continue;
            }

            int attackers = 0;
            int defenders = 0;
            int targetCx = settlement.x >> 4;
            int targetCz = settlement.z >> 4;
            String attackerRoot = rootHouse(data, attacker).id;
            String defenderRoot = rootHouse(data, defender).id;
            // Counts online players in the settlement's dimension within one chunk of its chunk, a
            // 3x3 area, grouped by realm root; players of a third realm or with no House count for
            // neither side.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (!dimensionId(player.m_9236_()).equals(settlement.dimension)) continue;
                ChunkPos pc = player.m_146902_();
                if (Math.abs(pc.f_45578_ - targetCx) > 1 || Math.abs(pc.f_45579_ - targetCz) > 1) continue;
                HouseRecord ph = data.houseFor(player.m_20148_()).orElse(null);
                if (ph == null) continue;
                String root = rootHouse(data, ph).id;
                if (root.equals(attackerRoot)) attackers++;
                else if (root.equals(defenderRoot)) defenders++;
            }

            int old = siege.progressTicks;
            // With more attackers, progress gains 20 ticks each second, so an unbroken lead takes
            // 300 seconds. With more defenders it loses 20. With an empty field it decays by 10. A
            // tie with both sides present holds it still.
            if (attackers > defenders && attackers > 0) siege.progressTicks += 20;
            else if (defenders > attackers && defenders > 0) siege.progressTicks = Math.max(0, siege.progressTicks - 20);
            else if (attackers == 0 && siege.progressTicks > 0) siege.progressTicks = Math.max(0, siege.progressTicks - 10);
            // Caps progress at 6000 ticks so percent never passes 100.
            siege.progressTicks = Math.min(SIEGE_REQUIRED_TICKS, siege.progressTicks);
            // Marks the saved data dirty only when progress really moved.
            if (siege.progressTicks != old) data.changed();

            // quarter is 0 to 4; only 1, 2 and 3 are announced, each once, because
            // lastAnnouncedQuarter only rises here.
            int quarter = percent(siege) / 25;
            if (quarter > siege.lastAnnouncedQuarter && quarter > 0 && quarter < 4) {
                siege.lastAnnouncedQuarter = quarter;
                data.changed();
                messageBothSiegeRealms(server, data, siege, "SIEGE: " + settlement.name + " is " + (quarter * 25) + "% captured (" + attackers + " attackers / " + defenders + " defenders nearby).");
            }

            // A repel needs progress to drop to zero this second while defenders outnumber
            // attackers, after the siege reached at least 25%. Decay with nobody present leaves a
            // siege parked at zero instead of ending it.
            if (old > 0 && siege.progressTicks == 0 && defenders > attackers && siege.lastAnnouncedQuarter >= 1) {
                HouseWar war = data.warBetween(attackerRoot, defenderRoot).orElse(null);
                // The defence reward is paid only when markDefenceRewarded on the realms' war
                // returns true; with no war record it is not paid, though the siege still ends.
                boolean reward = war != null && war.markDefenceRewarded(settlement.id);
                if (reward) {
                    // The reward goes to the defending House named on the siege, not to its realm
                    // root.
                    InfluenceService.addHouseInfluence(server, defender, InfluenceService.SETTLEMENT_DEFENCE_REWARD, "successful defence of " + settlement.name);
                    data.changed();
                }
                data.removeSiege(siege.settlementId);
                messageBothSiegeRealms(server, data, siege, "SIEGE REPELLED: House " + defender.name + " successfully defended " + settlement.name + ".");
                RealmAnnouncements.siege(server, "House " + defender.name + " has repelled the siege of " + settlement.name + ".");
                continue;
            }

            // Reaching 6000 ticks hands the settlement to the attacker; capture also removes the
            // siege.
            if (siege.progressTicks >= SIEGE_REQUIRED_TICKS) {
                capture(server, data, siege, settlement);
            }
        }
    }

    /**
     * Answers whether a player may change the block at pos. Null inputs, an unavailable server, a
     * true m_20310_(2), an unclaimed chunk, or the player's own House owning the claim all allow
     * it.
     */
    public static boolean canModify(ServerPlayer player, Level level, BlockPos pos) {
        if (player == null || level == null || pos == null) return true;
        if (player.m_20310_(2)) return true;
        MinecraftServer server = player.m_20194_();
        if (server == null) return true;
        HouseSavedData data = HouseSavedData.get(server);
        String dimension = dimensionId(level);
        int cx = pos.m_123341_() >> 4;
        int cz = pos.m_123343_() >> 4;
        TerritoryClaim claim = data.claim(dimension, cx, cz).orElse(null);
        if (claim == null) return true;
        HouseRecord playerHouse = data.houseFor(player.m_20148_()).orElse(null);
        // Ownership is matched to the exact House id, so vassals and lieges in the same realm are
        // blocked from each other's claims.
        if (playerHouse != null && playerHouse.id.equals(claim.ownerHouseId)) return true;

        // During a siege, members of the attacking realm may edit only the besieged settlement's
        // own chunk, not the 3x3 area used for counting.
        if (playerHouse != null) {
            for (SiegeRecord siege : data.sieges()) {
                SettlementRecord settlement = data.settlement(siege.settlementId).orElse(null);
                HouseRecord attacker = data.house(siege.attackerHouseId).orElse(null);
                if (settlement == null || attacker == null || !dimension.equals(settlement.dimension)) continue;
                if (cx != settlement.x >> 4 || cz != settlement.z >> 4) continue;
                if (rootHouse(data, playerHouse).id.equals(rootHouse(data, attacker).id)) return true;
            }
        }
        // Players with no House, or with a House outside any matching siege, fall through to a
        // refusal.
        return false;
    }

    /**
     * Gives the name for a protection message; every missing piece falls back to "another House".
     */
    public static String protectedOwnerName(ServerPlayer player, Level level, BlockPos pos) {
        MinecraftServer server = player == null ? null : player.m_20194_();
        if (server == null) return "another House";
        HouseSavedData data = HouseSavedData.get(server);
        TerritoryClaim claim = data.claim(dimensionId(level), pos.m_123341_() >> 4, pos.m_123343_() >> 4).orElse(null);
        if (claim == null) return "another House";
        return data.house(claim.ownerHouseId).map(h -> "House " + h.name).orElse("another House");
    }

    /**
     * Lists sieges involving the House's realm on either side, one line each, sorted
     * case-insensitively.
     */
    public static List<String> siegeSummaries(HouseSavedData data, HouseRecord house) {
        if (house == null) return List.of();
        String root = rootHouse(data, house).id;
        return data.sieges().stream().filter(siege -> {
            HouseRecord attacker = data.house(siege.attackerHouseId).orElse(null);
            HouseRecord defender = data.house(siege.defenderHouseId).orElse(null);
            return (attacker != null && rootHouse(data, attacker).id.equals(root))
                    || (defender != null && rootHouse(data, defender).id.equals(root));
        }).map(siege -> {
            SettlementRecord settlement = data.settlement(siege.settlementId).orElse(null);
            HouseRecord attacker = data.house(siege.attackerHouseId).orElse(null);
            String name = settlement == null ? siege.settlementId : settlement.name;
            // Role is ATTACK only when the attacker's root matches; a siege whose attacker House
            // is missing shows as DEFEND.
            String role = attacker != null && rootHouse(data, attacker).id.equals(root) ? "ATTACK" : "DEFEND";
            // With no settlement record the raw settlement id replaces the name.
            return name + " — " + role + " " + percent(siege) + "%";
        }).sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    /**
     * Hands the settlement over: owner, nearby claims, seats, reward, siege cleanup, map sync,
     * then messages.
     */
    private static void capture(MinecraftServer server, HouseSavedData data, SiegeRecord siege, SettlementRecord settlement) {
        HouseRecord attacker = data.house(siege.attackerHouseId).orElse(null);
        HouseRecord defender = data.house(siege.defenderHouseId).orElse(null);
        // If either House no longer exists the siege is dropped with no transfer.
        if (attacker == null || defender == null) {
            data.removeSiege(siege.settlementId);
            return;
        }
        // Read before ownership changes, so the seat check uses the settlement's id against the
        // defender's seat.
        boolean wasDefenderSeat = settlement.id.equals(defender.seatSettlementId);
        settlement.ownerHouseId = attacker.id;
        int cx = settlement.x >> 4;
        int cz = settlement.z >> 4;
        // Only claims in the 3x3 chunks owned by the defending House itself change hands; claims
        // of the defender's vassals or of other Houses stay put.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                TerritoryClaim nearby = data.claim(settlement.dimension, cx + dx, cz + dz).orElse(null);
                if (nearby != null && defender.id.equals(nearby.ownerHouseId)) nearby.ownerHouseId = attacker.id;
            }
        }
        // The centre chunk always ends up with the attacker, even if it was unclaimed or held by a
        // third House.
        TerritoryClaim claim = data.claim(settlement.dimension, cx, cz).orElse(null);
        if (claim == null) data.putClaim(new TerritoryClaim(settlement.dimension, cx, cz, attacker.id));
        else claim.ownerHouseId = attacker.id;
        // A defender that loses its seat moves it to its remaining settlement whose lowercase name
        // sorts first, or to an empty id if none is left.
        if (wasDefenderSeat) {
            SettlementRecord replacement = data.settlementsForHouse(defender.id).stream()
                    .filter(s -> !s.id.equals(settlement.id))
                    .sorted(Comparator.comparing(s -> s.name.toLowerCase(Locale.ROOT)))
                    .findFirst().orElse(null);
            defender.seatSettlementId = replacement == null ? "" : replacement.id;
        }
        // The attacker gains this settlement as its seat only when it has none.
        if (attacker.seatSettlementId == null || attacker.seatSettlementId.isBlank()) attacker.seatSettlementId = settlement.id;
        InfluenceService.addHouseInfluence(server, attacker, InfluenceService.SETTLEMENT_CAPTURE_REWARD, "capture of " + settlement.name);
        data.removeSiege(settlement.id);
        data.changed();
        // Map sync runs after the saved data is marked changed, so it sees the new owners.
        DynmapHouseMap.syncAll(server);
        String message = "CONQUEST: " + settlement.name + " has fallen to House " + attacker.name + " and was taken from House " + defender.name + ".";
        // Both realms get the same conquest text; war requires different roots, so no realm gets
        // it twice.
        messageRealm(server, data, rootHouse(data, attacker).id, message);
        messageRealm(server, data, rootHouse(data, defender).id, message);
        RealmAnnouncements.conquest(server, settlement.name + " has fallen to House " + attacker.name + " and was taken from House " + defender.name + ".");
    }

    /**
     * Only the LORD and STEWARD ranks qualify; a null member, meaning not in that House, never
     * does.
     */
    private static boolean canManageTerritory(HouseMember member) {
        return member != null && (member.rank == HouseRank.LORD || member.rank == HouseRank.STEWARD);
    }

    /**
     * Returns the first of the House's own settlements whose block coordinates fall inside the
     * given chunk in that dimension, else null.
     */
    private static SettlementRecord settlementInChunk(HouseSavedData data, String houseId, String dimension, int cx, int cz) {
        return data.settlementsForHouse(houseId).stream()
                .filter(s -> dimension.equals(s.dimension) && s.x >> 4 == cx && s.z >> 4 == cz)
                .findFirst().orElse(null);
    }

    /**
     * Checks only the four edge-sharing neighbours; diagonal chunks do not count as touching.
     */
    private static boolean adjacentOwnedClaim(HouseSavedData data, String houseId, String dimension, int cx, int cz) {
        return ownedBy(data, houseId, dimension, cx + 1, cz)
                || ownedBy(data, houseId, dimension, cx - 1, cz)
                || ownedBy(data, houseId, dimension, cx, cz + 1)
                || ownedBy(data, houseId, dimension, cx, cz - 1);
    }

    private static boolean ownedBy(HouseSavedData data, String houseId, String dimension, int cx, int cz) {
        TerritoryClaim claim = data.claim(dimension, cx, cz).orElse(null);
        return claim != null && houseId.equals(claim.ownerHouseId);
    }

    /**
     * Turns a typed name into a settlement id: "Old-Oak's  Keep" becomes "old-oak's keep", then
     * "old-oaks keep", then "old_oaks_keep".
     */
    private static SettlementRecord findSettlement(HouseSavedData data, String requested) {
        if (requested == null) return null;
        String cleaned = requested.trim().replaceAll("\\s+", " ");
        // Any character outside lowercase letters, digits and underscore is dropped at the end,
        // after the earlier replacements.
        String id = cleaned.toLowerCase(Locale.ROOT).replace("'", "").replace("-", "_").replaceAll("\\s+", "_").replaceAll("[^a-z0-9_]", "");
        return data.settlement(id).orElse(null);
    }

    /**
     * Climbs liege links to the top House. A missing liege record ends the climb at the last House
     * found, and the visited set ends a loop at the first House met twice.
     */
    private static HouseRecord rootHouse(HouseSavedData data, HouseRecord start) {
        HouseRecord current = start;
        Set<String> visited = new HashSet<>();
        while (current != null && current.liegeHouseId != null && !current.liegeHouseId.isBlank() && visited.add(current.id)) {
            HouseRecord next = data.house(current.liegeHouseId).orElse(null);
            if (next == null) break;
            current = next;
        }
        // current is null only when start was null, so a null start returns null.
        return current == null ? start : current;
    }

    private static boolean sameRealm(HouseSavedData data, HouseRecord a, HouseRecord b) {
        return rootHouse(data, a).id.equals(rootHouse(data, b).id);
    }

    /**
     * Different roots plus a recorded war between those roots; vassals inherit their root's wars.
     */
    private static boolean isAtWar(HouseSavedData data, HouseRecord a, HouseRecord b) {
        String ra = rootHouse(data, a).id;
        String rb = rootHouse(data, b).id;
        return !ra.equals(rb) && data.warBetween(ra, rb).isPresent();
    }

    /**
     * Delegates to the saved data using the root id, so any war of the realm counts for every
     * House in it.
     */
    private static boolean realmAtWar(HouseSavedData data, HouseRecord house) {
        return data.realmAtWar(rootHouse(data, house).id);
    }

    /**
     * Skips a side whose House record is gone, sending nothing to that realm.
     */
    private static void messageBothSiegeRealms(MinecraftServer server, HouseSavedData data, SiegeRecord siege, String message) {
        HouseRecord attacker = data.house(siege.attackerHouseId).orElse(null);
        HouseRecord defender = data.house(siege.defenderHouseId).orElse(null);
        if (attacker != null) messageRealm(server, data, rootHouse(data, attacker).id, message);
        if (defender != null) messageRealm(server, data, rootHouse(data, defender).id, message);
    }

    /**
     * Walks every House and keeps those whose root matches, so lieges and all vassal levels are
     * reached; offline members are skipped.
     */
    private static void messageRealm(MinecraftServer server, HouseSavedData data, String rootId, String message) {
        for (HouseRecord house : data.houses()) {
            if (!rootHouse(data, house).id.equals(rootId)) continue;
            for (HouseMember member : house.members()) {
                ServerPlayer online = server.m_6846_().m_11259_(member.uuid);
                if (online != null) online.m_213846_(Component.m_237113_(message));
            }
        }
    }

    /**
     * Rounds instead of truncating, so 2990 ticks gives 49.83 and shows 50%; the result is clamped
     * to 0 through 100.
     */
    private static int percent(SiegeRecord siege) {
        return Math.max(0, Math.min(100, (int) Math.round((siege.progressTicks * 100.0) / SIEGE_REQUIRED_TICKS)));
    }

    private static String houseLabel(HouseRecord house, String fallback) {
        return house == null ? fallback : "House " + house.name;
    }

    /**
     * This string is the dimension key for claims and settlements, so it must match the form
     * stored in settlement.dimension.
     */
    private static String dimensionId(Level level) {
        return level.m_46472_().m_135782_().toString();
    }

    /**
     * Shorthand builders so each command's return statement stays on one line.
     */
    private static Result ok(String message) { return new Result(true, message); }
    private static Result fail(String message) { return new Result(false, message); }
}
