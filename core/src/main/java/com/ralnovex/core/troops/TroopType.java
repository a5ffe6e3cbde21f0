/*
 * Defines the four troop kinds a House can muster. Each has a Recruits entity id, combat stats, a
 * capacity cost, a treasury cost and a list of item costs. TroopService reads capacityCost,
 * treasuryCostStars and costs when mustering, byId turns player input into a type, and the two
 * description methods build display text from the same fields.
 */
package com.ralnovex.core.troops;

import com.ralnovex.core.economy.EconomyService;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.world.item.Items;

public enum TroopType {
    /**
     * Arguments in order: id, display name, Recruits entity id, base health, melee and ranged
     * damage multipliers, knockback resistance bonus, capacity cost, treasury cost in stars, and
     * item costs.
     */
    LEVY(
            "levy",
            "Levy",
            "recruits:recruit",
            16.0D,
            1.00D,
            1.00D,
            0.00D,
            1,
            5,
            List.of(
                    new TroopCost(Items.f_42416_, 4, "Iron"),
                    new TroopCost(Items.f_42406_, 8, "Bread")
            )
    ),
    MAN_AT_ARMS(
            "man_at_arms",
            "Man-at-Arms",
            "recruits:recruit_shieldman",
            18.0D,
            1.05D,
            1.00D,
            0.05D,
            1,
            15,
            List.of(
                    new TroopCost(Items.f_42416_, 10, "Iron"),
                    new TroopCost(Items.f_42454_, 4, "Leather"),
                    new TroopCost(Items.f_42406_, 8, "Bread")
            )
    ),
    ARCHER(
            "archer",
            "Archer",
            "recruits:bowman",
            16.0D,
            1.00D,
            1.05D,
            0.00D,
            1,
            10,
            List.of(
                    new TroopCost(Items.f_42416_, 6, "Iron"),
                    new TroopCost(Items.f_42411_, 1, "Bow"),
                    new TroopCost(Items.f_42412_, 16, "Arrows"),
                    new TroopCost(Items.f_42406_, 8, "Bread")
            )
    ),
    /**
     * The only type costing 2 capacity, and the one with the highest treasury cost, 25.
     */
    KNIGHT(
            "knight",
            "Knight",
            "recruits:horseman",
            22.0D,
            1.10D,
            1.00D,
            0.10D,
            2,
            25,
            List.of(
                    new TroopCost(Items.f_42416_, 24, "Iron"),
                    new TroopCost(Items.f_42454_, 8, "Leather"),
                    new TroopCost(Items.f_42450_, 1, "Saddle"),
                    new TroopCost(Items.f_42406_, 16, "Bread")
            )
    );

    private final String id;
    private final String displayName;
    private final String recruitsEntityId;
    private final double baseHealth;
    private final double meleeDamageMultiplier;
    private final double rangedDamageMultiplier;
    private final double knockbackResistanceBonus;
    private final int capacityCost;
    private final int treasuryCostStars;
    private final List<TroopCost> costs;

    TroopType(String id, String displayName, String recruitsEntityId, double baseHealth, double meleeDamageMultiplier, double rangedDamageMultiplier, double knockbackResistanceBonus, int capacityCost, int treasuryCostStars, List<TroopCost> costs) {
        this.id = id;
        this.displayName = displayName;
        this.recruitsEntityId = recruitsEntityId;
        this.baseHealth = baseHealth;
        this.meleeDamageMultiplier = meleeDamageMultiplier;
        this.rangedDamageMultiplier = rangedDamageMultiplier;
        this.knockbackResistanceBonus = knockbackResistanceBonus;
        // Clamped to at least 1, which keeps the division in TroopService.muster from dividing by
        // zero; the treasury cost below is clamped to at least 0.
        this.capacityCost = Math.max(1, capacityCost);
        this.treasuryCostStars = Math.max(0, treasuryCostStars);
        // List.copyOf gives an unmodifiable copy, so costs() hands out a list that callers cannot
        // change.
        this.costs = List.copyOf(costs);
    }

    public String id() { return id; }
    public String displayName() { return displayName; }
    public String recruitsEntityId() { return recruitsEntityId; }
    public double baseHealth() { return baseHealth; }
    public double meleeDamageMultiplier() { return meleeDamageMultiplier; }
    public double rangedDamageMultiplier() { return rangedDamageMultiplier; }
    public double knockbackResistanceBonus() { return knockbackResistanceBonus; }
    public int capacityCost() { return capacityCost; }

    public int treasuryCostStars() { return treasuryCostStars; }
    public List<TroopCost> costs() { return costs; }
    /**
     * Levy reads "4 Iron, 8 Bread, " followed by 5 formatted by formatCompact and " from House
     * Treasury".
     */
    public String costDescription() {
        String resources = costs.stream().map(c -> c.count() + " " + c.label()).reduce((a,b) -> a + ", " + b).orElse("No resources");
        if (treasuryCostStars <= 0) return resources;
        return resources + ", " + EconomyService.formatCompact(treasuryCostStars) + " from House Treasury";
    }
    public String statDescription() {
        // ARCHER always gets the fixed ranged text. Other types show their melee bonus as a
        // rounded percentage: Knight's 1.10 gives "+10% melee damage", and Levy's 1.00 gives
        // "normal damage".
        String damage = this == ARCHER
                ? "+5% ranged damage"
                : (meleeDamageMultiplier > 1.0D ? "+" + Math.round((meleeDamageMultiplier - 1.0D) * 100.0D) + "% melee damage" : "normal damage");
        String kb = knockbackResistanceBonus > 0.0D ? ", +" + Math.round(knockbackResistanceBonus * 100.0D) + "% knockback resistance" : "";
        // Health is truncated to int; Knight reads "22 HP, +10% melee damage, +10% knockback
        // resistance, 2 capacity".
        return ((int) baseHealth) + " HP, " + damage + kb + ", " + capacityCost + " capacity";
    }

    public static Optional<TroopType> byId(String value) {
        if (value == null) return Optional.empty();
        // Input is trimmed and lower-cased with the root locale, and hyphens and spaces become
        // underscores, so " Man-At-Arms " matches man_at_arms.
        String normalized = value.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        return Arrays.stream(values()).filter(type -> type.id.equals(normalized)).findFirst();
    }
}
