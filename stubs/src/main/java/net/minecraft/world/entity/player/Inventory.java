// Stand-in for Minecraft 1.20.1's Inventory (net.minecraft.world.entity.player): 36 main slots, 4 armour,
// 1 offhand (container slots 0-35, 36-39, 40).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** items */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    /** offhand */
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    /** Selected hotbar slot (0-8): the main hand. */
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    /** getContainerSize */
    public int m_6643_() { return 41; }

    /** getItem(slot) */
    public ItemStack m_8020_(int slot) {
        // Minecraft's getItem gives the empty stack for an index past 40; here such an index
        // throws IndexOutOfBoundsException.
        if (slot < 36) return f_35974_.get(slot);
        return slot < 40 ? armor.get(slot - 36) : f_35976_.get(slot - 40);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < 36) f_35974_.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else f_35976_.set(slot - 40, stack);
    }

    public ItemStack getSelected() { return f_35974_.get(selected); }

    /** setChanged */
    public void m_6596_() { }

    /** add: merges into matching stacks (selected, offhand, then main), then empty main slots. True when it all
     *  fits; otherwise the stack keeps what is left. */
    public boolean m_36054_(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        List<Integer> order = new ArrayList<>();
        order.add(selected);
        order.add(40);
        for (int i = 0; i < 36; i++) if (i != selected) order.add(i);
        for (int slot : order) merge(slot, stack);
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (!m_8020_(i).m_41619_()) continue;
            int n = Math.min(stack.m_41613_(), stack.getMaxStackSize());
            ItemStack put = stack.m_41777_();
            put.m_41764_(n);
            setItem(i, put);
            stack.m_41774_(n);
        }
        // When nothing fits for a creative (instabuild) player, Minecraft's add empties the stack
        // and returns true; this stub ignores creative mode.
        return stack.m_41619_();
    }

    private void merge(int slot, ItemStack stack) {
        ItemStack have = m_8020_(slot);
        if (stack.m_41619_() || have.m_41619_() || !have.m_150930_(stack.m_41720_())
                || !Objects.equals(have.m_41783_(), stack.m_41783_())) return;
        int n = Math.min(stack.m_41613_(), have.getMaxStackSize() - have.m_41613_());
        if (n <= 0) return;
        have.m_41769_(n);
        stack.m_41774_(n);
    }

    /** Number of items of the stack's kind across all slots. */
    public int count(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < m_6643_(); i++) if (m_8020_(i).m_150930_(item)) n += m_8020_(i).m_41613_();
        return n;
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (int i = 0; i < m_6643_(); i++) {
            if (m_8020_(i).m_41619_()) continue;
            CompoundTag tag = new CompoundTag();
            // Minecraft saves Slot as a byte, with armour at 100-103 and offhand at 150; this stub
            // writes the container index 0-40 as an int.
            tag.m_128405_("Slot", i);
            list.add(m_8020_(i).m_41739_(tag));
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < m_6643_(); i++) setItem(i, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128451_("Slot");
            if (slot >= 0 && slot < m_6643_()) setItem(slot, ItemStack.m_41712_(tag));
        }
    }
}
