/*
 * Plays each House job end to end from the console. The jobs are membership and ranks, influence,
 * settlements and seats, chunk claims and protection, fealty, alliances and rivals, war and
 * conquest, staff inspection and succession, and heraldry. Houses.world is called with player and
 * House names in pairs. Influence pays for most acts here: 15 to found a settlement, 5 from each
 * side for an alliance and 30 to declare war.
 */
package com.ralnovex.core.house;

import static com.ralnovex.core.house.Houses.as;
import static com.ralnovex.core.house.Houses.has;
import static com.ralnovex.core.house.Houses.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.HeraldryActionPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import standin.Host;

/** One test per house job, run from the console as players would. */
class HouseJobsTest {
    @Test
    void aLordInvitesAndPromotesAMemberAndTheHouseSurvivesARestart() throws Exception {
        Host host = world("Alice", "Stark");
        host.run("join Bob");
        // The motto is set before the restart, so the info line afterwards shows that the motto,
        // Bob's rank and the member count were saved.
        as(host, "Alice", "/westeros house motto set Winter is Coming");
        has(host.run("/westeros house invite Bob"), "feedback: Invited Bob to House Stark.");
        // Bob's output includes the invitation queued for him before his accept.
        has(as(host, "Bob", "/westeros house accept"), "chat: House Stark has invited you.", "feedback: You joined House Stark.");
        // A single promote takes Bob from Member to Steward.
        has(as(host, "Alice", "/westeros house promote Bob"), "feedback: Promoted Bob to Steward.");
        host = TestHost.restart(host);
        host.run("join Bob");
        has(host.run("/westeros house info"),
                "feedback: House Stark — “Winter is Coming” | Region: The North | Lord: Alice | Rank: Steward", "Members: 2");
        host.run("join Alice");
        // After the restart Alice, still Lord, can clear the motto.
        has(host.run("/westeros house motto clear"), "House Stark motto cleared.");
    }

    @Test
    void staffAwardInfluenceToAPlayerAndTheirHouse() {
        Host host = world("Alice", "Stark");
        // An award adds to both personal and House influence. set then changes only the personal
        // figure, and the House adjustment takes 20 down to 15.
        has(as(host, "Staff", "/westeros influence add Alice 20"), "feedback: Awarded 20 Influence to Alice. Personal: 20 | House: 20.");
        has(host.run("/westeros influence set Alice 5"), "Set Alice's Personal Influence to 5. House Influence was not changed.");
        has(host.run("/westeros house influence add Alice -5"), "Changed House Stark Influence by -5. New total: 15.");
        // Alice's output begins with the action-bar notice queued from the earlier award.
        has(as(host, "Alice", "/westeros influence info"), "actionbar: Influence +20 | Personal: 20 | House: 20",
                "feedback: Alice | Personal Influence: 5 | House Influence: 15");
    }

    @Test
    void aSettlementCostsFifteenInfluenceAndBecomesTheSeatWithItsChunk() {
        Host host = world("Alice", "Stark");
        // At 40, 64, -20 the chunk is 2, -2, because block coordinates are divided by 16 and
        // rounded down (−20 / 16 → −2).
        host.run("pos 40 64 -20");
        has(host.run("/westeros house settlement found Winterfell"),
                "error: Founding a settlement costs 15 House Influence. Your House has 0.");
        as(host, "Staff", "/westeros house influence set Alice 15");
        // The founding spends exactly 15, claims its chunk, and becomes the seat because the House
        // had none.
        has(as(host, "Alice", "/westeros house settlement found Winterfell"), "feedback: Founded Winterfell for House Stark at 40, 64, -20. "
                + "(15 Influence spent; 0 remaining). It has automatically become your House seat.");
        has(host.run("/westeros house claim info"), "Chunk 2, -2 is claimed by House Stark.");
        // Clearing and setting the seat leave the settlement in place. Removing the settlement
        // also leaves the House with no seat.
        has(host.run("/westeros house seat clear"), "Cleared the House seat for House Stark.");
        has(host.run("/westeros house seat set Winterfell"), "Set Winterfell as the seat of House Stark.");
        has(host.run("/westeros house settlement info Winterfell"),
                "Winterfell | Owner: House Stark | House seat | minecraft:overworld @ 40, 64, -20");
        has(host.run("/westeros house settlement remove Winterfell"), "House Stark abandoned Winterfell. Your House now has no seat.");
    }

    @Test
    void claimsGrowFromTheSettlementAndOutsidersCannotBuildThere() {
        Host host = world("Alice", "Stark");
        host.run("join Bob");
        as(host, "Staff", "/westeros house influence set Alice 15");
        host.run("as Alice");
        host.run("/westeros house settlement found Winterfell");
        host.run("pos 16 64 0");
        // 16, 64, 0 lies in chunk 1, 0 and touches an existing claim, making 2 of the 88 allowed.
        has(host.run("/westeros house claim"), "House Stark claimed chunk 1, 0 (2/88).");
        host.run("pos 100 64 100");
        // 100, 64, 100 is chunk 6, 6, which touches no claim.
        has(host.run("/westeros house claim"), "New territory must touch one of your existing claims.");
        has(host.run("/westeros house claim list"), "House Stark controls 2 / 88 chunks.");
        host.run("give minecraft:white_banner");
        host.run("place 3 64 3");
        host.run("as Bob");
        host.run("give minecraft:white_banner");
        // Bob is refused breaking Alice's banner and placing in the claimed chunk 1, 0. The block
        // states confirm the banner stayed and that spot is still air, while Alice can break her
        // own banner.
        has(host.run("break 3 64 3"), "actionbar: Protected territory: House Stark");
        has(host.run("place 20 64 1"), "actionbar: Protected territory: House Stark");
        var level = host.player("Bob").m_284548_();
        assertEquals("minecraft:white_banner", level.m_8055_(new BlockPos(3, 64, 3)).toString());
        assertTrue(level.m_8055_(new BlockPos(20, 64, 1)).m_60713_(Blocks.AIR));
        as(host, "Alice", "break 3 64 3");
        assertTrue(level.m_8055_(new BlockPos(3, 64, 3)).m_60713_(Blocks.AIR));
        host.run("pos 16 64 0");
        has(host.run("/westeros house claim remove"), "House Stark abandoned chunk 1, 0.");
    }

    @Test
    void twoLordsSwearFealtyAllyAndMarkRivals() {
        Host host = world("Alice", "Stark", "Bob", "Lannister");
        // Swearing fealty to your own House is refused.
        has(as(host, "Alice", "/westeros house fealty offer Stark"), "error: A House cannot swear fealty to itself.");
        host.run("/westeros house fealty offer Lannister");
        // After the accept, Stark shows as a Vassal until Lannister releases it.
        has(as(host, "Bob", "/westeros house fealty accept Stark"), "feedback: Accepted the fealty of House Stark.");
        has(as(host, "Alice", "/westeros house info"), "Status: Vassal");
        has(as(host, "Bob", "/westeros house fealty release Stark"), "Released House Stark from fealty.");
        // Each House gets exactly the 5 influence an alliance costs, so Stark shows 0 afterwards.
        as(host, "Staff", "/westeros house influence set Alice 5");
        host.run("/westeros house influence set Bob 5");
        has(as(host, "Alice", "/westeros house ally offer Lannister"), "Offered an alliance to House Lannister.");
        has(as(host, "Bob", "/westeros house ally accept Stark"), "Alliance formed with House Stark. Both Houses spent 5 Influence.");
        // Lannister breaks the alliance and marks Stark as a rival, and Stark ends Independent
        // with no allies.
        has(host.run("/westeros house ally break Stark"), "Ended the alliance with House Stark.");
        has(host.run("/westeros house rival set Stark"), "Marked House Stark as a rival.");
        has(as(host, "Alice", "/westeros house info"), "Status: Independent", "Influence: 0", "Allies: 0");
    }

    @Test
    void aWarLetsARealmBesiegeAndCaptureASettlement() {
        Host host = world("Alice", "Stark", "Bob", "Lannister");
        // 45 influence covers the 15 for the settlement and the 30 for the war declaration,
        // leaving 0.
        as(host, "Staff", "/westeros house influence set Alice 45");
        as(host, "Alice", "/westeros house settlement found Winterfell");
        has(host.run("/westeros house war declare Lannister"), "30 Influence spent; 0 remaining.");
        host.run("pos 500 64 500");
        // Bob, at 40, 64, 40 in chunk 2, 2, gets the war notice. He must move into the
        // settlement's chunk, 0, 0, before the siege can start.
        has(as(host, "Bob", "pos 40 64 40"), "chat: [WAR] House Stark has declared war on the realm of House Lannister.");
        has(host.run("/westeros house siege start Winterfell"), "error: Stand inside Winterfell's settlement chunk to begin the siege.");
        host.run("pos 5 64 5");
        has(host.run("/westeros house siege start Winterfell"), "Siege of Winterfell begun.");
        // Staff add 290 to the siege. 200 ticks later the settlement falls and passes to Lannister
        // with its seat status and its chunk claim.
        as(host, "Staff", "/westeros house siege adminadd 290 Winterfell");
        host.run("tick 200");
        has(as(host, "Bob", "/westeros house settlement info Winterfell"),
                "chat: [CONQUEST] Winterfell has fallen to House Lannister and was taken from House Stark.",
                "Winterfell | Owner: House Lannister | House seat");
        has(host.run("/westeros house claim info"), "Chunk 0, 0 is claimed by House Lannister.");
        // Lannister offers peace and Stark accepts it.
        host.run("/westeros house war peace offer Stark");
        has(as(host, "Alice", "/westeros house war peace accept Lannister"), "Peace agreed with House Lannister.");
    }

    @Test
    void staffInspectAPlayerAndHandALordshipOn() {
        Host host = world("Alice", "Stark", "Bob", "Lannister");
        // Bob disbands Lannister so he can join Stark as a plain Member.
        as(host, "Bob", "/westeros house disband");
        as(host, "Alice", "/westeros house invite Bob");
        as(host, "Bob", "/westeros house accept");
        // The inspect output lists region, class, faith, purse and House rank. "Faith: " is
        // matched with nothing after it.
        has(as(host, "Staff", "/westeros admin inspect Bob"), "=== Inspect: Bob ===", "Region: The North", "Class: Unchosen",
                "Faith: ", "Purse: 0 Copper Stars", "House: House Stark | Rank: Member");
        // Succession refuses the current Lord. Otherwise it makes the named member Lord and leaves
        // the old Lord as a Steward.
        has(host.run("/westeros admin house succession Alice"), "error: Alice is already Lord of House Stark.");
        has(host.run("/westeros admin house succession Bob"), "Bob is now Lord of House Stark, succeeding Alice.");
        has(as(host, "Alice", "/westeros house info"), "Lord: Bob | Rank: Steward");
    }

    @Test
    void aLordRegistersTheHeldBannerThroughTheMenuPacket() {
        Host host = world("Alice", "Stark");
        host.run("as Alice");
        // The packet acts on the main hand, and the empty command collects the chat it produced.
        // With nothing held it is refused; once a banner is given, the banner is registered and
        // the House reports heraldry.
        NetworkHandler.sendToServer(HeraldryActionPacket.setHeld());
        has(host.run(""), "chat: Hold a banner or a Small Ships Heraldry Pattern in your main hand.");
        host.run("give minecraft:white_banner");
        NetworkHandler.sendToServer(HeraldryActionPacket.setHeld());
        has(host.run(""), "chat: Registered White Banner as the official heraldry of House Stark.");
        assertTrue(HouseService.houseFor(host.player("Alice")).orElseThrow().hasHeraldry());
    }
}
