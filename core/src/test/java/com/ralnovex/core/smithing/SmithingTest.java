/*
 * Checks the Smith class's ranks, the quality marks on crafted gear and the ban on vanilla
 * enchanting. The smith helper gives Alice the Smith class at a chosen XP, and crafting through
 * the host prints the item's name and tooltip lines. SmithQuality both marks stacks and reports
 * their marks. The effects of marks are read by posting Forge events by hand: an
 * attribute-modifier event per slot and shield-block events. Right-click and anvil events are
 * posted too, and the return value of post tells whether a handler cancelled them.
 */
package com.ralnovex.core.smithing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.SmithActionPacket;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Smith ranks, quality marks on crafted gear and what they do, and the enchanting ban. */
class SmithingTest {
    /**
     * Builds a Smith with the given XP through staff commands; as the tests show, 300 gives rank
     * III and 1500 reaches rank V.
     */
    private static Host smith(int xp) {
        Host host = TestHost.start();
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros class set Alice smith");
        host.run("/westeros class xp set Alice " + xp);
        host.run("");
        return host;
    }

    /**
     * Posts a fresh modifier event for one stack and slot and returns the map the handlers filled.
     * An empty map means no quality bonus applies in that slot.
     */
    private static Map<Attribute, List<AttributeModifier>> modifiers(ItemStack stack, EquipmentSlot slot) {
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(stack, slot);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    @Test
    void anArmourersCraftedArmourIsFineAndShowsIt() {
        Host host = smith(300);
        assertTrue(host.run("/westeros smith info").contains("feedback: Smith Rank III — Armourer"));
        // Tooltip lines follow the item name in this order: quality, maker, bonus. An unmarked
        // item prints its name alone.
        assertEquals("Iron Chestplate\nFine craftsmanship\nForged by Alice\nImproved forged equipment\n",
                host.run("craft minecraft:iron_chestplate"));
        ItemStack chestplate = host.player("Alice").m_21205_();
        assertTrue(SmithQuality.isFine(chestplate));

        // A Fine chestplate adds a flat 0.25 to this attribute, and only in the chest slot; in the
        // hand or on the head it adds nothing.
        AttributeModifier armour = modifiers(chestplate, EquipmentSlot.CHEST).get(Attributes.f_22284_).get(0);
        assertEquals(0.25D, armour.getAmount());
        assertEquals(AttributeModifier.Operation.ADDITION, armour.getOperation());
        assertEquals(Map.of(), modifiers(chestplate, EquipmentSlot.MAINHAND));
        assertEquals(Map.of(), modifiers(chestplate, EquipmentSlot.HEAD));

        // An Armourer's sword is plain: weapons wait for rank IV. A rank I Smith's armour is plain too.
        assertEquals("Iron Sword\n", host.run("craft minecraft:iron_sword"));
        host.run("join Bob");
        host.run("as Alice");
        host.run("/westeros class set Bob smith");
        host.run("as Bob");
        assertEquals("Iron Chestplate\n", host.run("craft minecraft:iron_chestplate"));
    }

    @Test
    void onlySmithsForgeAndMasterworkComesByChanceAtRankFive() {
        Host host = smith(1500);
        boolean masterwork = false;
        // Masterwork comes by chance, so up to 200 swords are crafted. Each must be at least Fine,
        // and the loop stops at the first Masterwork.
        for (int i = 0; i < 200 && !masterwork; i++) {
            String sword = host.run("craft minecraft:iron_sword");
            assertTrue(sword.startsWith("Iron Sword\nFine craftsmanship\n") || sword.startsWith("Iron Sword\nMasterwork\n"), sword);
            masterwork = sword.contains("Masterwork");
        }
        assertTrue(masterwork);
        ItemStack sword = new ItemStack(Items.f_42383_);
        // Marking a stack directly isolates the Masterwork bonus from crafting: a 5%
        // multiply-total in the main hand and nothing in the off hand.
        SmithQuality.markMasterwork(sword, "Alice");
        AttributeModifier damage = modifiers(sword, EquipmentSlot.MAINHAND).get(Attributes.f_22281_).get(0);
        assertEquals(0.05D, damage.getAmount());
        assertEquals(AttributeModifier.Operation.MULTIPLY_TOTAL, damage.getOperation());
        assertEquals(Map.of(), modifiers(sword, EquipmentSlot.OFFHAND));

        host.run("join Bob");
        // Bob is not a Smith, so smith info is refused and his helmet comes out plain.
        assertTrue(host.run("/westeros smith info").contains("error: Only Smiths use the Westeros forging system."));
        assertEquals("Iron Helmet\n", host.run("craft minecraft:iron_helmet"));
        // A forge request for a Valyrian steel weapon is refused, and the reply shows on the next
        // run.
        NetworkHandler.sendToServer(SmithActionPacket.forge("valyrian_steel_longsword"));
        assertTrue(host.run("").contains("chat: Valyrian steel weapons cannot be crafted."));
    }

    @Test
    void aMarkedShieldSometimesBlocksWithoutWear() {
        Host host = TestHost.start();
        host.run("join Bob");
        ServerPlayer bob = host.player("Bob");
        int spared = 0;
        // The empty string marks the unmarked pass; the second pass marks the shield Valyrian.
        // Each pass puts the shield in the off hand, raises it and posts 200 blocks.
        for (String quality : new String[] {"", SmithQuality.VALYRIAN}) {
            ItemStack shield = new ItemStack(Items.SHIELD);
            if (!quality.isEmpty()) {
                SmithQuality.markValyrian(shield, "Alice");
            }
            bob.m_8061_(EquipmentSlot.OFFHAND, shield);
            bob.m_6672_(InteractionHand.OFF_HAND);
            spared = 0;
            for (int i = 0; i < 200; i++) {
                // A block counts as spared when the event ends with the shield taking no damage.
                ShieldBlockEvent event = new ShieldBlockEvent(bob, new DamageSource("mob", null, null), 4.0F);
                MinecraftForge.EVENT_BUS.post(event);
                spared += event.shieldTakesDamage() ? 0 : 1;
            }
            // An unmarked shield is never spared, and a Valyrian one is spared at least once.
            assertEquals(quality.isEmpty(), spared == 0, quality + ": " + spared);
        }
        // spared holds the Valyrian pass's count. Between 50 and 150 of 200 puts the chance near
        // one half while leaving room for randomness.
        assertTrue(spared > 50 && spared < 150, "spared " + spared);
    }

    @Test
    void theEnchantingTableAndAnvilEnchantingAreRefused() {
        Host host = TestHost.start();
        host.run("join Alice");
        ServerPlayer alice = host.player("Alice");
        BlockPos table = new BlockPos(3, 64, 3);
        alice.m_284548_().setBlock(table, Blocks.f_50201_.defaultBlockState());
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(alice, InteractionHand.MAIN_HAND, table);
        // post returns true when a handler cancels the click. The cancellation result is SUCCESS,
        // so the click counts as handled, and the player is told why.
        assertTrue(MinecraftForge.EVENT_BUS.post(click));
        assertEquals(InteractionResult.SUCCESS, click.getCancellationResult());
        assertTrue(host.run("").contains("chat: Vanilla enchanting is disabled. Equipment quality comes from skilled Smiths."));
        // A click on the neighbouring position, where no table was placed, is not cancelled.
        assertFalse(MinecraftForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(alice, InteractionHand.MAIN_HAND, new BlockPos(4, 64, 3))));

        ItemStack sword = new ItemStack(Items.f_42383_);
        ItemStack enchanted = new ItemStack(Items.f_42383_);
        ListTag enchantments = new ListTag();
        enchantments.add(new CompoundTag());
        // A single empty compound in the Enchantments list is enough for the stack to count as
        // enchanted.
        enchanted.m_41784_().m_128365_("Enchantments", enchantments);
        assertTrue(MinecraftForge.EVENT_BUS.post(new AnvilUpdateEvent(sword, new ItemStack(Items.f_42690_), "", 1, alice)));
        assertTrue(host.run("").contains("chat: Enchantments cannot be applied with an anvil on this server."));
        // An enchanted right-hand input is refused even when no player is given.
        assertTrue(MinecraftForge.EVENT_BUS.post(new AnvilUpdateEvent(sword, enchanted, "", 1, null)));
        // Any other right-hand input passes through uncancelled.
        assertFalse(MinecraftForge.EVENT_BUS.post(new AnvilUpdateEvent(sword, new ItemStack(Items.f_42416_), "", 1, alice)));
    }
}
