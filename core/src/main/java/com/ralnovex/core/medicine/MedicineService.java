/*
 * Turns a Maester's ingredients into a tagged medicine stack. prepare checks three things in
 * order: the player's class, their rank against the type's required rank, and whether each
 * ingredient count is held. Any failure returns a Result with success false and leaves the
 * inventory unchanged. Only after every check passes does it remove the ingredients, roll the
 * optional rank-IV refund, and create the medicine with the preparer's name. At rank 5 or more it
 * also sets the master flag that MedicineItem reads. Finally it adds the type's class XP and
 * builds a message from what happened.
 */
package com.ralnovex.core.medicine;

import com.ralnovex.core.classsystem.ClassRankPerks;
import com.ralnovex.core.classsystem.ClassService;
import com.ralnovex.core.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MedicineService
{
    /**
     * Outcome returned to callers. The message is a sentence meant for the player, on success and
     * on failure.
     */
    public record Result(boolean success, String message)
    {
    }

    /**
     * One ingredient requirement: an item and how many of it are consumed.
     */
    private record Cost(Item item, int count)
    {
    }

    private MedicineService()
    {
    }

    public static Result prepare(ServerPlayer player, String typeId)
    {
        // An unrecognized or null id becomes a failure Result rather than an exception. byId first
        // normalizes case, spaces and surrounding whitespace.
        MedicineType type = MedicineType.byId(typeId).orElse(null);
        if (type == null)
        {
            return new Result(false, "Unknown medicine: " + typeId);
        }
        return prepare(player, type);
    }

    public static Result prepare(ServerPlayer player, MedicineType type)
    {
        if (!ClassService.isClass(player, "maester"))
        {
            return new Result(false, "Only Maesters can prepare medicine.");
        }

        int rank = ClassRankPerks.rank(player);
        if (rank < type.requiredRank())
        {
            return new Result(false, type.displayName() + " requires Maester Rank " + roman(type.requiredRank()) + ".");
        }

        List<Cost> costs = costs(type);
        // Every count is checked before anything is removed, so a missing later ingredient cannot
        // leave earlier ones already taken.
        for (Cost cost : costs)
        {
            if (count(player, cost.item()) < cost.count())
            {
                return new Result(false, "Missing ingredients. " + type.displayName() + " requires " + type.costDescription() + ".");
            }
        }

        for (Cost cost : costs)
        {
            remove(player, cost.item(), cost.count());
        }

        // Maester Rank IV has a minor chance to preserve one ingredient.
        boolean preserved = false;
        // The roll happens after removal. At rank 4 or higher, a roll below 0.20 picks one cost
        // entry uniformly and hands back a single item of it, even when that entry cost 2. The
        // isEmpty check keeps the index draw from receiving a size of zero.
        if (rank >= 4 && !costs.isEmpty() && player.m_217043_().m_188500_() < 0.20)
        {
            Cost refundCost = costs.get(player.m_217043_().m_188503_(costs.size()));
            ItemStack refund = new ItemStack(refundCost.item());
            // If m_36054_ does not accept the stack, it is passed to m_36176_ instead.
            if (!player.m_150109_().m_36054_(refund))
            {
                player.m_36176_(refund, false);
            }
            preserved = true;
        }

        ItemStack medicine = new ItemStack(type.item());
        // Stores the profile name as the preparer, which the MedicineItem tooltip then shows.
        medicine.m_41784_().m_128359_(MedicineItem.TAG_PREPARED_BY, player.m_36316_().getName());
        // Rank 5 and above sets the flag that gives 1.25 potency on use. Rank 4 only gets the
        // refund chance.
        if (rank >= 5)
        {
            medicine.m_41784_().m_128379_(MedicineItem.TAG_MASTER_PREPARATION, true);
        }

        if (!player.m_150109_().m_36054_(medicine))
        {
            player.m_36176_(medicine, false);
        }

        // The XP comes from the type, ranging from 1 for Bandage up to 4 for Milk of the Poppy.
        ClassService.addClassXpNatural(player, type.xpReward());
        String message = "Prepared " + type.displayName() + ".";
        if (rank >= 5)
        {
            message += " Archmaester quality: +25% effectiveness.";
        }
        if (preserved)
        {
            message += " Careful preparation preserved one ingredient.";
        }
        return new Result(true, message);
    }

    /**
     * Builds the actual ingredient list for each type. The costDescription text in MedicineType is
     * separate and is not derived from this list.
     */
    private static List<Cost> costs(MedicineType type)
    {
        List<Cost> result = new ArrayList<>();
        switch (type)
        {
            case BANDAGE ->
            {
                result.add(new Cost(Items.f_42516_, 2));
                result.add(new Cost(Items.f_42401_, 1));
            }
            case HEALING_POULTICE ->
            {
                result.add(new Cost(ModItems.BANDAGE.get(), 1));
                result.add(new Cost(Items.f_41939_, 1));
                result.add(new Cost(Items.f_42405_, 1));
            }
            case ANTIDOTE ->
            {
                result.add(new Cost(ModItems.BANDAGE.get(), 1));
                result.add(new Cost(Items.f_42591_, 1));
                result.add(new Cost(Items.f_41952_, 1));
            }
            case MILK_OF_THE_POPPY ->
            {
                result.add(new Cost(Items.f_41940_, 1));
                result.add(new Cost(Items.f_42501_, 1));
                result.add(new Cost(Items.f_42590_, 1));
            }
            // An empty list means no ingredient is checked or removed, and the refund roll is
            // skipped.
            default ->
            {
            }
        }
        return result;
    }

    /**
     * Sums stack sizes over f_35974_ and f_35976_ of the inventory. No other lists are counted,
     * and remove draws from the same two.
     */
    private static int count(ServerPlayer player, Item item)
    {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_)
        {
            if (stack.m_150930_(item))
            {
                count += stack.m_41613_();
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_)
        {
            if (stack.m_150930_(item))
            {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static void remove(ServerPlayer player, Item item, int amount)
    {
        // Takes from f_35974_ first and uses f_35976_ only for what is left. For example, needing
        // 2 with 1 in each list takes 1 from each.
        int remaining = amount;
        for (ItemStack stack : player.m_150109_().f_35974_)
        {
            if (remaining <= 0)
            {
                break;
            }
            if (!stack.m_150930_(item))
            {
                continue;
            }
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
        }
        if (remaining > 0)
        {
            for (ItemStack stack : player.m_150109_().f_35976_)
            {
                if (remaining <= 0)
                {
                    break;
                }
                if (!stack.m_150930_(item))
                {
                    continue;
                }
                int take = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(take);
                remaining -= take;
            }
        }
        // Runs once after all decrements, even when nothing matched.
        player.m_150109_().m_6596_();
    }

    /**
     * Any rank outside 1 to 4 falls through to V, including 0 and values above 5.
     */
    private static String roman(int rank)
    {
        return switch (rank)
        {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> "V";
        };
    }
}
