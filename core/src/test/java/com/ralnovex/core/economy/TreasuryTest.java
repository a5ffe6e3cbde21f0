/*
 * Tests a House treasury kept in Copper Stars alongside members' purses. Deposits move Stars from
 * a purse into the treasury and withdrawals move them back. Staff can add to or set the treasury
 * of any member's House by naming the member. Only the Lord or a Steward may withdraw, and a
 * player with no House is refused the view, deposit and withdraw commands.
 */
package com.ralnovex.core.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The House treasury: deposits, the Lord's and Stewards' withdrawals, and staff adjustments. */
class TreasuryTest {
    /** Alice (staff, 1000 stars) is Lord of House Stark; Bob is a plain Member with 500 stars. */
    private static Host starkWithBob() {
        // Bob accepts the invitation as the actor. Alice is then made the actor again before the
        // host is returned.
        Host host = TestHost.start();
        host.run("join Bob");
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros region set Alice north");
        host.run("/westeros region set Bob north");
        host.run("/westeros coin set Alice 1000");
        host.run("/westeros coin set Bob 500");
        host.run("/westeros house create Stark");
        host.run("/westeros house invite Bob");
        host.run("as Bob");
        host.run("/westeros house accept");
        host.run("as Alice");
        return host;
    }

    /**
     * Runs the treasury view as whoever is currently acting.
     */
    private static String treasury(Host host) {
        return host.run("/westeros house treasury");
    }

    @Test
    void membersDepositAndTheLordWithdraws() {
        Host host = starkWithBob();
        assertTrue(treasury(host).contains("feedback: House Stark treasury: 0 Dragons, 0 Stags, 0 Stars."));
        // 2 Dragons move 400 Stars from Alice's 1000 into the treasury.
        assertTrue(host.run("/westeros house treasury deposit dragon 2").contains(
                "feedback: Deposited 2 Golden Dragons into House Stark's treasury. Treasury: 2 Dragons, 0 Stags, 0 Stars."));
        assertEquals(600, EconomyService.purse(host.player("Alice")));
        // Taking 5 Stags back leaves 350 in the treasury. That shows as 1 Dragon and 15 Stags
        // because a Dragon takes 200.
        assertTrue(host.run("/westeros house treasury withdraw stag 5").contains(
                "feedback: Withdrew 5 Silver Stags from House Stark. Treasury: 1 Dragons, 15 Stags, 0 Stars."));
        assertEquals(650, EconomyService.purse(host.player("Alice")));
    }

    @Test
    void onlyTheLordOrAStewardWithdraws() {
        Host host = starkWithBob();
        host.run("/westeros house treasury deposit dragon 1");
        host.run("as Bob");
        // As a plain Member, Bob is refused and keeps his 500 Stars.
        assertTrue(host.run("/westeros house treasury withdraw stag 1")
                .contains("error: Only the Lord or a Steward can withdraw from the House treasury."));
        assertEquals(500, EconomyService.purse(host.player("Bob")));
        host.run("as Alice");
        // Once promoted, Bob can take 10 Stars, leaving 190 of the 200, which shows as 19 Stags.
        host.run("/westeros house promote Bob");
        host.run("as Bob");
        assertTrue(host.run("/westeros house treasury withdraw stag 1").contains("Treasury: 0 Dragons, 19 Stags, 0 Stars."));
        assertEquals(510, EconomyService.purse(host.player("Bob")));
    }

    @Test
    void shortPursesShortTreasuriesAndTheHouseless() {
        Host host = starkWithBob();
        // 6 Dragons are 1200 Stars, more than the 1000 in the purse.
        assertTrue(host.run("/westeros house treasury deposit dragon 6").contains("error: Your purse does not contain enough coin."));
        assertTrue(host.run("/westeros house treasury deposit ruby 1").contains("error: Choose a valid coin and amount."));
        host.run("/westeros house treasury deposit stag 3");
        // 4 Stags (40 Stars) against the 30 in the treasury is refused. Only the 3-Stag deposit
        // went through, so Alice has 1000 − 30 = 970.
        assertTrue(host.run("/westeros house treasury withdraw stag 4")
                .contains("error: The House treasury does not contain enough coin."));
        assertEquals(970, EconomyService.purse(host.player("Alice")));
        assertTrue(treasury(host).contains("0 Dragons, 3 Stags, 0 Stars."));

        // Joining makes Carl, who has no House, the actor for the three refusals.
        host.run("join Carl");
        assertTrue(treasury(host).contains("error: You are not a member of a House."));
        assertTrue(host.run("/westeros house treasury deposit star 1").contains("error: You are not a member of a House."));
        assertTrue(host.run("/westeros house treasury withdraw star 1").contains("error: You are not a member of a House."));
    }

    @Test
    void staffAddToAndSetTheTreasuryOfAMembersHouse() {
        Host host = starkWithBob();
        // add names a member and changes that member's House. 1 Dragon is added, then −30 Stags
        // (300 against 200) floors the treasury at zero.
        assertTrue(host.run("/westeros house treasury add Bob dragon 1").contains(
                "feedback: Changed House Stark treasury by 1 Golden Dragon. New treasury: 1 Dragons, 0 Stags, 0 Stars."));
        assertTrue(host.run("/westeros house treasury add Bob stag -30").contains("New treasury: 0 Dragons, 0 Stags, 0 Stars."));
        assertTrue(host.run("/westeros house treasury add Bob ruby 1").contains("error: Choose a valid coin and non-zero amount."));
        // Naming Alice reaches the same House as naming Bob.
        assertTrue(host.run("/westeros house treasury set Alice 1234")
                .contains("feedback: Set House Stark treasury to 6 Dragons, 3 Stags, 4 Stars."));
        host.run("join Carl");
        host.run("as Alice");
        // Carl joins and Alice is made the actor again, so the staff command runs as her.
        assertTrue(host.run("/westeros house treasury add Carl star 5").contains("error: Carl is not in a House."));

        host.run("as Bob");
        // A plain Member cannot set the treasury, so the 1234 set earlier stays.
        assertTrue(host.run("/westeros house treasury set Bob 99999").startsWith("error:"));
        assertTrue(treasury(host).contains("6 Dragons, 3 Stags, 4 Stars."));
    }
}
