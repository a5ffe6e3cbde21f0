/*
 * Tests the purse: staff setting and adding, payments between players, balance checks, withdrawing
 * coins as items and depositing them back, and surviving a restart. Each test starts a fresh host
 * and checks both the printed coin breakdown and the raw Star total. A Dragon is 200 Stars and a
 * Stag is 10, so 1234 prints as 6 Dragons, 3 Stags, 4 Stars.
 */
package com.ralnovex.core.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The purse: staff set/add, paying other players, balances, and physical coins. */
class PurseTest {
    /**
     * Leaves Alice as the acting operator with 1234 Stars, and Bob with an empty purse.
     */
    private static Host aliceAndBob() {
        Host host = TestHost.start();
        host.run("join Bob");
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros coin set Alice 1234");
        return host;
    }

    /**
     * Reads a player's balance in Copper Stars straight from EconomyService instead of parsing
     * command output.
     */
    private static int purse(Host host, String name) {
        return EconomyService.purse(host.player(name));
    }

    /**
     * Counts the items of the named westeros_core coin that Alice carries. The coin name is an
     * item path such as silver_stag.
     */
    private static int carried(Host host, String coin) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("westeros_core", coin));
        return host.player("Alice").m_150109_().count(item);
    }

    @Test
    void staffSetAPurseAndPayMovesStarsTellingBoth() {
        Host host = TestHost.start();
        host.run("join Bob");
        host.run("join Alice");
        host.run("op Alice");
        assertTrue(host.run("/westeros coin set Alice 1234")
                .contains("feedback: Set Alice's purse to 6 Dragons, 3 Stags, 4 Stars."));
        // 210 Stars is 1 Dragon and 1 Stag. Alice keeps 1024, which prints as 5 Dragons, 2 Stags
        // and 4 Stars. Bob's notice waits until he becomes the actor.
        assertTrue(host.run("/pay Bob 210").contains("feedback: Paid Bob 1 Golden Dragon and 1 Silver Stag. "
                + "Purse: 5 Golden Dragons, 2 Silver Stags and 4 Copper Stars."));
        assertEquals(1024, purse(host, "Alice"));
        assertEquals(210, purse(host, "Bob"));
        assertTrue(host.run("as Bob")
                .contains("chat: Alice paid you 1 Golden Dragon and 1 Silver Stag. Purse: 1 Golden Dragon and 1 Silver Stag."));
    }

    @Test
    void westerosPayAndCoinPayCountInStarsAndCoins() {
        Host host = aliceAndBob();
        // westeros pay takes a Star count, while coin pay takes a coin name and a count. Bob
        // receives 5 + 2 × 10 = 25 Stars and Alice keeps 1209.
        assertTrue(host.run("/westeros pay Bob 5").contains("feedback: Paid Bob 5 Copper Stars."));
        assertTrue(host.run("/westeros coin pay Bob stag 2")
                .contains("feedback: Paid Bob 2 Silver Stags. Purse: 6 Dragons, 0 Stags, 9 Stars."));
        assertEquals(1209, purse(host, "Alice"));
        assertEquals(25, purse(host, "Bob"));
        String bob = host.run("as Bob");
        assertTrue(bob.contains("chat: Alice paid you 2 Silver Stags. Purse: 0 Dragons, 2 Stags, 5 Stars."), bob);
    }

    @Test
    void paymentsRefuseYourselfAShortPurseAndAnUnknownCoin() {
        Host host = aliceAndBob();
        // Both payment forms refuse paying yourself. None of the refusals below moves a Star or
        // queues anything for Bob.
        assertTrue(host.run("/pay Alice 5").contains("error: You cannot pay yourself."));
        assertTrue(host.run("/westeros coin pay Alice star 5").contains("error: You cannot pay yourself."));
        // 1235 is one Star over the 1234 held. The message states the full amount needed, in
        // coins.
        assertTrue(host.run("/pay Bob 1235")
                .contains("error: You do not have enough coin in your purse. You need 6 Golden Dragons, 3 Silver Stags and 5 Copper Stars."));
        // 7 Dragons is 1400 Stars, more than the 1234 held.
        assertTrue(host.run("/westeros coin pay Bob dragon 7").contains("error: You do not have enough coin in your purse."));
        // An unknown coin name gets the generic usage error.
        assertTrue(host.run("/westeros coin pay Bob ruby 1").contains("error: Choose a valid player, coin and amount."));
        assertEquals(1234, purse(host, "Alice"));
        assertEquals(0, purse(host, "Bob"));
        assertTrue(host.run("as Bob").isEmpty());
    }

    @Test
    void balanceOfOthersAndCoinAddAreForStaff() {
        Host host = aliceAndBob();
        assertTrue(host.run("/westeros coin balance").contains("feedback: Alice purse: 6 Dragons, 3 Stags, 4 Stars."));
        assertTrue(host.run("/westeros coin balance Bob").contains("feedback: Bob purse: 0 Dragons, 0 Stags, 0 Stars."));
        // 2 Dragons give Bob 400 Stars. Taking 50 Stags (500 Stars) then floors his purse at zero
        // instead of going negative.
        assertTrue(host.run("/westeros coin add Bob gold 2")
                .contains("feedback: Changed Bob's purse by 2 Golden Dragons. New balance: 2 Dragons, 0 Stags, 0 Stars."));
        assertTrue(host.run("/westeros coin add Bob stag -50")
                .contains("feedback: Changed Bob's purse by -50 Silver Stags. New balance: 0 Dragons, 0 Stags, 0 Stars."));
        // An unknown coin and a zero amount get the same refusal.
        assertTrue(host.run("/westeros coin add Alice ruby 5").contains("error: Choose a valid coin and non-zero amount."));
        assertTrue(host.run("/westeros coin add Alice star 0").contains("error: Choose a valid coin and non-zero amount."));
        assertEquals(1234, purse(host, "Alice"));

        host.run("as Bob");
        // A non-staff player may read only their own balance. Naming someone else, add and set are
        // all refused.
        assertTrue(host.run("/westeros coin balance").contains("feedback: Bob purse:"));
        assertTrue(host.run("/westeros coin balance Alice").startsWith("error:"));
        assertTrue(host.run("/westeros coin add Bob dragon 1").startsWith("error:"));
        assertTrue(host.run("/westeros coin set Bob 500").startsWith("error:"));
        assertEquals(0, purse(host, "Bob"));
    }

    @Test
    void withdrawnCoinsGoToTheInventoryAndDepositBanksThem() {
        Host host = aliceAndBob();
        // Withdrawing 3 Stags takes 30 Stars from the purse and puts three silver_stag items in
        // the inventory.
        assertTrue(host.run("/westeros coin withdraw stag 3")
                .contains("feedback: Withdrew 3 Silver Stags. Purse: 6 Dragons, 0 Stags, 4 Stars."));
        assertEquals(3, carried(host, "silver_stag"));
        assertEquals(1204, purse(host, "Alice"));

        // Deposit banks every coin carried. The 3 Stags plus the 2 given Dragons are 5 coins worth
        // 430 Stars, which brings the purse to 1634 and leaves nothing carried, so a second
        // deposit finds nothing.
        host.run("give westeros_core:golden_dragon 2");
        assertTrue(host.run("/westeros coin deposit")
                .contains("feedback: Deposited 5 physical coins into your purse. Balance: 8 Dragons, 3 Stags, 4 Stars."));
        assertEquals(0, carried(host, "silver_stag") + carried(host, "golden_dragon"));
        assertTrue(host.run("/westeros coin deposit").contains("error: You are not carrying any Westerosi coins."));
        assertEquals(1634, purse(host, "Alice"));
    }

    @Test
    void aLargeWithdrawalGivesEveryCoinAndShortPursesAreRefused() {
        Host host = aliceAndBob();
        // All 150 Stars are handed out as single coins, leaving 1084 (5 Dragons, 8 Stags, 4
        // Stars).
        host.run("/westeros coin withdraw star 150");
        assertEquals(1084, purse(host, "Alice"));
        assertEquals(150, carried(host, "copper_star"));

        // 6 Dragons need 1200 Stars, more than the 1084 left, so nothing is withdrawn.
        assertTrue(host.run("/westeros coin withdraw dragon 6")
                .contains("error: Your purse needs 6 Dragons, 0 Stags, 0 Stars. Current balance: 5 Dragons, 8 Stags, 4 Stars."));
        assertTrue(host.run("/westeros coin withdraw ruby 1").contains("error: Choose a valid coin and amount."));
        assertEquals(0, carried(host, "golden_dragon"));
        assertEquals(1084, purse(host, "Alice"));
    }

    @Test
    void thePurseSurvivesARestart() throws Exception {
        Host host = aliceAndBob();
        // The 1234 Stars set before the restart are read back once Alice rejoins.
        host = TestHost.restart(host);
        host.run("join Alice");
        assertTrue(host.run("/westeros coin balance").contains("feedback: Alice purse: 6 Dragons, 3 Stags, 4 Stars."));
    }
}
