/*
 * Turns a region definition's modifier lists into attribute modifiers on a server player, and adds
 * up the other modifier amounts so other code can read them. apply first runs clear, which sweeps
 * the modifiers of every configured region, so only one region's attribute modifiers remain
 * afterwards. Each attribute modifier gets a name-based UUID built from region id, slot and list
 * index. This lets applying and removing find the same entry without any stored state.
 * customAmount and influenceMultiplier read the region stored in the player's capability and add
 * its buff and debuff amounts of one type together.
 */
package com.ralnovex.core.region;

import com.ralnovex.core.config.RegionDefinition;
import com.ralnovex.core.config.RegionManager;
import com.ralnovex.core.player.RegionCapability;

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

public final class RegionEffects {
    private RegionEffects() {
    }

    /**
     * Debuffs follow exactly the same path as buffs, and the configured amount is used as given,
     * so a debuff lowers a value only if its amount is negative.
     */
    public static void apply(ServerPlayer player, RegionDefinition region) {
        // Clearing first stops modifiers from a previous region from staying on the player when
        // they switch regions.
        clear(player);
        applyAttributeGroup(player, region.id, "buff", region.buffs);
        applyAttributeGroup(player, region.id, "debuff", region.debuffs);

        // Clamp health in case the max health modifier was lowered
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Loops over every configured region rather than the stored one, so it works whatever the
     * player's stored region is; a region no longer in the configuration is not swept.
     */
    public static void clear(ServerPlayer player) {
        for (RegionDefinition region : RegionManager.all()) {
            removeAttributeGroup(player, region.id, "buff", region.buffs);
            removeAttributeGroup(player, region.id, "debuff", region.debuffs);
            removeLegacyModifiers(player, region.id);
        }

        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * A one-element array holds the result because the lambdas cannot assign a local variable; the
     * result stays 0.0 when the capability is absent, no region is stored or the stored id is not
     * found.
     */
    public static double customAmount(ServerPlayer player, String type) {
        final double[] result = {0.0D};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasRegion()) {
                return;
            }

            RegionManager.find(data.getRegion()).ifPresent(region -> {
                result[0] = amountForType(region, type);
            });
        });
        return result[0];
    }

    /**
     * Example: an influence buff of 0.2 and a debuff of -0.5 give 1 + (-0.3) = 0.7; amounts
     * summing to -1.5 give max(0, -0.5) = 0, so the multiplier is never negative.
     */
    public static double influenceMultiplier(ServerPlayer player) {
        return Math.max(0.0D, 1.0D + customAmount(player, "influence"));
    }

    private static double amountForType(RegionDefinition region, String type) {
        double total = 0.0D;
        total += amountForType(region.buffs, type);
        total += amountForType(region.debuffs, type);
        return total;
    }

    /**
     * Type matching ignores case, so an entry typed Influence counts for influence; a null list,
     * null type or null entry adds nothing.
     */
    private static double amountForType(List<RegionDefinition.Modifier> modifiers, String type) {
        if (modifiers == null || type == null) {
            return 0.0D;
        }

        double total = 0.0D;
        for (RegionDefinition.Modifier modifier : modifiers) {
            if (modifier != null && type.equalsIgnoreCase(modifier.type)) {
                total += modifier.amount;
            }
        }
        return total;
    }

    private static void applyAttributeGroup(ServerPlayer player, String regionId, String slot, List<RegionDefinition.Modifier> modifiers) {
        if (modifiers == null) {
            return;
        }

        // The index is the entry's position in the whole list, with non-attribute entries counted
        // too, so an attribute entry after one influence entry gets index 1; reordering the list
        // in the configuration changes its UUID.
        for (int index = 0; index < modifiers.size(); index++) {
            RegionDefinition.Modifier modifier = modifiers.get(index);
            if (modifier == null || !"attribute".equalsIgnoreCase(modifier.type)) {
                continue;
            }
            applyAttributeModifier(player, regionId, slot, index, modifier);
        }
    }

    /**
     * Uses the same loop and skip rule as applyAttributeGroup, so each index here produces the
     * same UUID the modifier was applied with.
     */
    private static void removeAttributeGroup(ServerPlayer player, String regionId, String slot, List<RegionDefinition.Modifier> modifiers) {
        if (modifiers == null) {
            return;
        }

        for (int index = 0; index < modifiers.size(); index++) {
            RegionDefinition.Modifier modifier = modifiers.get(index);
            if (modifier == null || !"attribute".equalsIgnoreCase(modifier.type)) {
                continue;
            }
            removeAttributeModifier(player, regionId, slot, index, modifier);
        }
    }

    /**
     * Returns without effect when the attribute string parses to null, is not registered, or the
     * player has no instance of that attribute.
     */
    private static void applyAttributeModifier(ServerPlayer player, String regionId, String slot, int index, RegionDefinition.Modifier modifier) {
        ResourceLocation attributeId = ResourceLocation.m_135820_(modifier.attribute);
        if (attributeId == null) {
            return;
        }

        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeId);
        if (attribute == null) {
            return;
        }

        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }

        // The modifier's name carries region, slot and index, e.g. region north, slot buff, index
        // 1 gives "Westeros region north buff 1", while the UUID is what removal matches on.
        UUID uuid = modifierUuid(regionId, slot, index);
        instance.m_22120_(uuid);
        instance.m_22118_(new AttributeModifier(
                uuid,
                "Westeros region " + regionId + " " + slot + " " + index,
                modifier.amount,
                parseOperation(modifier.operation)
        ));
    }

    private static void removeAttributeModifier(ServerPlayer player, String regionId, String slot, int index, RegionDefinition.Modifier modifier) {
        ResourceLocation attributeId = ResourceLocation.m_135820_(modifier.attribute);
        if (attributeId == null) {
            return;
        }

        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeId);
        if (attribute == null) {
            return;
        }

        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(modifierUuid(regionId, slot, index));
        }
    }

    // Removes modifiers keyed only by region and slot, from every attribute
    private static void removeLegacyModifiers(ServerPlayer player, String regionId) {
        // These names leave out the index, e.g. "westeros_core:north:buff", so they hash to keys
        // other than the ones modifierUuid builds.
        UUID legacyBuff = legacyModifierUuid(regionId, "buff");
        UUID legacyDebuff = legacyModifierUuid(regionId, "debuff");

        // Every registered attribute is checked because these keys do not record which attribute
        // they were placed on.
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }
            instance.m_22120_(legacyBuff);
            instance.m_22120_(legacyDebuff);
        }
    }

    private static UUID modifierUuid(String regionId, String slot, int index) {
        // nameUUIDFromBytes gives a type 3 UUID from an MD5 hash of the UTF-8 bytes, so the same
        // region, slot and index always give the same UUID across restarts; e.g. north, buff, 1
        // hashes "westeros_core:north:buff:1".
        return UUID.nameUUIDFromBytes(("westeros_core:" + regionId + ":" + slot + ":" + index).getBytes(StandardCharsets.UTF_8));
    }

    private static UUID legacyModifierUuid(String regionId, String slot) {
        return UUID.nameUUIDFromBytes(("westeros_core:" + regionId + ":" + slot).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matches enum names without regard to case, so "addition" gives ADDITION; any name not in the
     * enum falls back to MULTIPLY_TOTAL.
     */
    private static AttributeModifier.Operation parseOperation(String operation) {
        try {
            return AttributeModifier.Operation.valueOf(operation.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return AttributeModifier.Operation.MULTIPLY_TOTAL;
        }
    }
}
