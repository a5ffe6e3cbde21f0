/*
 * Applies and removes a player's class perks as attribute modifiers, and sums the non-attribute
 * perk amounts of a given type. apply first clears the modifiers of every configured class and all
 * rank perks. It then adds the chosen class's "attribute" perks and the rank-based modifiers from
 * ClassRankPerks. Each modifier's UUID is rebuilt from the class id and perk index, so clearing
 * needs no stored state. customAmount combines the current class's configured amounts with rank
 * bonuses, and influenceMultiplier turns the "influence" total into a non-negative factor.
 */
package com.ralnovex.core.classsystem;

import com.ralnovex.core.config.ClassDefinition;
import com.ralnovex.core.config.ClassManager;
import com.ralnovex.core.player.ClassCapability;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

public final class ClassEffects {

    private ClassEffects() {
    }

    /**
     * Clearing first means repeated calls, or a call after a class change, replace the modifiers
     * instead of stacking them.
     */
    public static void apply(ServerPlayer player, ClassDefinition playerClass) {
        clear(player);

        applyAttributeGroup(player, playerClass.id, playerClass.perks);

        // Rank comes from the stored class XP and is 0 when the player has no class.
        int rank = ClassRankPerks.rank(player);
        ClassRankPerks.applyAttributes(player, playerClass.id, rank);
    }

    /**
     * The player's previous class is not known here, so the perks of every class from
     * ClassManager.all() are removed by their derived UUIDs.
     */
    public static void clear(ServerPlayer player) {
        for (ClassDefinition definition : ClassManager.all()) {
            removeAttributeGroup(player, definition.id, definition.perks);
        }
        ClassRankPerks.clearAttributes(player);
    }

    /**
     * The configured amount is assigned and the rank bonus is added after it. For example, a rank
     * 5 merchant whose config gives influence 0.10 gets 0.10 + 0.15 = 0.25.
     */
    public static double customAmount(ServerPlayer player, String type) {
        final double[] total = {0.0D};

        // A one-element array lets the lambda write the result, because captured locals must be
        // effectively final.
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasClass()) {
                return;
            }

            ClassManager.find(data.getPlayerClass()).ifPresent(pc ->
                    total[0] = amountForType(pc.perks, type)
            );
        });

        total[0] += ClassRankPerks.customAmount(player, type);
        return total[0];
    }

    public static double influenceMultiplier(ServerPlayer player) {
        // An influence total of 0.25 gives 1.25. Any total below -1 is clamped to 0, so the
        // multiplier never goes negative.
        return Math.max(0.0D, 1.0D + customAmount(player, "influence"));
    }

    private static double amountForType(List<ClassDefinition.Modifier> modifiers, String type) {
        if (modifiers == null || type == null) {
            return 0.0D;
        }

        double total = 0.0D;
        for (ClassDefinition.Modifier modifier : modifiers) {
            if (modifier == null) {
                continue;
            }
            // Type names match case-insensitively and every matching entry adds up. Two
            // "influence" perks of 0.05 and 0.10 give 0.15.
            if (type.equalsIgnoreCase(modifier.type)) {
                total += modifier.amount;
            }
        }
        return total;
    }

    private static void applyAttributeGroup(ServerPlayer player, String classId, List<ClassDefinition.Modifier> modifiers) {
        if (modifiers == null) {
            return;
        }

        // The loop uses an index because the index feeds the UUID. Skipped entries still advance
        // it, so each UUID stays tied to its list position. Removal finds a modifier only while
        // its perk sits at the same index.
        for (int i = 0; i < modifiers.size(); i++) {
            ClassDefinition.Modifier modifier = modifiers.get(i);
            if (modifier == null || !"attribute".equalsIgnoreCase(modifier.type)) {
                continue;
            }

            applyAttributeModifier(player, classId, i, modifier);
        }
    }

    private static void removeAttributeGroup(ServerPlayer player, String classId, List<ClassDefinition.Modifier> modifiers) {
        if (modifiers == null) {
            return;
        }

        for (int i = 0; i < modifiers.size(); i++) {
            ClassDefinition.Modifier modifier = modifiers.get(i);
            if (modifier == null || !"attribute".equalsIgnoreCase(modifier.type)) {
                continue;
            }

            removeAttributeModifier(player, classId, i, modifier);
        }
    }

    private static void applyAttributeModifier(ServerPlayer player, String classId, int index, ClassDefinition.Modifier modifier) {
        // An unparseable id, an unregistered attribute or an attribute the player lacks is skipped
        // without error.
        ResourceLocation id = ResourceLocation.m_135820_(modifier.attribute);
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

        UUID uuid = modifierUuid(classId, index);
        // Removing the same UUID before adding it lets apply run again without two modifiers
        // sharing one UUID.
        instance.m_22120_(uuid);

        AttributeModifier.Operation operation = parseOperation(modifier.operation);

        AttributeModifier attributeModifier = new AttributeModifier(
                uuid,
                "Westeros class " + classId + " perk " + index,
                modifier.amount,
                operation
        );

        instance.m_22118_(attributeModifier);
    }

    private static void removeAttributeModifier(ServerPlayer player, String classId, int index, ClassDefinition.Modifier modifier) {
        ResourceLocation id = ResourceLocation.m_135820_(modifier.attribute);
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

        instance.m_22120_(modifierUuid(classId, index));
    }

    // Stable per class and perk index, so the same modifier can be found again for removal.
    private static UUID modifierUuid(String classId, int index) {
        return UUID.nameUUIDFromBytes(("westeros_core:class:" + classId + ":" + index).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Names are upper-cased with the ROOT locale, so "addition" maps to ADDITION. Any unknown name
     * falls back to MULTIPLY_TOTAL.
     */
    private static AttributeModifier.Operation parseOperation(String operation) {
        try {
            return AttributeModifier.Operation.valueOf(operation.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return AttributeModifier.Operation.MULTIPLY_TOTAL;
        }
    }
}
