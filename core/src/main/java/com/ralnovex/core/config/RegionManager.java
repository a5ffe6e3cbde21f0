/*
 * Loads the region list from regions.json in the westeros_core config folder and writes a built-in
 * set of nine regions first when the file is absent. Each entry is then validated, its id is
 * normalized, and the result is published as two immutable snapshots: an ordered list and an id
 * map. Readers use all() and find() without locking, while load(), setSpawn() and clearSpawn() are
 * synchronized on the class. Spawn edits change the published RegionDefinition objects in place
 * and then rewrite the whole file at version 2. Lookups find nothing until load() has run, because
 * both snapshots start empty.
 */
package com.ralnovex.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.fml.loading.FMLPaths;

public final class RegionManager {
    /**
     * One pretty-printing Gson instance serves both reading and writing, so every file this class
     * saves is indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path DIRECTORY = FMLPaths.CONFIGDIR.get().resolve("westeros_core");
    private static final Path FILE = DIRECTORY.resolve("regions.json");
    /**
     * Both snapshots are replaced as whole references only at the end of a successful load, and
     * volatile lets the unsynchronized readers in all() and find() see the new references.
     */
    private static volatile List<RegionDefinition> regions = List.of();
    private static volatile Map<String, RegionDefinition> byId = Map.of();

    private RegionManager() {
    }

    /**
     * A validation failure throws IllegalStateException before the snapshots are reassigned, so
     * the regions loaded earlier stay in effect. Only IOException is caught and wrapped in
     * RuntimeException.
     */
    public static synchronized void load() {
        try {
            Files.createDirectories(DIRECTORY);
            // Defaults are written only when the file is missing, and they are then read back
            // through the same path as a hand-edited file.
            if (Files.notExists(FILE)) {
                writeDefaults();
            }
            RegionConfig config;
            try (Reader reader = Files.newBufferedReader(FILE)) {
                config = GSON.fromJson(reader, RegionConfig.class);
            }
            // A missing or empty region list is rejected before the version check, so an
            // old-version file with no regions fails instead of being upgraded.
            if (config == null || config.regions == null || config.regions.isEmpty()) {
                throw new IllegalStateException("regions.json contains no regions");
            }
            // Older configs are backed up and replaced by the current defaults.
            if (config.version == null || config.version < 2) {
                // REPLACE_EXISTING overwrites any earlier backup, and the regions from the old
                // file are dropped in favour of the defaults.
                Path backup = DIRECTORY.resolve("regions-v1-backup.json");
                Files.copy(FILE, backup, StandardCopyOption.REPLACE_EXISTING);
                writeDefaults();
                try (Reader reader = Files.newBufferedReader(FILE)) {
                    config = GSON.fromJson(reader, RegionConfig.class);
                }
            }
            // LinkedHashMap keeps the file's order, and that order becomes the order returned by
            // all().
            Map<String, RegionDefinition> rebuilt = new LinkedHashMap<>();
            for (RegionDefinition region : config.regions) {
                validate(region);
                // For example, " Iron Islands " becomes "iron_islands", and entries "North" and
                // "north" collide here and raise the duplicate error.
                String normalized = normalize(region.id);
                if (rebuilt.containsKey(normalized)) {
                    throw new IllegalStateException("Duplicate region id: " + region.id);
                }
                // The stored id is rewritten to its normalized form, so later saves write
                // normalized ids back to the file.
                region.id = normalized;
                rebuilt.put(normalized, region);
            }
            // The list is built from the map's values, so both snapshots hold the same
            // RegionDefinition objects that setSpawn later edits.
            regions = Collections.unmodifiableList(new ArrayList<>(rebuilt.values()));
            byId = Collections.unmodifiableMap(rebuilt);
        } catch (IOException exception) {
            throw new RuntimeException("Unable to load Westeros Core region config", exception);
        }
    }

    public static List<RegionDefinition> all() {
        return regions;
    }

    /**
     * A null id yields an empty result. Any other id is normalized the same way as on load, so
     * find("Iron Islands") matches the entry stored as "iron_islands".
     */
    public static Optional<RegionDefinition> find(String id) {
        if (id == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(byId.get(normalize(id)));
    }

    public static Path configFile() {
        return FILE;
    }

    /**
     * Returns false without saving for an unknown region or a blank dimension. Otherwise it edits
     * the shared object, which all() and find() reflect at once, and rewrites the file.
     * Coordinates and angles are not range-checked.
     */
    public static synchronized boolean setSpawn(String regionId, String dimension, double x, double y, double z, float yaw, float pitch) {
        RegionDefinition region = byId.get(normalize(regionId));
        if (region == null || dimension == null || dimension.isBlank()) {
            return false;
        }
        region.spawn.configured = true;
        region.spawn.dimension = dimension;
        region.spawn.x = x;
        region.spawn.y = y;
        region.spawn.z = z;
        region.spawn.yaw = yaw;
        region.spawn.pitch = pitch;
        saveCurrent();
        return true;
    }

    /**
     * Only the configured flag is cleared. The stored dimension, coordinates and angles stay in
     * the file.
     */
    public static synchronized boolean clearSpawn(String regionId) {
        RegionDefinition region = byId.get(normalize(regionId));
        if (region == null) return false;
        region.spawn.configured = false;
        saveCurrent();
        return true;
    }

    /**
     * Serializes the regions snapshot, which holds the same objects as byId, so edits made through
     * byId are included. The version is always written as 2, so a later load() does not trigger
     * the backup-and-replace step.
     */
    private static void saveCurrent() {
        try {
            Files.createDirectories(DIRECTORY);
            RegionConfig config = new RegionConfig();
            config.version = 2;
            config.regions = new ArrayList<>(regions);
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            throw new RuntimeException("Unable to save Westeros Core region config", exception);
        }
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the default locale. Only spaces become
     * underscores, not tabs or hyphens, and a null id throws NullPointerException at trim().
     */
    private static String normalize(String id) {
        return id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * A null buff or debuff list is first replaced by an empty one, so it is reported as a missing
     * buff or debuff rather than failing with NullPointerException. Every region needs at least
     * one of each.
     */
    private static void validate(RegionDefinition r) {
        if (r == null) throw new IllegalStateException("Region entry cannot be null");
        if (r.id == null || r.id.isBlank()) throw new IllegalStateException("Region id cannot be blank");
        if (r.name == null || r.name.isBlank()) throw new IllegalStateException("Region name cannot be blank for " + r.id);
        if (r.spawn == null) throw new IllegalStateException("Missing spawn for " + r.id);
        if (r.spawn.dimension == null || r.spawn.dimension.isBlank()) {
            throw new IllegalStateException("Missing dimension for " + r.id);
        }
        if (r.buffs == null) r.buffs = new ArrayList<>();
        if (r.debuffs == null) r.debuffs = new ArrayList<>();
        if (r.buffs.isEmpty()) throw new IllegalStateException("Missing buff for " + r.id);
        if (r.debuffs.isEmpty()) throw new IllegalStateException("Missing debuff for " + r.id);
        for (RegionDefinition.Modifier modifier : r.buffs) {
            validateModifier(r.id, "buff", modifier);
        }
        for (RegionDefinition.Modifier modifier : r.debuffs) {
            validateModifier(r.id, "debuff", modifier);
        }
    }

    /**
     * Type and label are always required. Attribute and operation are checked only when the type
     * equals "attribute" ignoring case, so a custom type such as "mining_speed" passes with just a
     * type and a label.
     */
    private static void validateModifier(String region, String group, RegionDefinition.Modifier modifier) {
        if (modifier == null) throw new IllegalStateException("Null " + group + " for " + region);
        if (modifier.type == null || modifier.type.isBlank()) {
            throw new IllegalStateException("Missing modifier type for " + region + " " + group);
        }
        if (modifier.label == null || modifier.label.isBlank()) {
            throw new IllegalStateException("Missing modifier label for " + region + " " + group);
        }
        if ("attribute".equalsIgnoreCase(modifier.type)) {
            if (modifier.attribute == null || modifier.attribute.isBlank()) {
                throw new IllegalStateException("Missing attribute for " + region + " " + group);
            }
            if (modifier.operation == null || modifier.operation.isBlank()) {
                throw new IllegalStateException("Missing operation for " + region + " " + group);
            }
        }
    }

    /**
     * Writes version 2 with nine regions, all spawning in minecraft:overworld. The Reach is the
     * only entry with two buffs. The add calls rely on a new RegionConfig starting with a non-null
     * regions list.
     */
    private static void writeDefaults() throws IOException {
        RegionConfig config = new RegionConfig();
        config.version = 2;
        config.regions.add(region("north", "The North", "Hardy folk shaped by cold, distance and long winters.", 0.5, 100, -3000.5,
                buffs(attribute("+5% Health", "minecraft:generic.max_health", 0.05)),
                debuffs(attribute("-5% Movement Speed", "minecraft:generic.movement_speed", -0.05))));
        config.regions.add(region("riverlands", "The Riverlands", "Hunters and bowmen raised among rivers, roads and contested lands.", 500.5, 90, 0.5,
                buffs(custom("bow_damage", "+5% Bow Damage", 0.05)),
                debuffs(attribute("-5% Armour", "minecraft:generic.armor", -0.05))));
        config.regions.add(region("vale", "The Vale", "Defenders of mountain passes and formidable strongholds.", 2500.5, 120, -1500.5,
                buffs(attribute("+5% Armour", "minecraft:generic.armor", 0.05)),
                debuffs(custom("mining_speed", "-5% Mining Speed", -0.05))));
        config.regions.add(region("iron_islands", "The Iron Islands", "Seaborne raiders who prize strength, axes and the Old Way.", -4000.5, 90, 500.5,
                buffs(custom("axe_damage", "+5% Axe Damage", 0.05)),
                debuffs(attribute("-5% Armour", "minecraft:generic.armor", -0.05))));
        config.regions.add(region("westerlands", "The Westerlands", "A wealthy land of mines, metals and powerful houses.", -2500.5, 100, 0.5,
                buffs(custom("mining_speed", "+10% Mining Speed", 0.10)),
                debuffs(custom("farming", "-10% Farming", -0.10))));
        config.regions.add(region("crownlands", "The Crownlands", "The political heart of the realm, shaped by court and commerce.", 0.5, 90, 1200.5,
                buffs(custom("influence", "+10% Influence", 0.10)),
                debuffs(attribute("-5% Health", "minecraft:generic.max_health", -0.05))));
        config.regions.add(region("stormlands", "The Stormlands", "Fierce warriors hardened by storms and generations of war.", 1500.5, 100, 2200.5,
                buffs(attribute("+5% Damage", "minecraft:generic.attack_damage", 0.05)),
                debuffs(attribute("-5% Movement Speed", "minecraft:generic.movement_speed", -0.05))));
        config.regions.add(region("reach", "The Reach", "The fertile breadbasket of Westeros and a center of wealth and chivalry.", -1000.5, 90, 2500.5,
                buffs(custom("farming", "+5% Farming", 0.05), custom("influence", "+5% Influence", 0.05)),
                debuffs(custom("mining_speed", "-10% Mining Speed", -0.10))));
        config.regions.add(region("dorne", "Dorne", "Swift and resilient people accustomed to heat and long distances.", 500.5, 90, 4000.5,
                buffs(attribute("+10% Movement Speed", "minecraft:generic.movement_speed", 0.10)),
                debuffs(attribute("-5% Health", "minecraft:generic.max_health", -0.05))));
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            GSON.toJson(config, writer);
        }
    }

    /**
     * Leaves spawn.configured, yaw and pitch at the defaults of a new RegionDefinition, and relies
     * on that new object already holding a spawn.
     */
    private static RegionDefinition region(String id, String name, String subtitle, double x, double y, double z,
                                           List<RegionDefinition.Modifier> buffs, List<RegionDefinition.Modifier> debuffs) {
        RegionDefinition r = new RegionDefinition();
        r.id = id;
        r.name = name;
        r.subtitle = subtitle;
        r.spawn.dimension = "minecraft:overworld";
        r.spawn.x = x;
        r.spawn.y = y;
        r.spawn.z = z;
        r.buffs = buffs;
        r.debuffs = debuffs;
        return r;
    }

    /**
     * Copies into an ArrayList so the list stays mutable after List.of, which also rejects null
     * elements.
     */
    private static List<RegionDefinition.Modifier> buffs(RegionDefinition.Modifier... modifiers) {
        return new ArrayList<>(List.of(modifiers));
    }

    private static List<RegionDefinition.Modifier> debuffs(RegionDefinition.Modifier... modifiers) {
        return new ArrayList<>(List.of(modifiers));
    }

    /**
     * Attribute modifiers always use the MULTIPLY_TOTAL operation with the given fraction, for
     * example 0.05 for "+5% Health".
     */
    private static RegionDefinition.Modifier attribute(String label, String attribute, double amount) {
        RegionDefinition.Modifier modifier = new RegionDefinition.Modifier();
        modifier.type = "attribute";
        modifier.label = label;
        modifier.attribute = attribute;
        modifier.amount = amount;
        modifier.operation = "MULTIPLY_TOTAL";
        return modifier;
    }

    /**
     * Leaves attribute and operation unset, which validateModifier accepts for any type other than
     * "attribute".
     */
    private static RegionDefinition.Modifier custom(String type, String label, double amount) {
        RegionDefinition.Modifier modifier = new RegionDefinition.Modifier();
        modifier.type = type;
        modifier.label = label;
        modifier.amount = amount;
        return modifier;
    }
}
