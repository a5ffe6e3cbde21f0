/*
 * Checks what the client draws from server state. It covers the house screen before and after a
 * House is founded, its layout with no overlapping text, and the invitation an invitee sees. It
 * also covers the class screen after a refused choice and the HUD class bar that replaces the
 * vanilla experience bar once a class is synced. Drawing is captured in a GuiGraphics that records
 * its operations, which the tests then inspect by kind, position and colour.
 */
package com.ralnovex.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The house screen, the class screen's refusal line, and the class bar on the HUD. */
class HouseScreenAndHudTest {
    @Test
    void theHouseScreenShowsTheHouseOrHowToFoundOrJoinOne() {
        // settled gives an op in The North who has chosen Knight on the class screen.
        Host host = MainMenuTest.settled("Alice", "KNIGHT");
        host.run("/westeros house menu");
        String screen = host.run("screen");
        assertTrue(screen.startsWith("== HouseScreen ==") && screen.contains("You are not currently a member of a House.\n")
                && screen.contains("Found one with: /westeros house create <name>\n"), screen);
        // Pressing H while this screen is open still leaves the house screen showing.
        host.run("key H");
        assertTrue(host.run("screen").startsWith("== HouseScreen =="));
        host.run("click Close");

        host.run("/westeros house create Stark");
        // 100 influence is added before founding the settlement, and the screen then shows 85.
        host.run("/westeros house influence add Alice 100");
        host.run("/westeros house settlement found Winterfell");
        host.run("/westeros house menu");
        screen = host.run("screen");
        for (String shown : new String[] {"HOUSE STARK", "Region: The North", "Lord: Alice", "Your rank: Lord", "Status: Independent",
                "Influence: 85", "Treasury: 0 Dragons, 0 Stags, 0 Stars", "Liege: None", "Seat: Winterfell", "Territory: 1 / ",
                "• Winterfell", "Members (1)", "• Alice — Lord", "Vassals (0)", "No pending offers", "Wars (0)", "Alliance offers"}) {
            assertTrue(screen.contains(shown), shown + " in " + screen);
        }
        List<String> rows = screen.lines().toList();
        // The Settlements heading must come after the Territory row.
        int territory = rows.indexOf(rows.stream().filter(r -> r.startsWith("Territory: 1")).findFirst().orElseThrow());
        assertTrue(rows.indexOf("Settlements (1)") > territory, screen);
        GuiGraphics graphics = new GuiGraphics();
        host.client("Alice").f_91080_.m_88315_(graphics, -1, -1, 0);
        // Every pair of distinct text draws at the same x must not share any vertical span. The
        // test uses half-open intervals, so two rows that only touch at an edge pass.
        for (GuiGraphics.Op a : graphics.ops) {
            for (GuiGraphics.Op b : graphics.ops) {
                boolean sameColumn = a != b && a.kind().equals("text") && b.kind().equals("text") && a.x() == b.x();
                assertFalse(sameColumn && a.y() < b.y2() && b.y() < a.y2(), a.text() + " overlaps " + b.text());
            }
        }

        host.run("join Bob");
        host.run("as Alice");
        host.run("/westeros house invite Bob");
        host.run("as Bob");
        host.run("/westeros house menu");
        screen = host.run("screen");
        // Bob is not a member, so the screen shows only the invitation and the two commands that
        // answer it.
        assertTrue(screen.contains("Invitation: House Stark\nInvited by: Alice\n/westeros house accept   or   /westeros house decline"), screen);
    }

    @Test
    void aRefusedClassChoiceShowsItsErrorAndReenablesTheButtons() {
        Host host = TestHost.start();
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros region spawn set north");
        host.run("click THE NORTH");
        // The class is set by staff command while the class screen is still open, so the click
        // that follows is refused by the server.
        host.run("/westeros class set Alice knight");
        host.run("click MAESTER");
        String screen = host.run("screen");
        // The refusal appears on the screen and no button is left inactive.
        assertTrue(screen.startsWith("== ClassSelectionScreen ==") && screen.contains("Your class has already been chosen.\n")
                && !screen.contains("(inactive)"), screen);
    }

    @Test
    void theHudSwapsTheExperienceBarForTheClassBarOnceAClassIsSynced() {
        Host host = TestHost.start();
        host.run("join Alice");
        // Before any class, the HUD shows the vanilla health and experience bar.
        assertEquals("[vanilla health] 10.0 / 10 hearts\n[vanilla experience bar]\n", host.run("hud"));
        host.run("op Alice");
        host.run("/westeros region spawn set north");
        host.run("click THE NORTH");
        host.run("click KNIGHT");
        assertTrue(host.run("hud").endsWith(" hearts\nKnight I — Squire • 0 / 100\n"));
        host.run("/westeros class xp set Alice 1500");
        assertTrue(host.run("hud").endsWith(" hearts\nKnight V — Champion • MASTERED\n"));
        host.run("/westeros class reset Alice");
        // Resetting the class brings the vanilla bar back.
        assertTrue(host.run("hud").endsWith(" hearts\n[vanilla experience bar]\n"));
    }

    @Test
    void theBarFillsByProgressWithinTheRankAndOtherOverlaysPassThrough() {
        Host host = MainMenuTest.settled("Alice", "KNIGHT");
        host.run("/westeros class xp set Alice 150");
        Minecraft minecraft = host.client("Alice");
        GuiGraphics graphics = new GuiGraphics();
        NamedGuiOverlay hotbar = new NamedGuiOverlay(new ResourceLocation("minecraft", "hotbar"));
        // post returns false, meaning the event was not cancelled: the hotbar passes through
        // untouched and nothing is drawn.
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(minecraft.window, graphics, hotbar)));
        assertTrue(graphics.ops.isEmpty());
        // The experience bar event comes back cancelled, so the vanilla bar is skipped and the mod
        // draws its own.
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(minecraft.window, graphics,
                VanillaGuiOverlay.EXPERIENCE_BAR.type())));
        // The fill rectangle is picked out by its colour.
        GuiGraphics.Op fill = graphics.ops.stream().filter(op -> op.color() == 0xFFD6A83A).findFirst().orElseThrow();
        // 150 XP is a quarter of the way from rank II (100) to rank III (300): a quarter of the 180 px inside.
        assertEquals(45, fill.x2() - fill.x());
    }
}
