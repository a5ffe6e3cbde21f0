/*
 * Checks that House troops are backed by Recruits entities. Mustering near the seat spawns owned
 * recruits on the house's team and charges items and treasury; dismissing removes them; refusals
 * spend nothing. The tests also cover capacity from settlements and the seat, damage bonuses by
 * troop type, and a periodic sync that ticking 200 triggers. The sync discards troops of vanished
 * houses and mirrors war and alliance into Recruits diplomacy. Each test starts from SeatedHouse.
 * The helpers count recruit entities in Alice's level and Recruits' own unit count for Alice, and
 * the tests keep the two in step.
 */
package com.ralnovex.core.troops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.house.HouseSavedData;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Troops through Recruits: muster, dismiss, refusals, capacity and troop events. */
class TroopJobsTest {
    /**
     * Scans every entity in Alice's level, so any owner's recruits are counted; only Alice musters
     * in these tests.
     */
    private static List<RecruitEntity> troops(Host host) {
        return host.player("Alice").m_284548_().allEntities().stream()
                .filter(e -> e instanceof RecruitEntity).map(e -> (RecruitEntity) e).toList();
    }

    private static int units(Host host) {
        // Recruits keeps its own unit count per owner UUID, and it is checked against the roster
        // after musters, dismissals and deaths.
        return RecruitEvents.recruitsPlayerUnitManager.getRecruitCount(host.player("Alice").m_20148_());
    }

    /**
     * Takes item ids and counts in pairs; an odd number of arguments reads past the end of the
     * array.
     */
    private static void give(Host host, String... itemsAndCounts) {
        for (int i = 0; i < itemsAndCounts.length; i += 2) {
            host.run("give minecraft:" + itemsAndCounts[i] + " " + itemsAndCounts[i + 1]);
        }
    }

    @Test
    void aLordMustersALevyAtTheSeatAndDismissesIt() {
        Host host = SeatedHouse.stark(5);
        give(host, "iron_ingot", "4", "bread", "8");
        String out = host.run("/westeros house military muster levy");
        // One levy costs 4 iron, 8 bread and 5 stars, so the treasury of 5 covers exactly one.
        assertTrue(out.contains("feedback: Mustered 1 Levy for House Stark. Treasury charged: 5 Copper Stars."), out);

        RecruitEntity levy = troops(host).get(0);
        UUID alice = host.player("Alice").m_20148_();
        assertEquals("recruits:recruit", ForgeRegistries.ENTITY_TYPES.getKey(levy.m_6095_()).toString());
        assertEquals(alice, levy.getOwnerUUID());
        assertTrue(levy.getIsOwned());
        // The recruit must be owned by Alice, marked as owned, and given this follow state and
        // value by the muster.
        assertEquals(2, levy.getFollowState());
        assertEquals(16.0F, levy.m_21223_());
        String team = RecruitsBridge.teamId(SeatedHouse.house(host, "Alice"));
        // The recruit is on the team id derived from the house, and Recruits has a faction under
        // that id named after the house that counts one NPC.
        assertEquals(team, host.server.m_129896_().m_83500_(levy.m_6302_()).m_5758_());
        assertEquals("House Stark", FactionEvents.recruitsFactionManager.getFactionByStringID(team).getTeamDisplayName());
        assertEquals(1, FactionEvents.recruitsFactionManager.getFactionByStringID(team).getNPCs());
        assertEquals(1, units(host));
        // The first muster used up all the given items, so the second is refused for materials.
        assertTrue(host.run("/westeros house military muster levy").contains("error: You need 4 Iron, 8 Bread"));
        out = host.run("/westeros house military info");
        assertTrue(out.contains("military capacity: 1/30 used | Levy: 1,"), out);

        out = host.run("/westeros house military dismiss nearest");
        // Dismissing removes the entity, frees its capacity and lowers the unit count, with no
        // refund.
        assertTrue(out.contains("feedback: Dismissed one Levy. Resources and treasury coin are not refunded."), out);
        assertTrue(levy.isRemoved());
        assertEquals(0, units(host));
        assertTrue(host.run("/westeros house military info").contains("military capacity: 0/30 used"));
        // With no troop left, nearest finds nothing within its 8-block reach.
        assertTrue(host.run("/westeros house military dismiss nearest").contains("error: No Westeros House troop is within 8 blocks."));
    }

    @Test
    void musterIsRefusedWithoutTypeCostsSeatRankOrNearness() {
        Host host = SeatedHouse.stark(4);
        // Each refusal below is caused by one unmet condition, which is then met before the next
        // attempt.
        assertTrue(host.run("/westeros house military muster wizard").contains("error: Unknown troop type."));
        assertTrue(host.run("/westeros house military muster levy").contains(
                "error: You need 4 Iron, 8 Bread and 5 Copper Stars from the House Treasury."));
        give(host, "iron_ingot", "4", "bread", "8");
        assertTrue(host.run("/westeros house military muster levy").contains(
                "error: House Stark needs 5 Copper Stars in its treasury to muster 1 Levy. Treasury: 4 Copper Stars."));
        host.run("/westeros house treasury set Alice 5");
        // 48 blocks from the seat block's centre (0.5, 64, 0.5) is still near; half a block more is not.
        host.run("pos 49 64 0.5");
        // Alice stands 48.5 blocks from the seat centre, past the 48 limit. Standing at 48.5 later
        // puts her exactly 48 away, and the muster passes.
        assertTrue(host.run("/westeros house military muster levy").contains(
                "error: You must be within 48 blocks of your House seat to muster troops."));
        host.run("join Bob");
        host.run("as Alice");
        host.run("/westeros region set Bob north");
        host.run("/westeros house invite Bob");
        host.run("as Bob");
        host.run("/westeros house accept");
        assertTrue(host.run("/westeros house military muster levy").contains(
                "error: Only the House Lord or a Steward can muster troops."));
        host.run("as Alice");
        // Clearing the seat blocks mustering even within range.
        host.run("/westeros house seat clear");
        assertTrue(host.run("/westeros house military muster levy").contains(
                "error: Your House needs a designated seat before it can muster troops."));
        host.run("/westeros house seat set Winterfell");
        host.run("pos 48.5 64 0.5");
        // The given items and the 5 stars survived every refusal, so the muster below succeeds.
        assertTrue(troops(host).isEmpty());
        // Nothing was taken by the refusals.
        assertTrue(host.run("/westeros house military muster levy").contains("feedback: Mustered 1 Levy"));
    }

    @Test
    void capacityIsTwentyASettlementPlusTenForTheSeatAndKnightsUseTwo() {
        Host host = SeatedHouse.stark(1000);
        // 128 iron and 256 bread: 30 levies need 120 and 240, and the 1000 stars cover 30 times 5.
        give(host, "iron_ingot", "64", "iron_ingot", "64", "bread", "64", "bread", "64", "bread", "64", "bread", "64");
        host.run("/westeros house military muster levy 10");
        host.run("/westeros house military muster levy 10");
        host.run("/westeros house military muster levy 9");
        // 29 of 30 slots are used, so one is free, but a Knight needs two and none fits.
        assertEquals(29, troops(host).size());
        assertTrue(host.run("/westeros house military muster knight").contains(
                "error: You only have capacity for 0 more Knights. Knight uses 2 capacity per troop."));
        host.run("/westeros house military muster levy");
        assertTrue(host.run("/westeros house military muster levy").contains(
                "error: Your House has reached its troop capacity of 30."));
        host.run("/westeros house seat clear");
        // Clearing the seat lowers capacity to 20 without removing troops, so usage can exceed
        // capacity.
        assertTrue(host.run("/westeros house military info").contains("military capacity: 30/20 used | Levy: 30,"));
    }

    @Test
    void troopHitsScaleByTypeAndADeadTroopLeavesTheRoster() {
        Host host = SeatedHouse.stark(100);
        give(host, "iron_ingot", "30", "bread", "24", "leather", "8", "saddle", "1", "bow", "1", "arrow", "16");
        host.run("/westeros house military muster knight");
        host.run("/westeros house military muster archer");
        Entity knight = troops(host).stream().filter(t -> RecruitsBridge.managedTroopType(t).equals("knight")).findFirst().orElseThrow();
        Entity archer = troops(host).stream().filter(t -> RecruitsBridge.managedTroopType(t).equals("archer")).findFirst().orElseThrow();
        LivingEntity cow = (LivingEntity) EntityType.COW.m_20615_(host.player("Alice").m_9236_());

        // Knight: +10% melee, plain ranged; Archer: +5% ranged.
        cow.hurt(new DamageSource("mob", knight, knight), 10.0F);
        // The Knight's melee hit of 10 is raised 10% to 11, leaving 9.0.
        assertEquals(9.0F, cow.m_21223_());
        cow.m_21153_(20.0F);
        Entity arrow = EntityType.ARROW.m_20615_(host.player("Alice").m_9236_());
        cow.hurt(new DamageSource("arrow", arrow, knight), 10.0F);
        // An arrow credited to the Knight does the plain 10, because the Knight's bonus is melee
        // only.
        assertEquals(10.0F, cow.m_21223_());
        cow.m_21153_(20.0F);
        cow.hurt(new DamageSource("arrow", arrow, archer), 10.0F);
        // The Archer's arrow is raised 5% to 10.5, leaving 9.5 of 20.
        assertEquals(9.5F, cow.m_21223_());

        // Killing the Knight takes it off the roster at once: of the 3 slots used (2 for the
        // Knight, 1 for the Archer), the Archer's 1 remains, and the unit count falls to 1.
        host.run("kill " + knight.m_20148_());
        assertTrue(knight.isRemoved());
        assertTrue(host.run("/westeros house military info").contains("military capacity: 1/30 used | Levy: 0, Man-at-Arms: 0, Archer: 1, Knight: 0"));
        assertEquals(1, units(host));
    }

    @Test
    void thePeriodicSyncDiscardsEveryLoadedTroopOfAHouseThatIsGone() {
        Host host = SeatedHouse.stark(10);
        give(host, "iron_ingot", "8", "bread", "16");
        host.run("/westeros house military muster levy 2");
        List<RecruitEntity> levies = troops(host);
        // Gone from the saved data alone, as for troops that were unloaded when their House went.
        HouseSavedData.get(host.server).removeHouse(SeatedHouse.house(host, "Alice").id);
        // The house was removed only from saved data, leaving its two levies loaded. 200 ticks let
        // the periodic sync run, and the sync discards both.
        host.run("tick 200");
        // The list was captured before the sync, so its entries can still be checked after they
        // are removed.
        assertEquals(2, levies.size());
        assertTrue(levies.stream().allMatch(Entity::isRemoved));
    }

    @Test
    void thePeriodicSyncMakesWarringHousesEnemiesAndAlliesAllies() {
        Host host = SeatedHouse.stark(0);
        // For each new lord, Alice sets the region as op, and then the host acts as that lord to
        // create the house.
        for (String[] lord : new String[][] {{"Bob", "Lannister"}, {"Carol", "Tully"}}) {
            host.run("join " + lord[0]);
            host.run("as Alice");
            host.run("/westeros region set " + lord[0] + " north");
            host.run("as " + lord[0]);
            host.run("/westeros house create " + lord[1]);
        }
        host.run("as Alice");
        host.run("/westeros house influence add Carol 10");
        assertTrue(host.run("/westeros house war declare Lannister").contains("Declared war on the realm of House Lannister."));
        host.run("/westeros house ally offer Tully");
        host.run("as Carol");
        host.run("/westeros house ally accept Stark");
        // Ticking lets the sync copy war and alliance into Recruits diplomacy.
        host.run("tick 200");

        String stark = RecruitsBridge.teamId(SeatedHouse.house(host, "Alice"));
        String lannister = RecruitsBridge.teamId(SeatedHouse.house(host, "Bob"));
        String tully = RecruitsBridge.teamId(SeatedHouse.house(host, "Carol"));
        var diplomacy = FactionEvents.recruitsDiplomacyManager;
        // War maps to ENEMY in both directions, the alliance maps to ALLY, and houses with neither
        // relation stay NEUTRAL.
        assertEquals(DiplomacyStatus.ENEMY, diplomacy.getRelation(stark, lannister));
        assertEquals(DiplomacyStatus.ENEMY, diplomacy.getRelation(lannister, stark));
        assertEquals(DiplomacyStatus.ALLY, diplomacy.getRelation(stark, tully));
        assertEquals(DiplomacyStatus.NEUTRAL, diplomacy.getRelation(lannister, tully));
        // Lannister has mustered no troops, yet it still has a Recruits faction after the sync.
        assertNotNull(FactionEvents.recruitsFactionManager.getFactionByStringID(lannister));
    }
}
