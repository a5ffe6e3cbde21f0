// Stand-in for Minecraft 1.20.1's ArmorItem (net.minecraft.world.item): worn in one armour slot.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    public enum Type {
        HELMET(EquipmentSlot.HEAD, 13), CHESTPLATE(EquipmentSlot.CHEST, 16),
        LEGGINGS(EquipmentSlot.LEGS, 15), BOOTS(EquipmentSlot.FEET, 11);

        private final EquipmentSlot slot;
        private final int durabilityBase;

        Type(EquipmentSlot slot, int durabilityBase) { this.slot = slot; this.durabilityBase = durabilityBase; }
    }

    private final Type type;

    /** durabilityMultiplier is the material's (iron 15, gold 7, diamond 33, netherite 37). */
    public ArmorItem(Type type, int durabilityMultiplier, Item.Properties properties) {
        super(properties.defaultDurability(type.durabilityBase * durabilityMultiplier));
        this.type = type;
    }

    /** getEquipmentSlot: the slot the piece is worn in. */
    public EquipmentSlot m_40402_() { return type.slot; }

    /** use: puts the held piece on, swapping it with the one worn. */
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand), worn = player.m_6844_(type.slot);
        player.m_8061_(type.slot, held);
        player.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, worn);
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, worn);
    }
}
