/*
 * Exercises the main menu opened with the H key, tab by tab. It checks which tabs show, what each
 * shows with and without a House, and the button actions: choosing faith and praying, depositing
 * and withdrawing coins, bounties, heraldry, remedies, troops and fleet. Buttons stay inactive
 * until their conditions are met. settled builds the usual starting player, and tab scrolls the
 * tab list before clicking so the target tab is visible.
 */
package com.ralnovex.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;
import standin.Host;

/** The menu on key H: its tabs, what they show, and the actions each sends through its packet. */
class MainMenuTest {
    /**
     * The order matters: tab() uses each name's index to choose the scroll direction.
     */
    static final List<String> TABS = List.of("Character", "Class", "Faith", "House", "Economy", "Bounties",
            "Diplomacy", "Lands", "Medicine", "Smithing", "Military", "Fleet", "War");

    /** A fresh world with NAME, an op, in The North with the class clicked on the class screen. */
    static Host settled(String name, String classLabel) {
        Host host = TestHost.start();
        host.run("join " + name);
        host.run("op " + name);
        host.run("/westeros region spawn set north");
        host.run("click THE NORTH");
        host.run("click " + classLabel);
        return host;
    }

    /** Clicks a tab of the open menu, wheeling the tab list first (ten of the thirteen fit; House..Smithing always show). */
    static String tab(Host host, String tab) {
        // The first three tabs scroll the list by +5 over the House button and all others by -5.
        // For example, Character at index 0 sends "scroll 5 House" and War at index 12 sends
        // "scroll -5 House".
        host.run("scroll " + (TABS.indexOf(tab) < 3 ? 5 : -5) + " House");
        host.run("click " + tab);
        return host.run("screen");
    }

    @Test
    void keyHAsksTheServerAndTheMenuReopensOnItsLastTab() {
        Host host = settled("Alice", "MAESTER");
        host.run("key H");
        String screen = tab(host, "Character");
        assertTrue(screen.startsWith("== WesterosMainScreen =="), screen);
        for (String tab : TABS) {
            // A tab can be visible or marked hidden, since only ten of the thirteen fit, but each
            // one must be present.
            assertTrue(screen.contains("[button] " + tab + "\n") || screen.contains("[button] " + tab + " (hidden)\n"), tab);
        }
        assertTrue(screen.contains("Region:  The North") && screen.contains("Class:  Maester")
                && screen.contains("Rank:  I — Novice") && screen.contains("House:  None"), screen);
        // With the list scrolled toward its start, Military is one of the hidden tabs.
        assertTrue(screen.contains("[button] Military (hidden)"), screen);
        // The Class tab is the last one open before Escape, so the next H opens the menu on it.
        host.run("click Class");
        host.run("esc");
        assertEquals("No screen is open.\n", host.run("screen"));

        host.run("key H");
        screen = host.run("screen");
        // The rank already reached is marked ◆, and the next one, not yet reached, ◇.
        assertTrue(screen.contains("Maester — Novice") && screen.contains("◆ I  +10% Healing Received; can prepare Bandages")
                && screen.contains("◇ II  Unlock Healing Poultices"), screen);
        // A second H closes the menu.
        host.run("key H");
        assertEquals("No screen is open.\n", host.run("screen"));
    }

    @Test
    void readOnlyTabsShowTheHouseOrSayThereIsNone() {
        Host host = settled("Alice", "KNIGHT");
        host.run("key H");
        // Without a House, each tab tied to a House shows a hint rather than data.
        assertTrue(tab(host, "House").contains("You are not currently sworn to a House."));
        assertTrue(tab(host, "Diplomacy").contains("Join or found a House to participate in diplomacy."));
        assertTrue(tab(host, "Lands").contains("Join or found a House to hold lands and settlements."));
        assertTrue(tab(host, "War").contains("Join or found a House to participate in realm warfare."));
        assertTrue(tab(host, "Military").contains("Join or found a House before raising troops."));
        // A knight is told that only Smiths forge.
        assertTrue(tab(host, "Smithing").contains("Status:  Only Smiths can forge superior equipment"));
        host.run("esc");

        host.run("/westeros house create Stark");
        host.run("/westeros house influence add Alice 100");
        host.run("/westeros house settlement found Winterfell");
        host.run("key H");
        String house = tab(host, "House");
        assertTrue(house.contains("House:  House Stark") && house.contains("Lord:  Alice") && house.contains("Your rank:  Lord")
                && house.contains("Status:  Independent") && house.contains("House Influence:  85"), house);
        String lands = tab(host, "Lands");
        assertTrue(lands.contains("House seat:  Winterfell") && lands.contains("◆ Winterfell"), lands);
        assertTrue(tab(host, "Diplomacy").contains("◆ Independent"));
        String war = tab(host, "War");
        assertTrue(war.contains("Current wars") && war.contains("Peace negotiations"), war);
        assertTrue(tab(host, "Character").contains("House:  House Stark"));
        host.run("esc");

        // An alliance the House offered is pending too.
        host.run("join Bob");
        host.run("as Alice");
        // A staff command gives Bob his region, so he can found Tully without using the screen.
        host.run("/westeros region set Bob north");
        host.run("as Bob");
        host.run("/westeros house create Tully");
        host.run("as Alice");
        host.run("/westeros house ally offer Tully");
        host.run("key H");
        String diplomacy = tab(host, "Diplomacy");
        // The offer the House sent is listed as pending, with an arrow pointing to the other
        // House.
        assertTrue(diplomacy.contains("Alliance → Tully"), diplomacy);
    }

    @Test
    void faithIsPickedConfirmedAndPrayedAndTheMenuReopensWithIt() {
        Host host = settled("Alice", "KNIGHT");
        // The prayer site is named Godswood, and the chat line after Pray names it.
        host.run("/westeros faith site create old_gods Godswood");
        host.run("key H");
        String screen = tab(host, "Faith");
        // Until a faith is picked, Confirm is both inactive and hidden.
        assertTrue(screen.contains("◆ Old Gods — Traditional faith of your region") && screen.contains("[button] Confirm (inactive) (hidden)"), screen);
        host.run("click Old Gods");
        // Back returns to the list without choosing a faith.
        host.run("click Back");
        assertTrue(host.run("screen").contains("[button] Old Gods\n"));
        host.run("click Old Gods");
        assertTrue(host.run("screen").contains("Confirm:  Old Gods"));
        assertTrue(host.run("click Confirm").contains("chat: You now follow Old Gods."));
        screen = host.run("screen");
        // Once a faith is followed, Pray becomes active and Change Faith stays inactive.
        assertTrue(screen.contains("Faith:  Old Gods") && screen.contains("Prayer:  Ready") && screen.contains("[button] Pray\n")
                && screen.contains("[button] Change Faith (inactive)"), screen);
        assertTrue(host.run("click Pray").contains("chat: You pray at Godswood."));
        screen = host.run("screen");
        // One prayer gives 1 of 20 piety and makes Pray inactive.
        assertTrue(screen.contains("Piety:  1/20") && screen.contains("[button] Pray (inactive)"), screen);
    }

    @Test
    void economyDepositsAndWithdrawsWithButtonsGatedByThePurse() {
        Host host = settled("Alice", "KNIGHT");
        host.run("key H");
        String screen = tab(host, "Economy");
        // With an empty purse, the withdraw buttons are inactive.
        assertTrue(screen.contains("[button] Deposit carried coins\n") && screen.contains("[button] 1 Star (inactive)"), screen);
        host.run("give westeros_core:copper_star 9");
        host.run("give westeros_core:silver_stag 19");
        // 9 Stars plus 19 Stags make 28 coins. The purse keeps them as 19 Stags and 9 Stars.
        assertTrue(host.run("click Deposit carried coins").contains("chat: Deposited 28 physical coins into your purse."));
        screen = host.run("screen");
        assertTrue(screen.contains("Coin Purse:  0 Dragons, 19 Stags, 9 Stars") && screen.contains("[button] 1 Stag\n")
                && screen.contains("[button] 1 Dragon (inactive)"), screen);
        // With one more Star, the purse holds exactly one Dragon's worth, so withdrawing a Dragon
        // leaves all three counts at zero.
        host.run("give westeros_core:copper_star 1");
        host.run("click Deposit carried coins");
        assertTrue(host.run("click 1 Dragon").contains("chat: Withdrew 1 Golden Dragon. Purse: 0 Dragons, 0 Stags, 0 Stars."));
    }

    @Test
    void aBountyNeedsANameAndTenStarsAndReopensTheWantedList() {
        Host host = settled("Alice", "KNIGHT");
        host.run("join Bob");
        host.run("as Alice");
        // 30 here appears later as 3 Stags: the 10 spent on the bounty shows as 1 Stag and leaves
        // 2.
        host.run("/westeros coin set Alice 30");
        host.run("key H");
        tab(host, "Bounties");
        // Field 1 is the name and field 2 the amount. With no name, the button stays inactive.
        host.run("type 2 15");
        assertEquals("Place Bounty is inactive.\n", host.run("click Place Bounty"));
        host.run("type 1 Bob");
        // 9 is below the minimum of 10.
        host.run("type 2 9");
        assertEquals("Place Bounty is inactive.\n", host.run("click Place Bounty"));
        // The field refuses the letter O, so it keeps its earlier text "9".
        host.run("type 2 1O");
        assertTrue(host.run("screen").contains("[edit 2] \"9\""));
        host.run("type 1 Nobody");
        host.run("type 2 10");
        // The client lets the request through, and the server refuses it because no player by that
        // name is online.
        assertEquals("chat: That player must be online to receive a bounty.\n", host.run("click Place Bounty"));
        host.run("type 1 Bob");
        assertTrue(host.run("click Place Bounty").contains("chat: "));
        String screen = host.run("screen");
        // After a bounty is placed, the wanted list shows it and the name field is cleared.
        assertTrue(screen.contains("1. Bob — 0 Dragons, 1 Stags, 0 Stars") && screen.contains("Your purse:  0 Dragons, 2 Stags, 0 Stars")
                && screen.contains("[edit 1] \"\""), screen);
    }

    @Test
    void onlyTheLordSetsAndClearsHeraldry() {
        Host host = settled("Alice", "KNIGHT");
        host.run("/westeros house create Stark");
        host.run("join Bob");
        // Joining makes Bob the acting player, so these clicks set his region and class.
        host.run("click THE NORTH");
        host.run("click ARCHER");
        host.run("as Alice");
        host.run("/westeros house invite Bob");
        host.run("as Bob");
        host.run("/westeros house accept");
        host.run("key H");
        String screen = tab(host, "House");
        // A plain member gets the heraldry button only as inactive.
        assertTrue(screen.contains("[button] Set Held Heraldry (inactive)\n") && screen.contains("Your rank:  Member"), screen);

        host.run("as Alice");
        host.run("key H");
        screen = tab(host, "House");
        // Nothing is registered yet, so Clear Heraldry is inactive.
        assertTrue(screen.contains("[button] Set Held Heraldry\n") && screen.contains("[button] Clear Heraldry (inactive)"), screen);
        // Set Held Heraldry then registers this banner.
        host.run("give minecraft:white_banner");
        assertTrue(host.run("click Set Held Heraldry").contains("chat: Registered White Banner as the official heraldry of House Stark."));
        screen = host.run("screen");
        assertTrue(screen.contains("[White Banner]  White Banner") && screen.contains("[button] Clear Heraldry\n"), screen);
        assertTrue(host.run("click Clear Heraldry").contains("chat: Cleared the official heraldry of House Stark."));
        assertTrue(host.run("screen").contains("Not yet registered."));
    }

    @Test
    void onlyMaestersPrepareAndEachRemedyWaitsForItsRank() {
        Host host = settled("Alice", "KNIGHT");
        host.run("key H");
        String screen = tab(host, "Medicine");
        // A knight cannot prepare remedies.
        assertTrue(screen.contains("Only Maesters can prepare remedies") && screen.contains("[button] Prepare Bandage (inactive)"), screen);
        host.run("esc");

        host.run("/westeros class set Alice maester");
        host.run("key H");
        screen = host.run("screen");
        // As a rank I Maester, Alice can make a Bandage, while the Poultice waits for rank II.
        assertTrue(screen.contains("[button] Prepare Bandage\n") && screen.contains("[button] Prepare Healing Poultice (inactive)"), screen);
        // Two paper and one string are enough for one Bandage.
        host.run("give minecraft:paper 2");
        host.run("give minecraft:string");
        assertTrue(host.run("click Prepare Bandage").contains("chat: Prepared Bandage."));
    }

    @Test
    void aLordMustersAndDismissesTroopsOnceTheHouseHasASeat() {
        Host host = settled("Alice", "KNIGHT");
        host.run("/westeros house create Stark");
        host.run("key H");
        String screen = tab(host, "Military");
        // Without a seat, levies cannot be mustered.
        assertTrue(screen.contains("Your House needs a designated seat") && screen.contains("[button] +1 Levy (inactive)"), screen);
        host.run("esc");
        // The House gets influence, a seat, a treasury and iron and bread before mustering.
        host.run("/westeros house influence add Alice 100");
        host.run("/westeros house settlement found Winterfell");
        host.run("/westeros house treasury set Alice 500");
        host.run("give minecraft:iron_ingot 4");
        host.run("give minecraft:bread 8");
        host.run("key H");
        screen = host.run("screen");
        // No troop is out yet, so Dismiss is inactive.
        assertTrue(screen.contains("[button] +1 Levy\n") && screen.contains("[button] Dismiss nearest troop (inactive)"), screen);
        assertTrue(host.run("click +1 Levy").contains("chat: Mustered 1 Levy for House Stark."));
        assertTrue(host.run("screen").contains("[button] Dismiss nearest troop\n"));
        assertTrue(host.run("click Dismiss nearest troop").contains("chat: Dismissed one Levy."));
        assertTrue(host.run("screen").contains("[button] Dismiss nearest troop (inactive)"));
    }

    @Test
    void fleetButtonsWaitForACogsPriceAndAShipInTheFleet() {
        Host host = settled("Alice", "KNIGHT");
        host.run("/westeros house create Stark");
        host.run("/westeros house treasury set Alice 99");
        host.run("key H");
        String screen = tab(host, "Fleet");
        // With 99 in the treasury and no ship in the fleet, both buttons stay inactive.
        assertTrue(screen.contains("[button] Commission Nearby (inactive)") && screen.contains("[button] Unregister Nearby (inactive)"), screen);
    }
}
