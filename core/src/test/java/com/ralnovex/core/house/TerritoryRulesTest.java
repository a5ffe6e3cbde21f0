/*
 * Covers territory claims, block protection, siege progress and the land handed over on capture.
 * The helper war sets up Stark holding Winterfell at war with a distant Lannister, and progress
 * reads the siege straight from HouseSavedData under the lowercase key, giving −1 when no siege
 * exists. Positions are block coordinates; chunk indices follow from dividing by 16, so 17 64 1 is
 * chunk 1, 0 and 33 64 1 is chunk 2, 0. Commands switch speakers with as, and bare runs keep the
 * last one.
 */
package com.ralnovex.core.house;

import static com.ralnovex.core.house.Houses.as;
import static com.ralnovex.core.house.Houses.has;
import static com.ralnovex.core.house.Houses.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Claims, protection (TerritoryEvents), siege progress and what a capture hands over. */
class TerritoryRulesTest {
    /** Stark holds Winterfell at 0, 64, 0 and is at war with Lannister, whose Lord Bob stands far off. */
    private static Host war() {
        Host host = world("Alice", "Stark", "Bob", "Lannister");
        // Bob is moved away so he counts as neither attacker nor defender near Winterfell until a
        // test brings him in.
        as(host, "Bob", "pos 500 64 500");
        as(host, "Staff", "/westeros house influence set Alice 45");
        as(host, "Alice", "/westeros house settlement found Winterfell");
        host.run("/westeros house war declare Lannister");
        return host;
    }

    private static int progress(Host host) {
        // Returns −1 when there is no siege, which lets the tests tell an ended siege apart from
        // one at progress 0.
        return HouseSavedData.get(host.server).siege("winterfell").map(siege -> siege.progressTicks).orElse(-1);
    }

    @Test
    void claimsStartAtASettlementTouchByAnEdgeAndFreezeAtWar() {
        Host host = world("Alice", "Stark", "Bob", "Lannister");
        // With no settlement yet, no first claim can be anchored.
        has(as(host, "Alice", "/westeros house claim"), "error: Your first claimed chunk must contain one of your House's settlements.");
        as(host, "Staff", "/westeros house influence set Alice 45");
        as(host, "Alice", "/westeros house settlement found Winterfell");
        // Chunk 1, 1 meets chunk 0, 0 only at a corner, which does not count as touching.
        host.run("pos 17 64 17");
        has(host.run("/westeros house claim"), "error: New territory must touch one of your existing claims.");
        // Back in chunk 0, 0, which holds Winterfell and so cannot be unclaimed.
        host.run("pos 1 64 1");
        has(host.run("/westeros house claim remove"), "error: You cannot unclaim the chunk containing Winterfell.");
        has(as(host, "Bob", "/westeros house claim"), "error: This chunk is already claimed by House Stark.");
        has(host.run("/westeros house settlement found Casterly Rock"), "error: You cannot found a settlement inside House Stark's territory.");
        as(host, "Alice", "/westeros house war declare Lannister");
        // Chunk 0, 1 shares an edge with 0, 0, so only the war freeze can block this claim.
        host.run("pos 1 64 17");
        has(host.run("/westeros house claim"), "error: Territory cannot be claimed or abandoned while your realm is at war.");
        has(host.run("/westeros house settlement found Wintertown"), "error: New settlements cannot be founded while your realm is at war.");
    }

    @Test
    void onlyTheOwningHouseStaffAndBesiegersOfTheSettlementChunkMayBuild() {
        // Karstark becomes Stark's vassal, to show that a vassal gets no building rights in its
        // liege's land.
        Host host = world("Alice", "Stark", "Bob", "Lannister", "Carl", "Karstark");
        as(host, "Bob", "pos 500 64 500");
        as(host, "Carl", "/westeros house fealty offer Stark");
        as(host, "Staff", "/westeros house influence set Alice 45");
        as(host, "Alice", "/westeros house fealty accept Karstark");
        host.run("/westeros house settlement found Winterfell");
        // Claims the edge-adjacent chunk 1, 0, which is ordinary territory with no settlement.
        host.run("pos 17 64 1");
        host.run("/westeros house claim");
        host.run("give minecraft:white_banner 2");
        // One banner goes into the settlement chunk 0, 0 and one into the ordinary claimed chunk
        // 1, 0.
        host.run("place 2 64 2");
        host.run("place 18 64 2");
        host.run("/westeros house war declare Lannister");
        // Even a vassal of the owner is blocked from breaking in the settlement chunk.
        has(as(host, "Carl", "break 2 64 2"), "actionbar: Protected territory: House Stark");
        as(host, "Bob", "pos 5 64 5");
        host.run("/westeros house siege start Winterfell");
        // A besieger is still blocked outside the settlement chunk.
        has(host.run("break 18 64 2"), "actionbar: Protected territory: House Stark");
        // Inside the settlement chunk the besieger's break produces no message and succeeds.
        assertEquals("", host.run("break 2 64 2"));
        var level = host.player("Bob").m_284548_();
        assertTrue(level.m_8055_(new BlockPos(2, 64, 2)).m_60713_(Blocks.AIR));
        assertEquals("minecraft:white_banner", level.m_8055_(new BlockPos(18, 64, 2)).toString());
        // Staff can break even where the besieger was refused.
        as(host, "Staff", "break 18 64 2");
        assertTrue(level.m_8055_(new BlockPos(18, 64, 2)).m_60713_(Blocks.AIR));
    }

    @Test
    void siegeProgressFollowsWhoHoldsTheGroundAndARepelledSiegeRewardsOnce() {
        Host host = war();
        as(host, "Bob", "pos 5 64 5");
        host.run("/westeros house siege start Winterfell");
        // Each admin unit adds 20 ticks: 74 × 20 = 1480, and 20 ticks with only Bob nearby bring
        // it to 1500.
        as(host, "Staff", "/westeros house siege adminadd 74 Winterfell");
        as(host, "Alice", "pos 500 64 500");
        host.run("tick 20");
        assertEquals(1500, progress(host));
        // 1500 ticks is reported as 25%, so full capture sits at 6000 ticks; the chat was pending
        // and shows on Bob's next command.
        has(as(host, "Bob", "pos 20 64 20"), "chat: SIEGE: Winterfell is 25% captured (1 attackers / 0 defenders nearby).");
        as(host, "Alice", "pos 7 64 7");
        host.run("tick 20");
        // With attacker and defender both nearby, progress holds at 1500.
        assertEquals(1500, progress(host));
        as(host, "Bob", "pos 500 64 500");
        host.run("tick 20");
        // With only the defender nearby, progress falls one per tick: 1500 → 1480.
        assertEquals(1480, progress(host));
        as(host, "Alice", "pos 60 64 60");
        host.run("tick 40");
        // Forty ticks here take off only 20, half the rate seen with the defender nearby.
        assertEquals(1460, progress(host));
        // −72 × 20 = −1440 leaves 20 ticks, which the defender at 1, 64, 1 clears in the next 20
        // ticks, repelling the siege.
        as(host, "Staff", "/westeros house siege adminadd -72 Winterfell");
        as(host, "Alice", "pos 1 64 1");
        has(host.run("tick 20"), "HOUSE INFLUENCE +10 — successful defence of Winterfell.",
                "SIEGE REPELLED: House Stark successfully defended Winterfell.");
        assertEquals(-1, progress(host));
        as(host, "Bob", "pos 5 64 5");
        host.run("/westeros house siege start Winterfell");
        // 76 × 20 = 1520; the contested 20 ticks keep it there, and −75 × 20 cuts it to 20 for the
        // second repel.
        as(host, "Staff", "/westeros house siege adminadd 76 Winterfell");
        host.run("tick 20");
        as(host, "Staff", "/westeros house siege adminadd -75 Winterfell");
        as(host, "Bob", "pos 500 64 500");
        has(as(host, "Alice", "tick 20"), "SIEGE REPELLED");
        // The second repel adds nothing, so Influence stays at 10; the trailing space keeps a
        // longer number from matching.
        has(host.run("/westeros house info"), "Influence: 10 ");
    }

    @Test
    void aSiegeEndsWithTheWarAndACaptureMovesOnlyTheDefendersNearbyLand() {
        Host host = world("Alice", "Stark", "Bob", "Lannister");
        // Bob's 15 pays for his one settlement, and Alice's 100 pays for her two settlements and
        // the war.
        as(host, "Staff", "/westeros house influence set Alice 100");
        host.run("/westeros house influence set Bob 15");
        as(host, "Bob", "pos 500 64 500");
        host.run("/westeros house settlement found Casterly Rock");
        as(host, "Alice", "pos 1000 64 0");
        // Wintertown lies about 1000 blocks from Winterfell, so it stays out of reach of the
        // capture.
        host.run("/westeros house settlement found Wintertown");
        host.run("pos 1 64 1");
        host.run("/westeros house settlement found Winterfell");
        host.run("/westeros house seat set Winterfell");
        // Adds chunks 1, 0 and 2, 0 next to Winterfell's chunk 0, 0.
        for (String at : new String[] {"17 64 1", "33 64 1"}) {
            host.run("pos " + at);
            host.run("/westeros house claim");
        }
        host.run("/westeros house war declare Lannister");
        // Alice moves away so no defender slows the siege.
        host.run("pos 500 64 0");
        as(host, "Bob", "pos 5 64 5");
        host.run("/westeros house siege start Winterfell");
        as(host, "Alice", "/westeros house war peace offer Lannister");
        as(host, "Bob", "/westeros house war peace accept Stark");
        // On the first tick after peace, the siege notices the war is over and ends.
        has(host.run("tick 20"), "SIEGE ENDED: The siege of Winterfell ended because the war is no longer active.");
        as(host, "Staff", "/westeros house influence set Alice 30");
        as(host, "Alice", "/westeros house war declare Lannister");
        as(host, "Bob", "/westeros house siege start Winterfell");
        // 300 × 20 = 6000 ticks, the full capture found above.
        as(host, "Staff", "/westeros house siege adminadd 300 Winterfell");
        // Lannister gains Winterfell with chunks 0, 0 and 1, 0 on top of its own chunk (3), while
        // Stark keeps Wintertown's chunk and 2, 0 (2) and its seat falls to Wintertown.
        has(as(host, "Bob", "/westeros house info"), "Seat: Casterly Rock", "Settlements: 2", "Claims: 3/");
        has(as(host, "Alice", "/westeros house info"), "Seat: Wintertown", "Settlements: 1", "Claims: 2/");
        host.run("pos 33 64 1");
        has(host.run("/westeros house claim info"), "Chunk 2, 0 is claimed by House Stark.");
    }
}
