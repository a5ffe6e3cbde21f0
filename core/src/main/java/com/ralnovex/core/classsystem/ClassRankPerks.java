/*
 * Turns a player's class XP into a rank and then into perk data: rank lookups, class-and-rank
 * checks, bonus amounts per type, and fixed attribute modifiers for knight and sailor. rank,
 * isAtLeast and customAmount read ClassCapability and return 0 or false when it is absent or the
 * player has no class. applyAttributes clears and then re-adds modifiers whose UUIDs come from
 * "class:perk" keys, and clearAttributes removes them by rebuilding those keys from its own list.
 */
package com.ralnovex.core.classsystem;

import com.ralnovex.core.player.ClassCapability;
import com.ralnovex.core.progression.ClassProgression;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

public final class ClassRankPerks {

    private ClassRankPerks() {
    }

    public static int rank(ServerPlayer player) {
        final int[] rank = {0};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (data.hasClass()) {
                rank[0] = ClassProgression.rankForXp(data.getClassXp());
            }
        });
        return rank[0];
    }

    /**
     * Null arguments, a missing capability, no class or a different class all return false. Class
     * ids compare case-insensitively, so "Knight" matches "knight".
     */
    public static boolean isAtLeast(ServerPlayer player, String classId, int requiredRank) {
        if (player == null || classId == null) {
            return false;
        }

        final boolean[] allowed = {false};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (data.hasClass() && classId.equalsIgnoreCase(data.getPlayerClass())) {
                allowed[0] = ClassProgression.rankForXp(data.getClassXp()) >= requiredRank;
            }
        });
        return allowed[0];
    }

    public static double customAmount(ServerPlayer player, String type) {
        if (player == null || type == null) {
            return 0.0D;
        }

        final double[] total = {0.0D};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasClass()) {
                return;
            }

            int rank = ClassProgression.rankForXp(data.getClassXp());
            String classId = data.getPlayerClass().toLowerCase(Locale.ROOT);
            // Merchants get 0.05 influence at rank 3 and 0.15 at rank 5. Knights get 0.05
            // melee_damage and archers 0.05 bow_damage, both only at rank 5. Every other class or
            // type gets 0.
            total[0] = switch (classId) {
                case "merchant" -> {
                    if (!"influence".equalsIgnoreCase(type)) {
                        yield 0.0D;
                    }
                    double value = 0.0D;
                    if (rank >= 3) {
                        value += 0.05D;
                    }
                    if (rank >= 5) {
                        value += 0.10D;
                    }
                    yield value;
                }
                case "knight" -> {
                    if (!"melee_damage".equalsIgnoreCase(type)) {
                        yield 0.0D;
                    }
                    yield rank >= 5 ? 0.05D : 0.0D;
                }
                case "archer" -> {
                    if (!"bow_damage".equalsIgnoreCase(type)) {
                        yield 0.0D;
                    }
                    yield rank >= 5 ? 0.05D : 0.0D;
                }
                case "maester" -> 0.0D;
                default -> 0.0D;
            };
        });

        return total[0];
    }

    public static void applyAttributes(ServerPlayer player, String classId, int rank) {
        // Clearing first removes perks the player no longer qualifies for, for example after a
        // rank drop or a class change.
        clearAttributes(player);

        if (classId == null || classId.isBlank()) {
            return;
        }

        String id = classId.toLowerCase(Locale.ROOT);
        if ("knight".equals(id)) {
            if (rank >= 2) {
                apply(player, id, "armor_rank_2", "minecraft:generic.armor", 0.05D, AttributeModifier.Operation.MULTIPLY_TOTAL);
            }
            if (rank >= 3) {
                apply(player, id, "knockback_rank_3", "minecraft:generic.knockback_resistance", 0.10D, AttributeModifier.Operation.ADDITION);
            }
        }

        if ("sailor".equals(id)) {
            if (rank >= 4) {
                apply(player, id, "swim_rank_4", "forge:swim_speed", 0.10D, AttributeModifier.Operation.MULTIPLY_TOTAL);
            }
            // A rank 5 sailor holds both swim modifiers. Each adds 10% with MULTIPLY_TOTAL under
            // its own UUID, so the two stack.
            if (rank >= 5) {
                apply(player, id, "swim_rank_5", "forge:swim_speed", 0.10D, AttributeModifier.Operation.MULTIPLY_TOTAL);
            }
        }
    }

    public static void clearAttributes(ServerPlayer player) {
        // Each key must equal the lowercased class id, a colon and the perk id used in
        // applyAttributes. A perk added there but missing here is never removed.
        String[] keys = {
                "knight:armor_rank_2",
                "knight:knockback_rank_3",
                "sailor:swim_rank_4",
                "sailor:swim_rank_5"
        };

        // Every registered attribute is scanned, and each key's UUID is removed wherever it is
        // present, so this works without knowing which attribute a perk targets.
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }
            for (String key : keys) {
                instance.m_22120_(modifierUuid(key));
            }
        }
    }

    private static void apply(ServerPlayer player, String classId, String perkId, String attributeId, double amount, AttributeModifier.Operation operation) {
        ResourceLocation id = ResourceLocation.m_135820_(attributeId);
        if (id == null) {
            return;
        }

        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(id);
        if (attribute == null) {
            return;
        }

        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }

        // The "class_rank" prefix in modifierUuid differs from the "class" prefix in ClassEffects,
        // so rank perks and configured perks get separate UUIDs.
        UUID uuid = modifierUuid(classId + ":" + perkId);
        instance.m_22120_(uuid);
        instance.m_22118_(new AttributeModifier(uuid, "Westeros class rank perk " + classId + " " + perkId, amount, operation));
    }

    private static UUID modifierUuid(String key) {
        // A name-based UUID is deterministic: the same key always yields the same UUID, so
        // modifiers can be removed without storing their UUIDs.
        return UUID.nameUUIDFromBytes(("westeros_core:class_rank:" + key).getBytes(StandardCharsets.UTF_8));
    }
}
