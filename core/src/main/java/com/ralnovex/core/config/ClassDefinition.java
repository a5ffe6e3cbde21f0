/*
 * Describes one player class: id, display name, subtitle and perk modifiers, where a perk's type
 * decides which other fields ClassManager.validate requires.
 */
package com.ralnovex.core.config;

import java.util.ArrayList;
import java.util.List;

public class ClassDefinition {

    public String id = "";

    public String name = "";

    public String subtitle = "";

    public List<Modifier> perks = new ArrayList<>();

    public static class Modifier {

        public String type = "attribute";

        public String label = "";

        public String attribute = "";

        public double amount = 0D;

        public String operation = "MULTIPLY_TOTAL";
    }

}
