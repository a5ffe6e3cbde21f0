/*
 * Describes one region: id, display name and subtitle, a spawn point, and lists of buff and debuff
 * modifiers. Spawn starts with configured false in minecraft:overworld at 0.5, 100, 0.5, with yaw
 * and pitch 0. Modifier has the same fields and defaults as a class perk.
 */
package com.ralnovex.core.config;

import java.util.ArrayList;
import java.util.List;

public class RegionDefinition {

    public String id = "";

    public String name = "";

    public String subtitle = "";

    public Spawn spawn = new Spawn();

    public List<Modifier> buffs = new ArrayList<>();

    public List<Modifier> debuffs = new ArrayList<>();

    public static class Spawn {

        public boolean configured = false;

        public String dimension = "minecraft:overworld";

        public double x = 0.5D;

        public double y = 100D;

        public double z = 0.5D;

        public float yaw = 0F;

        public float pitch = 0F;
    }

    public static class Modifier {

        public String type = "attribute";

        public String label = "";

        public String attribute = "";

        public double amount = 0D;

        public String operation = "MULTIPLY_TOTAL";
    }

}
