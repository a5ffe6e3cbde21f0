/*
 * Checks holy sites, faith choice and daily prayer through the test host. Choices and prayers
 * reach the server as FaithActionPacket, and the helper collects the chat they cause by running an
 * empty command. A site is registered where the op stands, shown as 0, 64, 0 here, with a 12-block
 * radius. Praying needs a chosen faith and a site of that faith in range. It raises piety by one,
 * grants a timed effect and is allowed once per Minecraft day. After a faith is chosen, changing
 * it is blocked for three days.
 */
package com.ralnovex.core.religion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.FaithActionPacket;

import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Holy sites, choosing a faith through the menu's packet, and daily prayer. */
class FaithTest {
    /**
     * Sends the packet to the server and returns what the following empty run prints, which is
     * where the server's chat reply to that packet appears.
     */
    private static String send(Host host, FaithActionPacket packet) {
        NetworkHandler.sendToServer(packet);
        return host.run("");
    }

    @Test
    void staffRegisterAGodswoodWhereAFollowerPraysOnceADay() throws Exception {
        Host host = TestHost.start();
        host.run("join Alice");
        host.run("op Alice");
        assertTrue(host.run("/westeros faith site create old_gods Godswood")
                .contains("feedback: Registered Godswood as a holy site of Old Gods with a 12 block radius."));
        assertTrue(host.run("/westeros faith site list")
                .contains("- Godswood | Old Gods | minecraft:overworld @ 0, 64, 0 | radius 12"));

        assertTrue(send(host, FaithActionPacket.choose("old_gods"))
                .contains("chat: You now follow Old Gods. Piety has been reset to 0."));
        assertTrue(send(host, FaithActionPacket.pray())
                .contains("chat: You pray at Godswood. Piety: 1/20 | Night Vision for 5 minutes."));
        // 6000 ticks is 5 minutes at 20 ticks a second, matching the prayer message.
        assertEquals(6000, host.player("Alice").getEffect(MobEffects.f_19611_).getDuration());
        assertTrue(host.run("/westeros faith info")
                .contains("Faith: Old Gods | Piety: 1/20 | Holy site: Godswood | Already prayed today"));
        assertTrue(send(host, FaithActionPacket.pray()).contains("chat: You have already prayed today."));

        // After the restart, faith, piety, the site and the prayed-today flag are all still
        // present, so they are persisted.
        host = TestHost.restart(host);
        host.run("join Alice");
        host.run("op Alice");
        assertTrue(host.run("/westeros faith info").contains("Faith: Old Gods | Piety: 1/20 | Holy site: Godswood | Already prayed today"));
        assertTrue(host.run("/westeros faith site remove godswood").contains("Removed holy site: Godswood."));
        assertTrue(host.run("/westeros faith site list").contains("No holy sites are registered."));
    }

    @Test
    void onlyStaffMakeSitesAndOnlyOfTheFourFaiths() {
        Host host = TestHost.start();
        host.run("join Alice");
        // Without operator rights the staff subcommand is unavailable, so the parser reports an
        // incorrect argument instead of a faith error.
        assertTrue(host.run("/westeros faith site create seven Sept").contains("error: Incorrect argument for command"));
        host.run("op Alice");
        // Unaffiliated can be followed but cannot own a site, and an unknown faith id gets the
        // same refusal.
        assertTrue(host.run("/westeros faith site create unaffiliated Nowhere")
                .contains("error: Choose one of the four actual faiths for a holy site."));
        assertTrue(host.run("/westeros faith site create pirates Cove")
                .contains("error: Choose one of the four actual faiths for a holy site."));
        assertTrue(host.run("/westeros faith site create seven Great Sept!").contains("Registered Great Sept!"));
        // Site names clash regardless of case and of the trailing "!", even when the two sites
        // belong to different faiths.
        assertTrue(host.run("/westeros faith site create rhllor great sept")
                .contains("error: A holy site named 'great sept' already exists."));
        assertTrue(host.run("/westeros faith site remove Nowhere").contains("error: No holy site matched 'Nowhere'."));
    }

    @Test
    void prayerNeedsAFaithAndASiteOfThatFaithNearby() {
        Host host = TestHost.start();
        host.run("join Alice");
        host.run("op Alice");
        // The faith check comes before any site check.
        assertTrue(send(host, FaithActionPacket.pray()).contains("chat: Choose a faith first in H -> Faith."));
        host.run("/westeros faith site create seven Sept");
        send(host, FaithActionPacket.choose("old_gods"));
        // A site of another faith at the same spot does not count.
        assertTrue(send(host, FaithActionPacket.pray())
                .contains("chat: You must be at a holy site of Old Gods to pray."));
        host.run("/westeros faith site create old_gods Heart Tree");
        host.run("pos 12.5 64.5 0.5");
        assertTrue(send(host, FaithActionPacket.pray()).contains("You pray at Heart Tree."));
        host.run("pos 0.5 64 50");
        // Fifty blocks out, Alice is no longer at a site. The day of 24000 ticks lets her pray
        // again once she is back, bringing piety to 2.
        host.run("tick 24000");
        assertTrue(host.run("/westeros faith info").contains("| Not at a holy site"));
        host.run("pos 0.5 64 0.5");
        assertTrue(send(host, FaithActionPacket.pray()).contains("Piety: 2/20"));
    }

    @Test
    void changingFaithWaitsThreeDaysAndDropsTheOldBlessing() {
        Host host = TestHost.start();
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros faith site create drowned_god Pyke");
        send(host, FaithActionPacket.choose("drowned_god"));
        send(host, FaithActionPacket.pray());
        // The effect granted by the Drowned God prayer is checked here and must be gone after
        // Alice leaves the faith.
        assertTrue(host.player("Alice").hasEffect(MobEffects.f_19608_));
        assertTrue(send(host, FaithActionPacket.choose("drowned_god")).contains("You already follow Drowned God."));
        // Choosing the same faith again is answered as a no-op, while a different faith is refused
        // for three days.
        assertTrue(send(host, FaithActionPacket.choose("seven"))
                .contains("You may change faith again in 3 Minecraft days."));
        // After two days of 24000 ticks, one day remains; one more day lifts the block.
        host.run("tick 48000");
        assertTrue(send(host, FaithActionPacket.choose("seven")).contains("You may change faith again in 1 Minecraft day."));
        host.run("tick 24000");
        assertTrue(send(host, FaithActionPacket.choose("unaffiliated"))
                .contains("You are now unaffiliated with any faith. Piety has been reset to 0."));
        assertFalse(host.player("Alice").hasEffect(MobEffects.f_19608_));
        assertTrue(send(host, FaithActionPacket.pray())
                .contains("Unaffiliated players do not receive religious blessings."));
    }
}
