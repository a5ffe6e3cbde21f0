/*
 * Loads player class definitions from classes.json in the Forge config directory, writing a
 * default set first when the file is missing. load parses the file with Gson, validates each
 * entry, normalizes ids and rejects duplicates, then publishes an ordered list and an id lookup
 * map through volatile fields that all and find read without locking. Before the first successful
 * load both views are empty, and a failed load leaves the views already published in place.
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

import net.minecraftforge.fml.loading.FMLPaths;

public final class ClassManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path DIRECTORY = FMLPaths.CONFIGDIR.get().resolve("westeros_core");

    private static final Path FILE = DIRECTORY.resolve("classes.json");

    /**
     * Published in file order and replaced as a whole by load, never changed in place.
     */
    private static volatile List<ClassDefinition> classes = List.of();

    /**
     * Keys are normalized ids, so every lookup has to pass through normalize, as find does.
     */
    private static volatile Map<String, ClassDefinition> byId = Map.of();

    private ClassManager() {
    }

    /**
     * Synchronized so two reloads cannot interleave; readers are not blocked and keep the old
     * views until the assignments at the end. Validation failures surface as IllegalStateException
     * and I/O failures as a wrapped RuntimeException, and both propagate to the caller.
     */
    public static synchronized void load() {
        try {
            Files.createDirectories(DIRECTORY);

            // Defaults are written only when the file is missing; an existing file, even an
            // invalid one, is never overwritten.
            if (Files.notExists(FILE)) {
                writeDefaults();
            }

            ClassConfig config;

            try (Reader reader = Files.newBufferedReader(FILE)) {
                config = GSON.fromJson(reader, ClassConfig.class);
            }

            // Gson returns null for an empty file, and an empty classes array is rejected too, so
            // a successful load always yields at least one class.
            if (config == null || config.classes == null || config.classes.isEmpty()) {
                throw new IllegalStateException("classes.json contains no classes");
            }

            Map<String, ClassDefinition> rebuilt = new LinkedHashMap<>();

            for (ClassDefinition playerClass : config.classes) {
                validate(playerClass);

                // validate has already rejected null or blank ids, so normalize cannot fail here.
                // Duplicates are checked after normalizing: "Knight" and " knight " both become
                // "knight", and the second one fails.
                String normalized = normalize(playerClass.id);

                if (rebuilt.containsKey(normalized)) {
                    throw new IllegalStateException("Duplicate class id: " + playerClass.id);
                }

                // The entry is rewritten with its normalized id, so callers of all see the same
                // key that find uses.
                playerClass.id = normalized;

                rebuilt.put(normalized, playerClass);
            }

            // Both views come from the same LinkedHashMap, so the list keeps the order the classes
            // have in the file.
            classes = Collections.unmodifiableList(new ArrayList<>(rebuilt.values()));
            byId = Collections.unmodifiableMap(rebuilt);
        } catch (IOException exception) {
            throw new RuntimeException("Unable to load Westeros Core class config", exception);
        }
    }

    public static List<ClassDefinition> all() {
        return classes;
    }

    /**
     * Null gives an empty result instead of throwing; other input is normalized first, so " Knight
     * " finds the "knight" entry.
     */
    public static Optional<ClassDefinition> find(String id) {
        if (id == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(byId.get(normalize(id)));
    }

    public static Path configFile() {
        return FILE;
    }

    /**
     * Lowercases with the root locale so the result does not depend on the system language. Only
     * the space character becomes an underscore ("Sea Captain" becomes "sea_captain"); other inner
     * whitespace is kept.
     */
    private static String normalize(String id) {
        return id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    private static void validate(ClassDefinition playerClass) {
        if (playerClass == null) {
            throw new IllegalStateException("Class entry cannot be null");
        }

        if (playerClass.id == null || playerClass.id.isBlank()) {
            throw new IllegalStateException("Class id cannot be blank");
        }

        if (playerClass.name == null || playerClass.name.isBlank()) {
            throw new IllegalStateException("Class name cannot be blank for " + playerClass.id);
        }

        // A missing perks array becomes an empty list, so the next check reports it as a missing
        // perk instead of throwing a NullPointerException.
        if (playerClass.perks == null) {
            playerClass.perks = new ArrayList<>();
        }

        if (playerClass.perks.isEmpty()) {
            throw new IllegalStateException("Missing perk for " + playerClass.id);
        }

        for (ClassDefinition.Modifier modifier : playerClass.perks) {
            if (modifier == null) {
                throw new IllegalStateException("Null perk for " + playerClass.id);
            }

            if (modifier.type == null || modifier.type.isBlank()) {
                throw new IllegalStateException("Missing perk type for " + playerClass.id);
            }

            if (modifier.label == null || modifier.label.isBlank()) {
                throw new IllegalStateException("Missing perk label for " + playerClass.id);
            }

            // Only attribute perks, with the type compared case-insensitively, need attribute and
            // operation; any other type skips these checks, which is how custom perks pass with an
            // empty attribute.
            if ("attribute".equalsIgnoreCase(modifier.type)) {
                if (modifier.attribute == null || modifier.attribute.isBlank()) {
                    throw new IllegalStateException("Missing attribute for " + playerClass.id);
                }

                if (modifier.operation == null || modifier.operation.isBlank()) {
                    throw new IllegalStateException("Missing operation for " + playerClass.id);
                }
            }
        }
    }

    /**
     * Builds six sample classes, five with custom perks and one with an attribute perk, and writes
     * them pretty-printed. Amounts are fractions: 0.05 is labelled +5% and 0.10 is labelled +10%.
     */
    private static void writeDefaults() throws IOException {
        ClassConfig config = new ClassConfig();

        config.version = 1;

        config.classes.add(playerClass(
                "knight",
                "Knight",
                "A trained warrior who excels in close combat.",
                custom("melee_damage", "+5% Melee Damage", 0.05D)
        ));

        config.classes.add(playerClass(
                "archer",
                "Archer",
                "A ranged fighter skilled with the bow.",
                custom("bow_damage", "+5% Bow Damage", 0.05D)
        ));

        config.classes.add(playerClass(
                "maester",
                "Maester",
                "A learned healer and adviser trained in medicine and knowledge.",
                custom("healing_received", "+10% Healing Received", 0.10D)
        ));

        config.classes.add(playerClass(
                "merchant",
                "Merchant",
                "A trader who thrives on wealth, negotiation and connections.",
                custom("influence", "+10% Influence", 0.10D)
        ));

        config.classes.add(playerClass(
                "smith",
                "Smith",
                "A craftsman skilled at working metal and supplying a household.",
                custom("smelting_yield", "+10% Chance for an Extra Smelted Ingot", 0.10D)
        ));

        config.classes.add(playerClass(
                "sailor",
                "Sailor",
                "A seafarer at home on rivers, coasts and open water.",
                attribute("+10% Swim Speed", "forge:swim_speed", 0.10D)
        ));

        try (Writer writer = Files.newBufferedWriter(FILE)) {
            GSON.toJson(config, writer);
        }
    }

    private static ClassDefinition playerClass(
            String id,
            String name,
            String subtitle,
            ClassDefinition.Modifier... perks
    ) {
        ClassDefinition result = new ClassDefinition();

        result.id = id;
        result.name = name;
        result.subtitle = subtitle;
        // Copied into a mutable list so the perks stay editable; List.of throws if any perk passed
        // in is null.
        result.perks = new ArrayList<>(List.of(perks));

        return result;
    }

    /**
     * Builds a perk that validate treats as an attribute modifier, so both attribute and operation
     * are filled in.
     */
    private static ClassDefinition.Modifier attribute(
            String label,
            String attribute,
            double amount
    ) {
        ClassDefinition.Modifier modifier = new ClassDefinition.Modifier();

        modifier.type = "attribute";
        modifier.label = label;
        modifier.attribute = attribute;
        modifier.amount = amount;
        modifier.operation = "MULTIPLY_TOTAL";

        return modifier;
    }

    /**
     * Builds a perk whose type string is its identifier; attribute stays empty and operation keeps
     * its default, which validate accepts because the type is not "attribute".
     */
    private static ClassDefinition.Modifier custom(
            String type,
            String label,
            double amount
    ) {
        ClassDefinition.Modifier modifier = new ClassDefinition.Modifier();

        modifier.type = type;
        modifier.label = label;
        modifier.amount = amount;

        return modifier;
    }

}
