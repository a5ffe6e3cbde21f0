/*
 * Tests the class system end to end on a running host. It covers choosing a class on the screen or
 * by staff command, and setting or adding class XP with rank announcements and perks that follow
 * the rank both up and down. It checks the XP each class earns from kills, trades, smelting,
 * crafting, repairs, fishing and boat travel, and rank perks that change bow charge, arrow speed
 * and swim speed. Events that console commands cannot trigger are posted straight to the Forge
 * event bus. The xp and attr helpers then read the results back from the player.
 */
package com.ralnovex.core.classsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;
import com.ralnovex.core.player.ClassCapability;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

class ClassJobsTest {
    /**
     * Yields -1 when the player has no class capability, so a test expecting a real count fails
     * instead of matching 0.
     */
    static int xp(ServerPlayer player) {
        return player.getCapability(ClassCapability.INSTANCE).map(data -> data.getClassXp()).orElse(-1);
    }

    /**
     * The attribute is found by its registry id string. The tests compare the figure against perk
     * multipliers, so it includes the perks the mod applies.
     */
    static double attr(ServerPlayer player, String id) {
        return player.m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(id))).getValue();
    }

    /** An op with a region, set to the class by staff command. */
    static ServerPlayer classed(Host host, String name, String classId) {
        // The staff commands below need op, and the region is set before the class because a class
        // is refused without one, as the next test shows.
        host.run("join " + name);
        host.run("op " + name);
        host.run("/westeros region set " + name + " reach");
        host.run("/westeros class set " + name + " " + classId);
        return host.player(name);
    }

    @Test
    void choosingKnightFromTheClassScreenSyncsTheClient() {
        Host host = TestHost.start();
        host.run("join Cal");
        // With no region, the menu command prints only this refusal and opens no screen.
        assertEquals("chat: Choose a region before choosing a class.\n", host.run("/westeros class menu"));
        host.run("op Cal");
        host.run("/westeros region set Cal reach");
        host.run("/westeros class menu");
        String screen = host.run("screen");
        assertTrue(screen.startsWith("== ClassSelectionScreen =="), screen);
        // Splitting on the button tag gives one more piece than there are buttons, so 7 pieces
        // mean 6 buttons. The limit of -1 keeps an empty trailing piece.
        assertEquals(6, screen.split("\\[button\\] ", -1).length - 1);
        assertTrue(host.run("click KNIGHT").contains("chat: You have chosen Knight.\n"));
        assertTrue(host.run("hud").contains("Knight I — Squire"));
        // Once chosen, the class is locked; only a staff reset lets the player pick again.
        assertEquals("chat: Your class is already locked. Ask an admin to reset it.\n", host.run("/westeros class menu"));
    }

    @Test
    void staffClassCommands() {
        Host host = TestHost.start();
        classed(host, "Dax", "archer");
        host.run("join Eve");
        // Later commands run as Dax, the op.
        host.run("as Dax");
        assertEquals("error: Unknown class: wizard\n", host.run("/westeros class set Eve wizard"));
        assertEquals("error: Player has not chosen a class.\n", host.run("/westeros class info Eve"));
        // The class name is matched without regard to case: Merchant is accepted and shows up as
        // the id merchant.
        assertEquals("feedback: Set Eve to Merchant.\n", host.run("/westeros class set Eve Merchant"));
        assertEquals("feedback: Class: Merchant (merchant)\n", host.run("/westeros class info Eve"));
        assertEquals("feedback: Reset class for Eve.\n", host.run("/westeros class reset Eve"));
        assertEquals("error: Player has not chosen a class.\n", host.run("/westeros class info Eve"));
        host.run("as Eve");
        // The reset left Eve without a region, so she gets the region screen rather than the class
        // screen.
        assertTrue(host.run("screen").startsWith("== RegionSelectionScreen =="), "no class screen without a region");
        host.run("as Dax");
        host.run("/westeros class reset Dax");
        assertTrue(host.run("screen").startsWith("== ClassSelectionScreen =="), "reset reopens it with a region");
    }

    @Test
    void xpSetAnnouncesRanksAndReappliesRankPerksBothWays() {
        Host host = TestHost.start();
        ServerPlayer fay = classed(host, "Fay", "knight");
        // 300 XP reaches rank III, Sworn Knight. Both chat lines come before the command feedback,
        // and the +10% perk reads as 0.1 at the next check.
        assertEquals("chat: CLASS ADVANCEMENT: You are now Sworn Knight!\nchat: Unlocked: +10% Knockback Resistance\n"
                + "feedback: Set Fay's Class XP to 300.\n", host.run("/westeros class xp set Fay 300"));
        // The rank thresholds seen in these tests are 100, 300, 700 and 1500. At rank III the next
        // target is therefore 700.
        assertEquals("feedback: Knight III — Sworn Knight | 300 / 700 Class XP\n", host.run("/westeros class progress"));
        assertEquals(0.1, attr(fay, "minecraft:generic.knockback_resistance"), 1e-6);
        // Lowering the XP to 0 takes the perk away again, so perks are reapplied in both
        // directions.
        assertEquals("feedback: Set Fay's Class XP to 0.\n", host.run("/westeros class xp set Fay 0"));
        assertEquals(0.0, attr(fay, "minecraft:generic.knockback_resistance"), 1e-6);
        // The output is matched with endsWith because the rank-up chat lines come first.
        assertTrue(host.run("/westeros class xp add Fay 1500").endsWith("feedback: Changed Fay's Class XP by 1500. New total: 1500.\n"));
        // 1500 is the top threshold, so the bar shows the full amount and MASTERED.
        assertEquals("feedback: Knight V — Champion | 1500 / 1500 Class XP (MASTERED)\n", host.run("/westeros class progress"));
        host.run("join Gil");
        host.run("as Fay");
        // Any XP command against a player with no class is refused with the same error.
        assertEquals("error: Player has not chosen a class.\n", host.run("/westeros class xp add Gil 5"));
        assertEquals("error: Player has not chosen a class.\n", host.run("/westeros class progress Gil"));
    }

    @Test
    void knightAndArcherKillsEarnXp() {
        Host host = TestHost.start();
        ServerPlayer knight = classed(host, "Hal", "knight");
        host.run("join Ida");
        host.run("as Hal");
        host.run("kill Ida");
        // Killing a player gives a knight 10 XP. The cow killed next adds 1, for a total of 11.
        assertEquals(10, xp(knight));
        Mob cow = EntityType.COW.m_20615_(knight.m_9236_());
        cow.hurt(new DamageSource("player", knight, knight), 100);
        assertEquals(11, xp(knight));

        ServerPlayer archer = classed(host, "Jon", "archer");
        host.run("join Kit");
        host.player("Kit").setPos(25, 64, 0);
        archer.setPos(0, 64, 0);
        AbstractArrow arrow = EntityType.ARROW.m_20615_(archer.m_9236_());
        arrow.setOwner(archer);
        // The arrow is the direct cause and the archer the owner, 25 blocks away. The archer gets
        // 10 for the player plus 2 for the distance, which makes 12.
        host.player("Kit").hurt(new DamageSource("arrow", arrow, archer), Float.MAX_VALUE);
        assertEquals(12, xp(archer), "10 for a player and 2 for 25 blocks");
        // The knight now owns the arrow, but an arrow kill gives a knight nothing, so the total
        // stays at 11.
        arrow.setOwner(knight);
        EntityType.COW.m_20615_(archer.m_9236_()).hurt(new DamageSource("arrow", arrow, knight), 100);
        assertEquals(11, xp(knight), "an arrow kill is no knight kill");
    }

    @Test
    void tradesSmeltingCraftingAnvilFishingAndBoatsEarnXpForTheirClass() {
        Host host = TestHost.start();
        ServerPlayer merchant = classed(host, "Lia", "merchant");
        ServerPlayer smith = classed(host, "Max", "smith");
        ServerPlayer sailor = classed(host, "Ned", "sailor");
        // The same trade is posted for the merchant and for the smith. The merchant gets 3, while
        // the smith gets none, which is why his progress later starts from the smelting alone.
        MerchantOffer offer = new MerchantOffer(new ItemStack(Items.f_42405_, 20), null, new ItemStack(Items.f_42616_));
        MinecraftForge.EVENT_BUS.post(new TradeWithVillagerEvent(merchant, offer));
        MinecraftForge.EVENT_BUS.post(new TradeWithVillagerEvent(smith, offer));
        assertEquals(3, xp(merchant));

        host.run("as Max");
        // Smelting 16 iron ingots counts for only 8 XP and gold nuggets count for nothing, so the
        // progress reads 8.
        host.run("smelt minecraft:iron_ingot 16");
        host.run("smelt minecraft:gold_nugget 5");
        assertTrue(host.run("/westeros class progress").contains("| 8 / 100 Class XP"), "ingots only, at most 8 a stack");
        host.run("craft minecraft:iron_sword");
        host.run("craft minecraft:bread");
        // The sword raises the total from 8 to 11 and the bread adds nothing.
        assertEquals(11, xp(smith), "weapons and armour only");
        ItemStack worn = new ItemStack(Items.f_42383_);
        worn.setDamageValue(50);
        ItemStack mended = new ItemStack(Items.f_42383_);
        mended.setDamageValue(10);
        // The first event leaves the item less damaged (50 down to 10) and gives 4 XP. The reverse
        // event, which makes it more worn, gives none, so the total is 15.
        MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(smith, worn, new ItemStack(Items.f_42416_), mended));
        MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(smith, mended, ItemStack.f_41583_, worn));
        assertEquals(15, xp(smith), "repairs only");

        // A catch with no items gives nothing; a catch of one item gives 3.
        MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(sailor, List.of()));
        MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(sailor, List.of(new ItemStack(Items.f_42527_))));
        assertEquals(3, xp(sailor));
        sailor.startRiding(new Boat(EntityType.BOAT, sailor.m_9236_()));
        host.run("as Ned");
        // The loop makes nine steps of 8 blocks each, from 0 to 64, with a tick after each step.
        // Riding the boat over those 64 blocks gives 1 XP.
        for (int x = 0; x <= 64; x += 8) {
            host.run("pos " + x + " 64 0");
            host.run("tick");
        }
        assertEquals(4, xp(sailor), "1 XP per 64 blocks by boat");
        // Moving 436 blocks in a single tick counts for nothing.
        host.run("pos 500 64 0");
        host.run("tick");
        assertEquals(4, xp(sailor), "a jump is no travel");
    }

    @Test
    void rankPerksApplyFromTheirRanks() {
        Host host = TestHost.start();
        ServerPlayer archer = classed(host, "Oli", "archer");
        // At rank I, a charge of 10 comes back unchanged.
        ArrowLooseEvent loose = new ArrowLooseEvent(archer, new ItemStack(Items.f_42411_), 10);
        MinecraftForge.EVENT_BUS.post(loose);
        assertEquals(10, loose.getCharge());
        AbstractArrow arrow = EntityType.ARROW.m_20615_(archer.m_9236_());
        arrow.setOwner(archer);
        arrow.m_20334_(1, 0, 0);
        archer.m_9236_().m_7967_(arrow);
        // At rank I, an arrow added to the world keeps its speed of 1.0 on the x axis.
        assertEquals(1.0, arrow.m_20184_().f_82479_, 1e-9);

        // 700 XP is rank IV.
        host.run("/westeros class xp set Oli 700");
        MinecraftForge.EVENT_BUS.post(loose);
        // 10 × 1.18 is 11.8, and the event reports 12.
        assertEquals(12, loose.getCharge(), "rank IV draws 18% faster");
        // 18 × 1.18 would be 21.24, but the charge reads 20 here.
        loose.setCharge(18);
        MinecraftForge.EVENT_BUS.post(loose);
        assertEquals(20, loose.getCharge());
        AbstractArrow faster = EntityType.ARROW.m_20615_(archer.m_9236_());
        faster.setOwner(archer);
        faster.m_20334_(1, 0, 0);
        archer.m_9236_().m_7967_(faster);
        // At rank IV, a new arrow leaves 5% faster: 1.0 becomes 1.05.
        assertEquals(1.05, faster.m_20184_().f_82479_, 1e-9);

        ServerPlayer sailor = classed(host, "Pip", "sailor");
        host.run("/westeros class xp set Pip 1500");
        // Three factors of 1.1 stack by multiplication, giving 1.331 at the top rank.
        assertEquals(1.1 * 1.1 * 1.1, attr(sailor, "forge:swim_speed"), 1e-9, "class perk and both rank perks");
        host.run("/westeros class set Pip knight");
        // Switching the class to knight removes every sailor perk, which brings swim speed back to
        // 1.0.
        assertEquals(1.0, attr(sailor, "forge:swim_speed"), 1e-9, "a new class drops the old perks");
    }
}
