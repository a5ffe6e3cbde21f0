// Stand-in for Minecraft 1.20.1's Player (net.minecraft.world.entity.player): profile, inventory, abilities, drops.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Takes its UUID from the profile and routes the hand and armour slots to one Inventory.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    @Override public String m_6302_() { return profile.getName(); }

    /** displayClientMessage(message, actionBar): nothing here; ServerPlayer records it. */
    public void m_5661_(Component message, boolean actionBar) { }

    /** drop(stack, throwRandomly): the stack becomes an item entity at the player's feet, joined to the level. */
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean throwRandomly) {
        if (stack == null || stack.m_41619_()) return null;
        // throwRandomly is ignored, and the item appears at the player's feet with no motion,
        // whereas vanilla throws it from near eye height.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        return m_9236_() != null && m_9236_().m_7967_(item) ? item : null;
    }

    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack s = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, s);
            case OFFHAND -> inventory.f_35976_.set(0, s);
            default -> inventory.armor.set(slot.getIndex(), s);
        }
    }

    @Override public CompoundTag saveData() {
        // Only the inventory and the selected slot are added here, whereas vanilla's player save
        // also holds abilities, experience and food.
        CompoundTag tag = super.saveData();
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128405_("SelectedItemSlot", inventory.selected);
        return tag;
    }

    @Override public void loadData(CompoundTag tag) {
        super.loadData(tag);
        inventory.load(tag.m_128437_("Inventory", 10));
        inventory.selected = tag.m_128451_("SelectedItemSlot");
    }

    @Override public String toString() { return profile.getName(); }
}
