/*
 * Checks daily income by advancing ticks or setting the day time directly, then reading the chat
 * lines and balances that follow. Players with a class are paid into their purse. A House is paid
 * into its treasury for its seat and for its settlements.
 */
package com.ralnovex.core.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;

import org.junit.jupiter.api.Test;

import standin.Host;

/** EconomyEvents: class income into purses and settlement income into treasuries when the day changes. */
class DailyIncomeTest {
    /**
     * Ticks per day. The day number is the day time divided by this, so 5L * DAY below is the
     * start of day 5.
     */
    private static final int DAY = 24000;
    // EconomyEvents looks at the day every 20 ticks, counting across servers, so a day and 20 ticks always see it.

    @Test
    void aNewDayPaysClassIncomeToPlayersWithAClass() {
        Host host = TestHost.start();
        host.run("join Bob");
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros class set Alice knight");
        // A Knight earns 4 Stars a day. Bob has no class and is told nothing.
        String alice = host.run("tick " + (DAY + 20));
        assertTrue(alice.contains("chat: Daily income: +4 Copper Stars (Knight). Purse: 4 Copper Stars."), alice);
        assertEquals(4, EconomyService.purse(host.player("Alice")));
        assertFalse(host.run("as Bob").contains("Daily income"));
    }

    @Test
    void skippedDaysPayOnceAndAnEarlierDayPaysNothing() {
        Host host = TestHost.start();
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros class set Alice merchant");
        host.run("tick 20");
        // Jumping from day 0 straight to day 5 pays one Merchant day (8 Stars), not five.
        host.server.m_129783_().setDayTime(5L * DAY);
        assertTrue(host.run("tick 20").contains("chat: Daily income: +8 Copper Stars (Merchant). Purse: 8 Copper Stars."));
        // Moving the clock back to day 0 pays nothing. The next forward day change from there pays
        // again and brings the purse to 16.
        host.server.m_129783_().setDayTime(0);
        host.run("tick 20");
        assertEquals(8, EconomyService.purse(host.player("Alice")));
        host.run("tick " + (DAY + 20));
        assertEquals(16, EconomyService.purse(host.player("Alice")));
    }

    @Test
    void aHouseEarnsForItsSeatAndSettlementsIntoItsTreasury() {
        Host host = TestHost.start();
        host.run("join Bob");
        host.run("join Alice");
        host.run("op Alice");
        // The 100 Influence pays for three settlements at 15 each. The first one founded,
        // Winterfell, becomes the seat, and the other two are founded at separate positions.
        host.run("/westeros region set Alice north");
        host.run("/westeros house create Stark");
        host.run("/westeros house influence add Alice 100");
        host.run("/westeros house settlement found Winterfell");
        host.run("pos 1000 64 100");
        host.run("/westeros house settlement found Wintertown");
        host.run("pos 3000 64 100");
        host.run("/westeros house settlement found Last Hearth");
        // The seat earns 10 and each other settlement 4, so the first day pays 18 Stars (1 Stag
        // and 8 Stars). That money goes into the treasury, not into Alice's purse.
        String alice = host.run("tick " + (DAY + 20));
        assertTrue(alice.contains("chat: House income: +1 Silver Stag and 8 Copper Stars from seat + 2 settlements. "
                + "Treasury: 1 Silver Stag and 8 Copper Stars."), alice);
        assertTrue(host.run("/westeros house treasury").contains("feedback: House Stark treasury: 0 Dragons, 1 Stags, 8 Stars."));
        assertEquals(0, EconomyService.purse(host.player("Alice")));
        assertFalse(host.run("as Bob").contains("House income"));

        host.run("as Alice");
        // With the seat cleared, all three count as settlements: 3 × 4 = 12 Stars. That brings the
        // treasury to 30, or 3 Silver Stags.
        host.run("/westeros house seat clear");
        assertTrue(host.run("tick " + (DAY + 20)).contains("chat: House income: +1 Silver Stag and 2 Copper Stars from 3 settlements. "
                + "Treasury: 3 Silver Stags."));
    }
}
