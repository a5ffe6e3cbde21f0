/*
 * Runs a test server through commands given to Host and checks that region and class choices reach
 * gameplay. It covers chat prefixes, what survives death and where players respawn, which spawns
 * are refused, and the combat, mining, healing, smelting and crop modifiers. Each test starts its
 * own host with TestHost.start, joins players and sets their region and class with /westeros
 * commands. It then posts Forge events or reads entity state. The crop checks are statistical and
 * use wide bounds instead of exact counts.
 */
package com.ralnovex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.player.ClassCapability;
import com.ralnovex.core.player.IClassData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.Test;
import standin.Host;

class CommonEventsJobsTest {
    /** An op set to region and class by staff command. */
    static ServerPlayer player(Host host, String name, String region, String classId) {
        // The player is joined and opped before the region and class commands. A null classId
        // leaves the player with no class.
        host.run("join " + name);
        host.run("op " + name);
        host.run("/westeros region set " + name + " " + region);
        if (classId != null) {
            host.run("/westeros class set " + name + " " + classId);
        }
        return host.player(name);
    }

    static IClassData data(ServerPlayer player) {
        // Gives null instead of throwing when the capability is missing, so a later call on the
        // result fails with a NullPointerException.
        return player.getCapability(ClassCapability.INSTANCE).orElse(null);
    }

    @Test
    void chatCarriesRegionAndClassPrefixes() {
        Host host = TestHost.start();
        player(host, "Ava", "north", "knight");
        player(host, "Ben", "dorne", null);
        host.run("join Cid");
        host.run("as Ava");
        host.run("say hello");
        host.run("as Ben");
        host.run("say hi");
        // Switching to Cid should yield both lines. Ava's carries both region and class prefixes,
        // while Ben's carries only the region prefix because he has no class.
        assertEquals("chat: [The North][Knight] Ava: hello\nchat: [Dorne] Ben: hi\n", host.run("as Cid"));
        host.run("say plain");
        // Cid has no region or class, so his message reaches Ava in the plain vanilla <name> form.
        assertTrue(host.player("Ava").received.contains("chat: <Cid> plain"));
    }

    @Test
    void deathKeepsRegionClassXpInfluenceAndPurse() {
        Host host = TestHost.start();
        host.run("join Dan");
        host.run("op Dan");
        host.run("pos 40 70 40");
        // The north respawn point is recorded at the current position, 40 70 40.
        host.run("/westeros region spawn set north");
        player(host, "Eli", "north", "knight");
        host.run("/westeros class xp set Eli 300");
        host.run("/westeros influence add Eli 20");
        host.run("/westeros coin set Eli 250");
        host.run("pos 0 64 0");
        host.run("as Dan");
        host.run("kill Eli");
        ServerPlayer eli = host.player("Eli");
        assertTrue(eli.isAlive() && !eli.isDeadOrDying());
        host.run("as Eli");
        assertEquals("feedback: Region: The North (north)\n", host.run("/westeros region info"));
        // 300 XP is expected to read as rank III, with 700 as the next threshold.
        assertEquals("feedback: Knight III — Sworn Knight | 300 / 700 Class XP\n", host.run("/westeros class progress"));
        assertEquals(20, data(eli).getInfluence());
        assertEquals(250, data(eli).getCoinPurse());
        // A maximum health of 21.0 instead of the vanilla 20 shows that the north effect came back
        // after respawn.
        assertEquals(21.0, eli.m_21233_(), 1e-5, "region effects are reapplied");
        // 40.5 is the middle of block x 40, where north's respawn point was set.
        assertEquals(40.5, eli.m_20185_(), "respawns at the regional respawn point");

        // Dorne's respawn point is cleared first, then set anew at -60 75 10 before Fin dies.
        host.run("/westeros region spawn clear dorne");
        player(host, "Fin", "dorne", null);
        host.run("pos -60 75 10");
        host.run("/westeros region spawn set dorne");
        host.run("pos 0 64 0");
        host.run("as Dan");
        host.run("kill Fin");
        ServerPlayer fin = host.player("Fin");
        assertEquals(-60.0, fin.m_20185_(), "no respawn point: back to the region spawn");
        // Fin's respawn position must equal exactly the block recorded for dorne.
        assertEquals(new BlockPos(-60, 75, 10), fin.m_8961_());
    }

    @Test
    void onlyVanillaHostilesAreRefused() {
        Host host = TestHost.start();
        host.run("join Gus");
        // A zombie is refused, but the ghoul below uses the same Zombie constructor under another
        // namespace and still spawns. So the test expects refusal to go by vanilla id, not by
        // entity class.
        assertEquals("minecraft:zombie was refused by the level.\n", host.run("spawn minecraft:zombie"));
        assertTrue(host.run("spawn minecraft:cow").startsWith("Spawned minecraft:cow"));
        EntityType.register("othermod:ghoul", Zombie::new, 0.6F, 1.95F);
        assertTrue(host.run("spawn othermod:ghoul").startsWith("Spawned othermod:ghoul"));
    }

    @Test
    void regionAndClassModifiersReachTheirEvents() {
        Host host = TestHost.start();
        ServerPlayer vale = player(host, "Hob", "vale", "knight");
        PlayerEvent.BreakSpeed slow = new PlayerEvent.BreakSpeed(vale, new BlockState(Blocks.WHEAT, 0), 1.0F);
        MinecraftForge.EVENT_BUS.post(slow);
        // In the vale, breaking wheat runs at 0.95 of the original speed 1.0, which is 5% slower.
        assertEquals(0.95F, slow.getNewSpeed(), 1e-6);

        Mob cow = EntityType.COW.m_20615_(vale.m_9236_());
        cow.hurt(new DamageSource("player", vale, vale), 10);
        // 10 damage to a cow with 20 health leaves 9.5, so the knight's hit lands as 10.5.
        assertEquals(20 - 10.5, cow.m_21223_(), 1e-4, "knight melee +5%");
        // Ivy is a merchant with no knight bonus, so the expected 10.5 on her cow is credited to
        // the Iron Islands axe bonus.
        ServerPlayer iron = player(host, "Ivy", "iron_islands", "merchant");
        host.run("give minecraft:iron_axe");
        Mob other = EntityType.COW.m_20615_(iron.m_9236_());
        other.hurt(new DamageSource("player", iron, iron), 10);
        assertEquals(20 - 10.5, other.m_21223_(), 1e-4, "iron islands axe +5%");

        ServerPlayer archer = player(host, "Jay", "riverlands", "archer");
        AbstractArrow plain = EntityType.ARROW.m_20615_(archer.m_9236_());
        plain.setOwner(archer);
        archer.m_9236_().m_7967_(plain);
        // This arrow is spawned before any bow is given, so it keeps the base damage of 2.0. With
        // a bow held, the second arrow must reach 2.2, ten percent more.
        assertEquals(2.0, plain.m_36789_(), 1e-9, "no bow in hand");
        host.run("give minecraft:bow");
        AbstractArrow shot = EntityType.ARROW.m_20615_(archer.m_9236_());
        shot.setOwner(archer);
        archer.m_9236_().m_7967_(shot);
        assertEquals(2.2, shot.m_36789_(), 1e-9, "region and class bow bonuses add");

        ServerPlayer maester = player(host, "Kai", "reach", "maester");
        maester.m_21153_(10);
        maester.m_5634_(4);
        // Healing 4 from 10 health should end at 14.4, so the maester in the Reach heals 4.4, ten
        // percent more.
        assertEquals(14.4, maester.m_21223_(), 1e-4);

        ServerPlayer smith = player(host, "Lex", "westerlands", "smith");
        // Five rounds of 64 make 320 of each input. The first count must exceed 320, while the
        // second must equal it exactly.
        for (int i = 0; i < 5; i++) {
            host.run("smelt minecraft:iron_ingot 64");
            host.run("smelt minecraft:gold_nugget 64");
        }
        assertTrue(smith.m_150109_().count(Items.f_42416_) > 320, "bonus ingots");
        assertEquals(320, smith.m_150109_().count(Items.f_42587_), "nuggets are no ingots");
    }

    @Test
    void farmingModifiersChangeCropGrowthNearThePlayer() {
        Host host = TestHost.start();
        ServerPlayer reach = player(host, "Mo", "reach", null);
        ServerLevel level = reach.m_284548_();
        BlockPos near = new BlockPos(3, 64, 0);
        BlockPos far = new BlockPos(100, 64, 0);
        BlockState seed = new BlockState(Blocks.WHEAT, 0);
        int grown = 0;
        // Both crops go back to age 0 each round and get one Post grow event each. Only the crop 3
        // blocks from Mo may advance; the one 100 blocks away never should.
        for (int i = 0; i < 400; i++) {
            level.setBlock(near, seed);
            level.setBlock(far, seed);
            MinecraftForge.EVENT_BUS.post(new BlockEvent.CropGrowEvent.Post(level, near, seed, seed));
            MinecraftForge.EVENT_BUS.post(new BlockEvent.CropGrowEvent.Post(level, far, seed, seed));
            grown += level.m_8055_(near).age() > 0 ? 1 : 0;
            assertEquals(0, level.m_8055_(far).age(), "no player in range");
        }
        // With a 5% chance over 400 rounds the expected count is 20, and the bounds of 1 to 59
        // leave room for chance.
        assertTrue(grown > 0 && grown < 60, "about 5% extra growth: " + grown);

        // In the Westerlands the Pre event is denied instead. About 10% of 400 is 40, checked here
        // between 11 and 89.
        host.run("/westeros region set Mo westerlands");
        int denied = 0;
        for (int i = 0; i < 400; i++) {
            BlockEvent.CropGrowEvent.Pre pre = new BlockEvent.CropGrowEvent.Pre(level, near, seed);
            MinecraftForge.EVENT_BUS.post(pre);
            denied += pre.getResult() == Event.Result.DENY ? 1 : 0;
        }
        assertTrue(denied > 10 && denied < 90, "about 10% denied: " + denied);
    }
}
