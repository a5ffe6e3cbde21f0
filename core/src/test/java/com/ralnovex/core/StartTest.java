/*
 * Boots a server on a fresh world folder through TestHost and checks the mod from a player's side.
 * It verifies that the mod's items are registered under the westeros_core namespace, that a new
 * player goes from the region screen to the class screen, and that the staff command tree answers
 * and tab-completes region ids. It also checks that a chosen region is still there after a restart
 * on the same folder.
 */
package com.ralnovex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.suggestion.Suggestion;
import com.ralnovex.core.registry.ModItems;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import standin.Host;

class StartTest {
    @Test
    void theHostFindsTheModAndItsItemsResolve() {
        TestHost.start();
        // The registry lookup by id must return the same object as the mod's own supplier, which
        // shows the item is registered under that exact id.
        assertEquals(ModItems.VALYRIAN_STEEL_LONGSWORD.get(),
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("westeros_core", "valyrian_steel_longsword")));
        assertEquals("Golden Dragon", new ItemStack(ModItems.GOLDEN_DRAGON.get()).m_41786_().getString());
    }

    @Test
    void aNewPlayerChoosesRegionAndClassAndKeepsThemAfterARestart() throws Exception {
        Host host = TestHost.start();
        // The output of join and screen is joined and searched as one text, so the screen header
        // may come from either command.
        String region = host.run("join Alice") + host.run("screen");
        assertTrue(region.contains("== RegionSelectionScreen =="), region);
        for (String name : new String[] {"THE NORTH", "THE RIVERLANDS", "THE VALE", "THE IRON ISLANDS",
                "THE WESTERLANDS", "THE CROWNLANDS", "THE STORMLANDS", "THE REACH", "DORNE"}) {
            // Each label is matched together with its trailing newline, so a longer label that
            // only starts with the region name would not pass.
            assertTrue(region.contains("[button] " + name + "\n"), name);
        }
        // Alice becomes an op so she can run the staff command that sets the north spawn. Choosing
        // The North on the screen then greets her and moves her on to the class screen.
        host.run("op Alice");
        host.run("/westeros region spawn set north");
        assertTrue(host.run("click THE NORTH").contains("Welcome to The North."));
        assertTrue(host.run("screen").contains("== ClassSelectionScreen =="));
        assertTrue(host.run("/westeros help").contains("=== Westeros Core Help ==="));

        // Tab completion lists the configured regions, through the mod's REGIONS provider.
        var dispatcher = host.server.getCommands().getDispatcher();
        // The trailing space puts the parse cursor at the region argument. The source is built at
        // permission level 2, so the op-only branch parses.
        var parse = dispatcher.parse("westeros region spawn set ", new CommandSourceStack(host.player("Alice"), host.server, 2));
        // The suggestions come back sorted by id, not in button order: crownlands is first,
        // although THE NORTH heads the screen.
        assertEquals(List.of("crownlands", "dorne", "iron_islands", "north", "reach", "riverlands", "stormlands", "vale", "westerlands"),
                dispatcher.getCompletionSuggestions(parse).join().getList().stream().map(Suggestion::text).toList());

        // The old server is stopped and a new one starts on the same run folder, so the region can
        // only come back from what was saved to disk.
        host = TestHost.restart(host);
        host.run("join Alice");
        assertTrue(host.run("/westeros region info").contains("Region: The North (north)"));
    }
}
