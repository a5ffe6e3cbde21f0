/*
 * Reads equipment.json, which maps each region id to a list of armour item ids, and inverts it
 * into an item-to-region lookup that requiredRegion checks for an ItemStack. load writes a default
 * file when none exists, checks each region key with RegionManager.find, parses each item id and
 * stops at the first bad entry. A successful load therefore depends on the regions RegionManager
 * holds when it runs. Until the first successful load the lookup is empty and no item has a
 * required region.
 */
package com.ralnovex.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/** Loads region-to-armour restrictions and maps each item id to its required region. */
public final class EquipmentRestrictionManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path DIRECTORY = FMLPaths.CONFIGDIR.get().resolve("westeros_core");

    private static final Path FILE = DIRECTORY.resolve("equipment.json");

    /**
     * Keyed by parsed item id, and each item maps to at most one region.
     */
    private static volatile Map<ResourceLocation, String> armourRegionByItem = Map.of();

    private EquipmentRestrictionManager() {}

    public static synchronized void load() {
        try {
            Files.createDirectories(DIRECTORY);
            if (Files.notExists(FILE)) writeDefaults();

            EquipmentRestrictionConfig config;
            try (Reader reader = Files.newBufferedReader(FILE)) {
                config = GSON.fromJson(reader, EquipmentRestrictionConfig.class);
            }

            // Gson returns null for an empty file; a missing regionArmor object instead means no
            // restrictions at all.
            if (config == null) throw new IllegalStateException("equipment.json is empty");
            if (config.regionArmor == null) config.regionArmor = new LinkedHashMap<>();

            Map<ResourceLocation, String> rebuilt = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : config.regionArmor.entrySet()) {
                // Keys are normalized before the lookup, so "Iron Islands" is stored as
                // "iron_islands".
                String regionId = normalize(entry.getKey());
                if (RegionManager.find(regionId).isEmpty()) {
                    throw new IllegalStateException("Unknown region in equipment.json: " + entry.getKey());
                }
                // A null item list counts as empty: the region is still checked but adds no items.
                for (String rawId : entry.getValue() == null ? List.<String>of() : entry.getValue()) {
                    ResourceLocation itemId = ResourceLocation.m_135820_(rawId);
                    // A null parse result counts as an invalid id and aborts the whole load.
                    if (itemId == null) {
                        throw new IllegalStateException("Invalid item id in equipment.json: " + rawId);
                    }
                    // The same item listed twice under one region is allowed, because put returns
                    // that same region; only a second, different region fails.
                    String previous = rebuilt.put(itemId, regionId);
                    if (previous != null && !previous.equals(regionId)) {
                        throw new IllegalStateException(itemId + " is assigned to both " + previous + " and " + regionId);
                    }
                }
            }
            // Reached only after every entry passes, so any exception leaves the previous lookup
            // in place.
            armourRegionByItem = Collections.unmodifiableMap(rebuilt);
        } catch (IOException exception) {
            throw new RuntimeException("Unable to load Westeros Core equipment config", exception);
        }
    }

    public static Optional<String> requiredRegion(ItemStack stack) {
        // An empty result means no region is required: the stack is null, m_41619_ reports true,
        // its item has no registry key, or the item is not listed.
        if (stack == null || stack.m_41619_()) return Optional.empty();
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId == null) return Optional.empty();
        return Optional.ofNullable(armourRegionByItem.get(itemId));
    }

    public static Path configFile() { return FILE; }

    private static String normalize(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * Writes nine regions. Regions with empty lists appear as editable keys but restrict nothing.
     * Each key must be known to RegionManager, or the defaults just written fail in the same load
     * call.
     */
    private static void writeDefaults() throws IOException {
        EquipmentRestrictionConfig config = new EquipmentRestrictionConfig();
        config.version = 1;
        config.regionArmor.put("north", list(
                "ekotsk:northern_helmet", "ekotsk:northern_chestplate",
                "ekotsk:northern_leggings", "ekotsk:northern_boots"));
        config.regionArmor.put("riverlands", new ArrayList<>());
        config.regionArmor.put("vale", new ArrayList<>());
        config.regionArmor.put("iron_islands", list(
                "ekotsk:greyjoy_helmet", "ekotsk:greyjoy_chestplate",
                "ekotsk:greyjoy_leggings", "ekotsk:greyjoy_boots"));
        config.regionArmor.put("westerlands", list(
                "ekotsk:lannister_helmet", "ekotsk:lannister_chestplate", "ekotsk:lannister_leggings",
                "ekotsk:lannister_lord_helmet", "ekotsk:lannister_lord_chestplate", "ekotsk:lannister_lord_leggings"));
        config.regionArmor.put("crownlands", list(
                "ekotsk:gold_cloak_helmet", "ekotsk:gold_cloak_chestplate",
                "ekotsk:gold_cloak_leggings", "ekotsk:gold_cloak_boots",
                "ekotsk:kotsk_gold_cloak_helmet", "ekotsk:kotsk_gold_cloak_chestplate",
                "ekotsk:kotsk_gold_cloak_leggings", "ekotsk:kotsk_gold_cloak_boots",
                "ekotsk:got_gold_cloak_helmet", "ekotsk:got_gold_cloak_chestplate",
                "ekotsk:got_gold_cloak_leggings"));
        config.regionArmor.put("stormlands", new ArrayList<>());
        config.regionArmor.put("reach", new ArrayList<>());
        config.regionArmor.put("dorne", list(
                "ekotsk:dornish_helmet", "ekotsk:dornish_chestplate",
                "ekotsk:dornish_leggings", "ekotsk:dornish_boots"));
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            GSON.toJson(config, writer);
        }
    }

    /**
     * Returns a mutable copy, matching the empty ArrayList entries, so every list in the default
     * map stays editable.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(List.of(values));
    }
}
