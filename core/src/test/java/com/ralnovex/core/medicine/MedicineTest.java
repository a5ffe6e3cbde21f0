/*
 * Checks medicine: a Maester prepares items that anyone can use, and vanilla potions are blocked.
 * The maester helper makes Alice an op and a maester before running its setup lines as her. count
 * sums matching stacks from the list it reads off a player's inventory, and tooltip renders an
 * item's tooltip with a null level. The tests trace preparation cost and XP, timed use by another
 * player, refusals, the quarter-strength Archmaester bonus, and the potion ban across use, brewing
 * and spawning.
 */
package com.ralnovex.core.medicine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;
import com.ralnovex.core.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.brewing.PotionBrewEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Maesters prepare medicine that anyone can use; vanilla potions are forbidden. */
class MedicineTest {
    private static Host maester(String... lines) {
        Host host = TestHost.start();
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros class set Alice maester");
        for (String line : lines) {
            host.run(line);
        }
        return host;
    }

    private static int count(ServerPlayer player, net.minecraft.world.item.Item item) {
        // Adds up the sizes of every matching stack, so items split across slots are all counted.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Passes null for the level, so this path must not depend on it.
        stack.m_41720_().m_7373_(stack, null, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void aMaesterPreparesABandageThatHealsWhoeverUsesIt() {
        Host host = maester("give minecraft:paper 2", "give minecraft:string 1");
        assertTrue(host.run("/westeros medicine info").contains("feedback: Bandage: UNLOCKED — 2 Paper + 1 String"));
        assertTrue(host.run("/westeros medicine prepare bandage").contains("feedback: Prepared Bandage."));
        ServerPlayer alice = host.player("Alice");
        // Both ingredient items are used up completely: 2 paper and 1 string in, none left.
        assertEquals(0, count(alice, Items.f_42516_) + count(alice, Items.f_42401_));
        ItemStack bandage = alice.m_21205_();
        assertEquals(ModItems.BANDAGE.get(), bandage.m_41720_());
        assertEquals(List.of("Restores 2 hearts.", "Prepared by Alice"), tooltip(bandage));
        // One preparation gives 1 Class XP.
        assertTrue(host.run("/westeros class progress").contains("1 / 100 Class XP"));

        host.run("join Bob");
        // The prepared stack itself is put in Bob's hand, so what is consumed is the very bandage
        // Alice made.
        host.player("Bob").m_8061_(EquipmentSlot.MAINHAND, bandage);
        host.run("hurt 6");
        // 20 health minus 6 leaves 14, shown as 7.0 hearts.
        assertTrue(host.run("hud").startsWith("[vanilla health] 7.0 / 10 hearts\n"));
        host.run("use");
        host.run("tick 23");
        // After 23 ticks health is still 14, so the heal lands only when the use finishes on the
        // next tick.
        assertEquals(14.0F, host.player("Bob").m_21223_(), "a use completes after the whole use duration");
        host.run("tick");
        // 14 + 4 = 18 health, that is 9.0 hearts, matching the tooltip's 2 hearts.
        assertTrue(host.run("hud").startsWith("[vanilla health] 9.0 / 10 hearts\n"));
        assertTrue(bandage.m_41619_());
    }

    @Test
    void preparationIsRefusedWithoutTheClassTheRankOrTheIngredients() {
        Host host = maester("give minecraft:paper 2");
        // Only paper was given, so preparation is refused and the paper stays in the inventory.
        assertTrue(host.run("/westeros medicine prepare bandage")
                .contains("error: Missing ingredients. Bandage requires 2 Paper + 1 String."));
        assertEquals(2, count(host.player("Alice"), Items.f_42516_));
        assertTrue(host.run("/westeros medicine prepare xyz").contains("error: Unknown medicine: xyz"));
        assertTrue(host.run("/westeros medicine prepare antidote").contains("error: Antidote requires Maester Rank III."));
        // Locked medicines are still listed, together with the rank they need.
        assertTrue(host.run("/westeros medicine info").contains("Antidote: requires Rank III"));

        // Bob is not a maester; the bare runs below act as him, and his ingredients are left
        // untouched.
        host.run("join Bob");
        host.run("give minecraft:paper 2");
        host.run("give minecraft:string 1");
        assertTrue(host.run("/westeros medicine prepare bandage").contains("error: Only Maesters can prepare medicine."));
        assertTrue(host.run("/westeros medicine info")
                .contains("error: Only Maesters can prepare medicine. Prepared medicine can be used by anyone."));
        assertEquals(2, count(host.player("Bob"), Items.f_42516_));
    }

    @Test
    void anArchmaestersPreparationIsAQuarterStronger() {
        // 1500 Class XP puts Alice at Archmaester level, which earns the +25% quality.
        Host host = maester("/westeros class xp set Alice 1500", "give minecraft:poppy", "give minecraft:sugar",
                "give minecraft:glass_bottle");
        assertTrue(host.run("/westeros medicine prepare milk_of_the_poppy")
                .contains("Prepared Milk of the Poppy. Archmaester quality: +25% effectiveness."));
        // A fresh stack serves as a fallback; the loop keeps the last matching stack found in the
        // inventory.
        ItemStack poppy = new ItemStack(ModItems.MILK_OF_THE_POPPY.get());
        for (ItemStack stack : host.player("Alice").m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.MILK_OF_THE_POPPY.get())) {
                poppy = stack;
            }
        }
        assertTrue(tooltip(poppy).contains("Archmaester preparation: +25% effectiveness"));
        host.run("join Bob");
        ServerPlayer bob = host.player("Bob");
        bob.m_8061_(EquipmentSlot.MAINHAND, poppy);
        // Bob drops from 20 health to 5 before using the drink.
        host.run("hurt 15");
        host.run("use");
        host.run("tick 32");
        // After 32 ticks of use he is at 15 health and carries an effect lasting 1200 ticks, both
        // including the Archmaester bonus.
        assertEquals(15.0F, bob.m_21223_());
        assertEquals(1200, bob.getEffect(net.minecraft.world.effect.MobEffects.f_19597_).getDuration());
    }

    @Test
    void vanillaPotionsAreForbiddenButWaterIsNot() {
        Host host = TestHost.start();
        host.run("join Alice");
        ServerPlayer alice = host.player("Alice");
        alice.m_8061_(EquipmentSlot.MAINHAND, PotionUtils.setPotion(new ItemStack(Items.f_42589_), Potions.HEALING));
        assertEquals("actionbar: Vanilla potions are forbidden. Seek a Maester for medicine.\n", host.run("use"));
        PlayerInteractEvent.RightClickItem click = new PlayerInteractEvent.RightClickItem(alice, InteractionHand.MAIN_HAND);
        // Posting the click directly shows the event is cancelled with a FAIL result, not just
        // answered with a message.
        assertTrue(MinecraftForge.EVENT_BUS.post(click));
        assertEquals(InteractionResult.FAIL, click.getCancellationResult());
        // Flushes any output left by the direct post before the next use is checked.
        host.run("");
        alice.m_8061_(EquipmentSlot.MAINHAND, PotionUtils.setPotion(new ItemStack(Items.f_42589_), Potions.f_43599_));
        // This potion type draws no refusal, unlike the healing potion.
        assertEquals("", host.run("use"));

        // A brew of a vanilla potion is cancelled before it starts.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PotionBrewEvent.Pre(List.of(new ItemStack(Items.f_42589_)))));

        host.run("spawn minecraft:potion");
        host.run("spawn minecraft:cow");
        // The spawned potion never appears, and only Alice and the cow are left, two entities in
        // all.
        assertFalse(alice.m_9236_().allEntities().stream().anyMatch(e -> e instanceof ThrownPotion));
        assertEquals(2, alice.m_9236_().allEntities().size());
    }
}
