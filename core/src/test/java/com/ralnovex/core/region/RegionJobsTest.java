/*
 * Exercises region choice and the staff region commands through the test host. A joining player
 * first sees the region screen. Choosing a region with a configured spawn teleports them there,
 * applies its attribute modifiers, locks the choice and opens the class screen. Staff commands
 * set, clear, list and teleport to regional spawns, and set, reset or inspect a player's region.
 * Reload rereads regions.json and classes.json, and when the new file is empty it keeps the
 * previous config. Tests read the attribute values straight from the player to check the
 * modifiers.
 */
package com.ralnovex.core.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;
import com.ralnovex.core.config.ClassManager;
import com.ralnovex.core.config.RegionManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

class RegionJobsTest {
    /**
     * Looks up the movement speed attribute by its registry name and returns its current value on
     * the player. The 0.1 seen after a reset is the unmodified value, so a region's percentage
     * shows up as a scaled 0.1.
     */
    static double speed(ServerPlayer player) {
        return player.m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minecraft:generic.movement_speed"))).getValue();
    }

    @Test
    void choosingTheNorthTeleportsAppliesItsModifiersAndOpensTheClassScreen() {
        Host host = TestHost.start();
        host.run("join Rena");
        String screen = host.run("screen");
        assertTrue(screen.startsWith("== RegionSelectionScreen =="), screen);
        // Splitting on the button marker with limit -1 keeps trailing empty pieces, so the piece
        // count minus one equals the number of buttons, here nine.
        assertEquals(9, screen.split("\\[button\\] ", -1).length - 1);
        assertTrue(screen.contains("+ 5% Health") && screen.contains("- 5% Movement Speed"), screen);
        host.run("op Rena");
        // Clearing the North's spawn first makes the click fail. A region without a spawn is
        // refused with a message and is not shown as inactive.
        host.run("/westeros region spawn clear north");
        host.run("click THE NORTH");
        String refused = host.run("screen");
        assertTrue(refused.contains("The spawn point for The North has not yet been configured. Please contact staff."), refused);
        assertFalse(refused.contains("(inactive)"), refused);

        // Spawn set takes the op's current position, so moving back to the origin before the click
        // lets the coordinates below prove the teleport.
        host.run("pos 12 70 -30");
        host.run("/westeros region spawn set north");
        host.run("pos 0 64 0");
        assertTrue(host.run("click THE NORTH").contains("chat: Welcome to The North.\n"));
        assertTrue(host.run("screen").startsWith("== ClassSelectionScreen =="));
        ServerPlayer rena = host.player("Rena");
        assertEquals(12.0, rena.m_20185_());
        assertEquals(-30.0, rena.m_20189_());
        assertEquals(new BlockPos(12, 70, -30), rena.m_8961_());
        // 21.0 is the 20.0 seen after a reset raised by the North's 5%, and 0.095 is 0.1 lowered
        // by 5%.
        assertEquals(21.0, rena.m_21233_(), 1e-5);
        assertEquals(0.095, speed(rena), 1e-6);
        // The choice is now locked, so the region menu command refuses to reopen the screen.
        assertEquals("chat: Your region is already locked. Ask an admin to reset it.\n", host.run("/westeros region menu"));
    }

    @Test
    void staffSetResetInfoAndSpawnCommands() {
        Host host = TestHost.start();
        host.run("join Tia");
        host.run("join Sam");
        host.run("op Sam");
        // Each spawn subcommand checks the region id before it does anything else.
        for (String verb : new String[] {"set", "tp", "clear"}) {
            assertEquals("error: Unknown region: narnia\n", host.run("/westeros region spawn " + verb + " narnia"));
        }
        host.run("/westeros region spawn clear dorne");
        assertTrue(host.run("/westeros region spawn list").contains("feedback: Dorne: NOT CONFIGURED\n"));
        assertEquals("error: The spawn for Dorne has not been configured yet.\n", host.run("/westeros region spawn tp dorne"));
        assertEquals("error: Player has not chosen a region.\n", host.run("/westeros region info Tia"));
        assertEquals("error: Unknown region or invalid spawn: narnia\n", host.run("/westeros region set Tia narnia"));
        // Dorne is a known region, so this refusal comes from its unset spawn when a teleport is
        // asked for; both failures share one message.
        assertEquals("error: Unknown region or invalid spawn: dorne\n", host.run("/westeros region set Tia dorne teleport"));

        host.run("pos 5 80 -7");
        host.run("/westeros region spawn set dorne");
        assertTrue(host.run("/westeros region spawn list").contains("feedback: Dorne: 5.0, 80.0, -7.0 | minecraft:overworld\n"));
        host.run("pos 0 64 0");
        assertEquals("feedback: Teleported to the Dorne regional spawn.\n", host.run("/westeros region spawn tp dorne"));
        assertEquals(80.0, host.player("Sam").m_20186_());

        // Region names match regardless of case ("Dorne" here, "dorne" elsewhere), and the
        // teleport option moves Tia to Dorne's spawn.
        assertEquals("feedback: Set Tia to Dorne.\n", host.run("/westeros region set Tia Dorne teleport"));
        ServerPlayer tia = host.player("Tia");
        assertEquals(-7.0, tia.m_20189_());
        assertEquals("feedback: Region: Dorne (dorne)\n", host.run("/westeros region info Tia"));
        host.run("/westeros region set Tia north");
        // After switching, Tia has exactly the North's 21.0, so Dorne's modifiers were removed and
        // not stacked.
        assertEquals(21.0, tia.m_21233_(), 1e-5, "switching drops Dorne's modifiers");

        assertEquals("feedback: Reset region for Tia.\n", host.run("/westeros region reset Tia"));
        // Reset returns both attributes to 20.0 and 0.1, and once the host acts as Tia she sees
        // the region screen again.
        assertEquals(20.0, tia.m_21233_(), 1e-5);
        assertEquals(0.1, speed(tia), 1e-6);
        host.run("as Tia");
        assertTrue(host.run("screen").startsWith("== RegionSelectionScreen =="));
    }

    @Test
    void reloadRereadsRegionsAndClassesAndKeepsTheOldConfigWhenBroken() throws IOException {
        Host host = TestHost.start();
        host.run("join Uma");
        host.run("op Uma");
        host.run("/westeros region set Uma north");
        Path file = RegionManager.configFile();
        String original = Files.readString(file);
        try {
            // The pattern captures the +5% Health entry up to its amount and replaces 0.05 with
            // 0.5. Java reads "$10.5" as group 1 followed by "0.5", because no tenth group exists.
            // The region is renamed too, so the reload's effect shows in the info output.
            Files.writeString(file, original.replaceFirst(
                    "(\"\\+5% Health\",\\s*\"attribute\": \"minecraft:generic.max_health\",\\s*\"amount\": )0\\.05", "$10.5")
                    .replace("\"The North\"", "\"The Far North\""));
            assertEquals("feedback: Reloaded Westeros regions from " + file + "\n", host.run("/westeros regions reload"));
            // A player who has already chosen gets the new modifiers on reload: 20.0 raised by 50%
            // is 30.0.
            assertEquals(30.0, host.player("Uma").m_21233_(), 1e-5);

            // An empty object is rejected. The reload reports it and keeps the renamed region and
            // the 30.0 from the last good load.
            Files.writeString(file, "{}");
            assertEquals("error: Could not reload regions: regions.json contains no regions\n", host.run("/westeros regions reload"));
            assertEquals("feedback: Region: The Far North (north)\n", host.run("/westeros region info"));
            assertEquals(30.0, host.player("Uma").m_21233_(), 1e-5);
        } finally {
            Files.writeString(file, original);
            RegionManager.load();
        }
        Path classes = ClassManager.configFile();
        String kept = Files.readString(classes);
        try {
            Files.writeString(classes, "{}");
            assertEquals("error: Could not reload classes: classes.json contains no classes\n", host.run("/westeros classes reload"));
            // With the empty classes file refused, the old class list still resolves knight.
            assertEquals("feedback: Set Uma to Knight.\n", host.run("/westeros class set Uma knight"));
        } finally {
            Files.writeString(classes, kept);
        }
        assertEquals("feedback: Reloaded Westeros classes from " + classes + "\n", host.run("/westeros classes reload"));
    }
}
