/*
 * Checks two equipment rules. Armour listed for a region in the restriction config may be worn
 * only by characters of that region. Diamond and Netherite gear is refused for attacking, breaking
 * blocks and equipping. The first test rewrites the config file and reloads it. A finally block
 * restores the file and reloads it again even when an assertion fails.
 */
package com.ralnovex.core.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;
import com.ralnovex.core.config.EquipmentRestrictionManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

class EquipmentRulesTest {
    @Test
    void regionalArmourComesOffAPlayerOfAnotherRegion() throws IOException {
        Host host = TestHost.start();
        Path file = EquipmentRestrictionManager.configFile();
        // The current text is kept so the finally block can write it back.
        String original = Files.readString(file);
        try {
            // A minimal config: version 1, with golden_helmet limited to the North.
            Files.writeString(file, "{\"version\": 1, \"regionArmor\": {\"North\": [\"minecraft:golden_helmet\"]}}");
            EquipmentRestrictionManager.load();
            host.run("join Ada");
            host.run("op Ada");
            host.run("give minecraft:iron_helmet");
            // Empty output means the held helmet was put on with no refusal.
            assertEquals("", host.run("use"), "unlisted armour is free");
            host.run("give minecraft:golden_helmet");
            // A player with no region cannot wear listed armour.
            assertEquals("actionbar: Choose a region before wearing regional armour.\n", host.run("use"));
            host.run("/westeros region set Ada north");
            assertEquals("", host.run("use"));
            // The 20-tick check finds a Northern wearer and says nothing, and the HEAD slot is
            // left as it was.
            assertEquals("", host.run("tick 20"));
            ServerPlayer ada = host.player("Ada");
            assertEquals(Items.f_42476_, ada.m_6844_(EquipmentSlot.HEAD).m_41720_());

            host.run("/westeros region set Ada dorne");
            // Once Ada is of Dorne, the next 20-tick check sends the refusal, empties her HEAD
            // slot and puts the helmet back in her inventory.
            assertEquals("actionbar: Only characters from The North can wear this armour.\n", host.run("tick 20"));
            assertTrue(ada.m_6844_(EquipmentSlot.HEAD).m_41619_());
            assertEquals(1, ada.m_150109_().count(Items.f_42476_), "back in the inventory");
        } finally {
            Files.writeString(file, original);
            // Reloading after the restore puts the original restrictions back in force.
            EquipmentRestrictionManager.load();
        }
    }

    @Test
    void diamondAndNetheriteGearIsRefused() {
        Host host = TestHost.start();
        host.run("join Bo");
        // Cy joins last, so Cy is the one given the sword and making the refused attack, and Bo
        // must still be alive.
        host.run("join Cy");
        host.run("give minecraft:diamond_sword");
        String refused = "actionbar: Diamond and Netherite equipment is disabled on this server.\n";
        assertEquals(refused, host.run("kill Bo"));
        assertFalse(host.player("Bo").isDeadOrDying());
        // Bo is refused breaking a block with a netherite pickaxe. Di is refused putting on
        // diamond boots, and the FEET slot stays empty.
        host.run("as Bo");
        host.run("give minecraft:netherite_pickaxe");
        assertEquals(refused, host.run("break 1 64 1"));
        host.run("join Di");
        host.run("give minecraft:diamond_boots");
        assertEquals(refused, host.run("use"));
        assertTrue(host.player("Di").m_6844_(EquipmentSlot.FEET).m_41619_());
    }
}
