/*
 * Defines a usable medicine item whose behavior depends on the MedicineType it is built with.
 * Using it calls m_6672_ for the hand. When m_5922_ runs, it applies that type's effect,
 * multiplied by 1.25 when the stack carries the master-preparation tag, and then takes one from
 * the stack. MedicineService writes the two tag keys when it prepares medicine, and the tooltip
 * reads them back to show who prepared the item and whether it is master quality.
 */
package com.ralnovex.core.medicine;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class MedicineItem extends Item
{
    /**
     * Key that holds the preparer's name. MedicineService writes it, and the tooltip shows it only
     * when it is not blank.
     */
    public static final String TAG_PREPARED_BY = "WesterosPreparedBy";
    /**
     * Boolean key. When it is true, m_5922_ multiplies effects by 1.25 and the tooltip adds a gold
     * quality line.
     */
    public static final String TAG_MASTER_PREPARATION = "WesterosMasterPreparation";
    private final MedicineType type;

    public MedicineItem(MedicineType type)
    {
        super(new Item.Properties().m_41487_(16));
        this.type = type;
    }

    public MedicineType type()
    {
        return type;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        // Calls m_6672_ for the hand and returns the held stack unchanged. The effect itself is
        // applied later, in m_5922_.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public int m_8105_(ItemStack stack)
    {
        // Milk of the poppy returns 32 and every other type returns 24, which pairs with the drink
        // animation against the eat animation below.
        return type == MedicineType.MILK_OF_THE_POPPY ? 32 : 24;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack)
    {
        return type == MedicineType.MILK_OF_THE_POPPY ? UseAnim.DRINK : UseAnim.EAT;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity)
    {
        // The effect branch runs only when m_5776_ is false on the level. The stack decrement
        // further down runs in both cases.
        if (!level.m_5776_())
        {
            // The tag is read only when m_41782_ reports one, so untagged stacks always get
            // potency 1.0.
            boolean master = stack.m_41782_() && stack.m_41783_().m_128471_(TAG_MASTER_PREPARATION);
            float potency = master ? 1.25F : 1.0F;

            switch (type)
            {
                case BANDAGE ->
                {
                    // 4.0 scaled by potency gives 4.0 normally and 5.0 for a master preparation.
                    entity.m_5634_(4.0F * potency);
                }
                case HEALING_POULTICE ->
                {
                    // Rounded to whole ticks, this gives 200 normally and 250 at 1.25 potency.
                    int duration = Math.round(200.0F * potency);
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration, 0));
                }
                case ANTIDOTE ->
                {
                    entity.m_21195_(MobEffects.f_19614_);
                    // Master preparations remove a second effect as well. Potency is not used here
                    // because removal takes no amount.
                    if (master)
                    {
                        entity.m_21195_(MobEffects.f_19604_);
                    }
                }
                case MILK_OF_THE_POPPY ->
                {
                    // Only the 8.0 amount scales, to 8.0 or 10.0. The 1200-tick effect stays
                    // fixed, which the tooltip states as 60 seconds.
                    entity.m_5634_(8.0F * potency);
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 1200, 0));
                }
            }
        }

        // One item is consumed unless the entity is a Player whose m_150110_().f_35937_ flag is
        // set.
        if (!(entity instanceof Player player) || !player.m_150110_().f_35937_)
        {
            stack.m_41774_(1);
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        // Each type has fixed text that does not show the 1.25 scaling. The master line below
        // states that scaling separately.
        switch (type)
        {
            case BANDAGE -> tooltip.add(Component.m_237113_("Restores 2 hearts.").m_130940_(ChatFormatting.GRAY));
            case HEALING_POULTICE -> tooltip.add(Component.m_237113_("Applies gentle regeneration.").m_130940_(ChatFormatting.GRAY));
            case ANTIDOTE -> tooltip.add(Component.m_237113_("Removes poison.").m_130940_(ChatFormatting.GRAY));
            case MILK_OF_THE_POPPY -> tooltip.add(Component.m_237113_("Strong healing, but causes slowness for 60 seconds.").m_130940_(ChatFormatting.GRAY));
        }

        if (stack.m_41782_())
        {
            String preparedBy = stack.m_41783_().m_128461_(TAG_PREPARED_BY);
            // A blank name adds no preparer line.
            if (!preparedBy.isBlank())
            {
                tooltip.add(Component.m_237113_("Prepared by " + preparedBy).m_130940_(ChatFormatting.DARK_GRAY));
            }
            if (stack.m_41783_().m_128471_(TAG_MASTER_PREPARATION))
            {
                tooltip.add(Component.m_237113_("Archmaester preparation: +25% effectiveness").m_130940_(ChatFormatting.GOLD));
            }
        }
    }
}
