/*
 * Runs House fleet actions both through the in-game menu and by sending FleetActionPacket straight
 * to the server. Each test checks the treasury charge, registration in the House fleet, and the
 * notices when a ship is lost. Only a Cog, Galley or War Galley within 10 blocks that no House
 * holds qualifies, and commissioning a Cog costs 100 Stars from the treasury. The argument to
 * SeatedHouse.stark is the starting treasury in Stars, as the 99-Star refusal shows.
 */
package com.ralnovex.core.fleet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.FleetActionPacket;
import com.ralnovex.core.troops.SeatedHouse;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The House fleet through Small Ships: commissioning from the menu, unregistering, losses and refusals. */
class FleetJobsTest {
    /** Spawns the entity at the acting player and returns its UUID as the console prints it. */
    private static String spawn(Host host, String id) {
        // Takes the text between the first '(' and the first ')' of the spawn output, so that
        // output must contain the UUID in parentheses.
        String out = host.run("spawn " + id);
        return out.substring(out.indexOf('(') + 1, out.indexOf(')'));
    }

    private static String commission(Host host) {
        // Running an empty command afterwards collects the chat the packet produced.
        NetworkHandler.sendToServer(FleetActionPacket.commissionNearest());
        return host.run("");
    }

    @Test
    void aLordCommissionsACogFromTheMenuAndHearsWhenItIsDestroyed() {
        Host host = SeatedHouse.stark(100);
        String cog = spawn(host, "smallships:cog");
        // Opens the menu, scrolls to the Fleet tab and commissions the nearby cog, spending all
        // 100 Stars.
        host.run("key H");
        host.run("scroll -5 Diplomacy");
        host.run("click Fleet");
        String out = host.run("click Commission Nearby");
        assertTrue(out.contains("chat: Commissioned Cog as a House Cog for 10 Silver Stags. Treasury: 0 Copper Stars."), out);
        out = host.run("screen");
        // The fleet screen lists the ship with the first eight characters of its UUID.
        assertTrue(out.contains("Cogs:  1") && out.contains("◆ Cog — Cog [" + cog.substring(0, 8) + "]"), out);
        // Unregistering refunds nothing, so the treasury is refilled to 100 before commissioning
        // again.
        out = host.run("click Unregister Nearby");
        assertTrue(out.contains("chat: Unregistered Cog from the House fleet. Commissioning costs are not refunded."), out);
        assertTrue(host.run("screen").contains("Cogs:  0"));

        host.run("/westeros house treasury set Alice 100");
        commission(host);
        // Killing a registered ship announces the loss and removes it from the fleet.
        out = host.run("kill " + cog);
        assertTrue(out.contains("chat: House Stark has lost Cog from its fleet."), out);
        assertTrue(SeatedHouse.house(host, "Alice").fleetShips().isEmpty());
    }

    @Test
    void onlyAShipInReachThatNoHouseHoldsIsCommissionedAndPaidFor() {
        Host host = SeatedHouse.stark(99);
        // A vanilla boat is not one of the fleet ship types, so nothing in reach qualifies.
        spawn(host, "minecraft:boat");
        assertTrue(commission(host).contains("chat: No Cog, Galley or War Galley is within 10 blocks."));
        String cog = spawn(host, "smallships:cog");
        String out = commission(host);
        // 99 Stars is one short of the 100 a Cog costs.
        assertTrue(out.contains("chat: House Stark needs 10 Silver Stags in its treasury to commission a Cog. Treasury: 9 Silver Stags and 9 Copper Stars."), out);
        host.run("/westeros house treasury set Alice 300");
        commission(host);
        // After the 300-Star refill the first commission succeeds. A second attempt then reports
        // the cog as already in House Stark's fleet.
        assertTrue(commission(host).contains("chat: That Cog is already registered to House Stark."));

        host.run("join Bob");
        host.run("as Alice");
        host.run("/westeros region set Bob north");
        host.run("as Bob");
        host.run("/westeros house create Tully");
        // The Lord of another House gets a message naming the owning House instead of the ship
        // type.
        assertTrue(commission(host).contains("chat: That ship is already registered to House Stark."));
        // At 20, 64, 0 Bob has no qualifying ship within reach.
        host.run("pos 20 64 0");
        assertTrue(commission(host).contains("chat: No Cog, Galley or War Galley is within 10 blocks."));
    }

    @Test
    void anUnloadedShipStaysInTheFleetAndAnUnregisteredLossIsNotAnnounced() {
        Host host = SeatedHouse.stark(100);
        String cog = spawn(host, "smallships:cog");
        commission(host);
        String other = spawn(host, "smallships:galley");
        // Finds the commissioned cog among the level's entities by matching the printed UUID
        // string.
        Entity ship = host.player("Alice").m_284548_().allEntities().stream()
                .filter(e -> e.m_20148_().toString().equals(cog)).findFirst().orElseThrow();
        // Removing the ship as unloaded keeps it registered. Killing the uncommissioned galley
        // announces no loss.
        ship.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        assertNotNull(SeatedHouse.house(host, "Alice").fleetShip(UUID.fromString(cog)));
        assertFalse(host.run("kill " + other).contains("lost"));
    }
}
