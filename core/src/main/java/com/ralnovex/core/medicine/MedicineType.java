/*
 * Lists the four medicines that can be prepared, with the data MedicineService uses to gate and
 * reward preparation: lookup id, display name, minimum Maester rank, class XP and an ingredient
 * text for players to read. item() maps each constant to its registered item, and byId resolves
 * names typed by users to a constant.
 */
package com.ralnovex.core.medicine;

import com.ralnovex.core.registry.ModItems;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.world.item.Item;

public enum MedicineType
{
    /**
     * Arguments in order are id, display name, required rank, XP reward and cost text. Antidote
     * and Milk of the Poppy both need rank 3.
     */
    BANDAGE("bandage", "Bandage", 1, 1, "2 Paper + 1 String"),
    HEALING_POULTICE("healing_poultice", "Healing Poultice", 2, 2, "1 Bandage + 1 Dandelion + 1 Wheat"),
    ANTIDOTE("antidote", "Antidote", 3, 3, "1 Bandage + 1 Spider Eye + 1 Brown Mushroom"),
    MILK_OF_THE_POPPY("milk_of_the_poppy", "Milk of the Poppy", 3, 4, "1 Poppy + 1 Sugar + 1 Glass Bottle");

    private final String id;
    private final String displayName;
    private final int requiredRank;
    private final int xpReward;
    /**
     * Display text only. The ingredients actually consumed come from MedicineService.costs and
     * must be changed there too.
     */
    private final String costDescription;

    MedicineType(String id, String displayName, int requiredRank, int xpReward, String costDescription)
    {
        this.id = id;
        this.displayName = displayName;
        this.requiredRank = requiredRank;
        this.xpReward = xpReward;
        this.costDescription = costDescription;
    }

    public String id()
    {
        return id;
    }

    public String displayName()
    {
        return displayName;
    }

    public int requiredRank()
    {
        return requiredRank;
    }

    public int xpReward()
    {
        return xpReward;
    }

    public String costDescription()
    {
        return costDescription;
    }

    public Item item()
    {
        // Calls get() on the ModItems entry on every call. Nothing is cached in the enum.
        return switch (this)
        {
            case BANDAGE -> ModItems.BANDAGE.get();
            case HEALING_POULTICE -> ModItems.HEALING_POULTICE.get();
            case ANTIDOTE -> ModItems.ANTIDOTE.get();
            case MILK_OF_THE_POPPY -> ModItems.MILK_OF_THE_POPPY.get();
        };
    }

    public static Optional<MedicineType> byId(String id)
    {
        if (id == null)
        {
            return Optional.empty();
        }
        // For example, "  Milk Of The Poppy " becomes "milk_of_the_poppy". Only spaces are
        // replaced, so a hyphen or tab inside the name makes the lookup fail.
        String normalized = id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        for (MedicineType type : values())
        {
            if (type.id.equals(normalized))
            {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }
}
