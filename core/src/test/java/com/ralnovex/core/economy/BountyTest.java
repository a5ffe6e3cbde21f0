/*
 * Drives a scripted test server through bounty commands and kills, then checks each player's
 * output and purse. Each test builds its own host. "join" makes the joining player the one who
 * acts. "as" switches the actor and returns what was queued for that player. Amounts are typed in
 * Copper Stars and printed as coins: 10 Stars make a Silver Stag and 200 make a Golden Dragon, so
 * 200 prints as 1 Golden Dragon.
 */
package com.ralnovex.core.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Bounties: placing, checking and listing them, and the payout when a player kills the target (BountyEvents). */
class BountyTest {
    /** Alice (staff) has 1000 stars; Bob and Carl are online. */
    private static Host threePlayers() {
        // Alice joins last, so she is the actor when the helper returns. The op gives her staff
        // commands such as coin set.
        Host host = TestHost.start();
        host.run("join Carl");
        host.run("join Bob");
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros coin set Alice 1000");
        return host;
    }

    @Test
    void aKillerClaimsTheBountyAndEveryoneHears() {
        Host host = threePlayers();
        // The 200 Stars come out of Alice's 1000, leaving 800, which prints as 4 Golden Dragons.
        assertTrue(host.run("/bounty place Bob 200").contains(
                "feedback: Placed 1 Golden Dragon on Bob. Total bounty: 1 Golden Dragon. Purse: 4 Golden Dragons."));
        assertEquals(800, EconomyService.purse(host.player("Alice")));
        assertTrue(host.run("/bounty check Bob").contains("feedback: Bob has an active bounty of 1 Golden Dragon."));
        assertTrue(host.run("/bounty list").contains("feedback: Active bounties:\nfeedback: • Bob — 1 Golden Dragon"));
        // Switching to Bob shows the notice queued for him when the bounty was placed.
        assertTrue(host.run("as Bob").contains("chat: A bounty has been placed on your head. Total bounty: 1 Golden Dragon."));
        // With no name given, check looks at the acting player, who is now Bob.
        assertTrue(host.run("/bounty check").contains("feedback: Bob has an active bounty of 1 Golden Dragon."));

        host.run("as Carl");
        // Carl's output carries both his own payout line and the broadcast. The whole bounty moves
        // into his empty purse, and afterwards neither list nor check shows it.
        String carl = host.run("kill Bob");
        assertTrue(carl.contains("chat: You claimed 1 Golden Dragon for killing Bob. Purse: 1 Golden Dragon."), carl);
        assertTrue(carl.contains("chat: Carl claimed the 1 Golden Dragon bounty on Bob."), carl);
        assertEquals(200, EconomyService.purse(host.player("Carl")));
        // The claim broadcast was queued for Alice as well.
        assertTrue(host.run("as Alice").contains("chat: Carl claimed the 1 Golden Dragon bounty on Bob."));
        assertTrue(host.run("/bounty list").contains("feedback: There are no active bounties."));
        assertTrue(host.run("/bounty check Bob").contains("feedback: Bob has no active bounty."));
    }

    @Test
    void refusedPlacementsCostNothing() {
        Host host = threePlayers();
        // None of the refusals below touches Alice's 1000 Stars or the bounty list, and none
        // queues anything for Bob.
        assertTrue(host.run("/bounty place Alice 50").contains("error: You cannot place a bounty on yourself."));
        // 9 Stars is refused, but only the error prefix is pinned.
        assertTrue(host.run("/bounty place Bob 9").startsWith("error:"));
        // 1001 Stars is 5 Golden Dragons (1000) plus 1 Copper Star, one Star more than Alice
        // holds.
        assertTrue(host.run("/bounty place Bob 1001")
                .contains("error: You need 5 Golden Dragons and 1 Copper Star in your purse to place that bounty."));
        assertEquals(1000, EconomyService.purse(host.player("Alice")));
        assertTrue(host.run("/bounty list").contains("feedback: There are no active bounties."));
        assertFalse(host.run("as Bob").contains("bounty"));
    }

    @Test
    void bountiesAddUpAndListLargestFirst() {
        Host host = threePlayers();
        // Carl's two bounties add up to 35 Stars (3 Stags and 5 Stars) and outrank Bob's 30, so
        // Carl is listed first. Alice pays 10 + 30 + 25 = 65 and keeps 935.
        host.run("/bounty place Carl 10");
        host.run("/bounty place Bob 30");
        assertTrue(host.run("/bounty place Carl 25").contains("Total bounty: 3 Silver Stags and 5 Copper Stars."));
        assertTrue(host.run("/bounty list").contains(
                "feedback: • Carl — 3 Silver Stags and 5 Copper Stars\nfeedback: • Bob — 3 Silver Stags"));
        assertEquals(935, EconomyService.purse(host.player("Alice")));
    }

    @Test
    void onlyTheFirstKillByAnotherPlayerPays() {
        Host host = threePlayers();
        host.run("/bounty place Bob 100");
        host.run("as Bob");
        // Bob killing himself pays nothing and leaves the 100-Star bounty in place.
        host.run("kill Bob");
        assertEquals(0, EconomyService.purse(host.player("Bob")));
        assertTrue(host.run("/bounty check").contains("Bob has an active bounty of 10 Silver Stags."));

        host.run("as Carl");
        // Carl's first kill takes all 100 Stars. A second kill finds no bounty, so his purse stays
        // at 100.
        host.run("kill Bob");
        assertEquals(100, EconomyService.purse(host.player("Carl")));
        assertFalse(host.run("kill Bob").contains("claimed"));
        assertEquals(100, EconomyService.purse(host.player("Carl")));
    }

    @Test
    void aBountyOutlivesARestart() throws Exception {
        Host host = threePlayers();
        host.run("/bounty place Bob 100");
        // restart returns a new host over the saved world. Alice rejoins so there is an actor, and
        // Bob's 100 Stars are still listed.
        host = TestHost.restart(host);
        host.run("join Alice");
        assertTrue(host.run("/bounty list").contains("feedback: • Bob — 10 Silver Stags"));
    }
}
