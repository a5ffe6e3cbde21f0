package com.ralnovex.core.network;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;
import com.ralnovex.core.network.packet.OpenHouseScreenPacket;
import com.ralnovex.core.network.packet.RequestMainMenuPacket;
import com.ralnovex.core.network.packet.SelectionResultPacket;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Each packet the first commit lacked travels through the channel as bytes and reaches its handler
 * on the other side with the values it was sent with.
 */
class PacketChannelTest {
    @Test
    void theMissingPacketsReachTheirHandlers() {
        Host host = TestHost.start();
        host.run("join Alice");
        var alice = host.player("Alice");

        // SelectionResultPacket: a refusal shows on the open region screen and re-enables it.
        NetworkHandler.sendToPlayer(alice, new SelectionResultPacket(false, "Not today."));
        String screen = host.run("screen");
        assertTrue(screen.contains("Not today."), screen);
        assertTrue(screen.contains("[button] THE NORTH\n"), screen);

        // OpenClassScreenPacket, with the configured classes in order.
        NetworkHandler.openClassSelection(alice);
        screen = host.run("screen");
        assertTrue(screen.contains("== ClassSelectionScreen =="), screen);
        assertTrue(screen.indexOf("[button] KNIGHT") < screen.indexOf("[button] SAILOR"), screen);

        // OpenHouseScreenPacket: a house summary with its pending invitation.
        NetworkHandler.sendToPlayer(alice, new OpenHouseScreenPacket(HouseSummary.empty("Stark", "Ned")));
        screen = host.run("screen");
        assertTrue(screen.contains("== HouseScreen =="), screen);
        assertTrue(screen.contains("Stark"), screen);

        // RequestMainMenuPacket goes to the server, which answers with OpenMainMenuPacket.
        host.run("esc");
        NetworkHandler.sendToServer(new RequestMainMenuPacket());
        screen = host.run("screen");
        assertTrue(screen.contains("== WesterosMainScreen =="), screen);
    }
}
