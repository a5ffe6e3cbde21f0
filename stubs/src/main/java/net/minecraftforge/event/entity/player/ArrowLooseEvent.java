// Stand-in for Forge's ArrowLooseEvent: handlers may change the bow's charge.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Forge, this stub has no hasAmmo or getLevel.
 */
public class ArrowLooseEvent extends PlayerEvent {
    private final ItemStack bow;
    private int charge;

    public ArrowLooseEvent(Player player, ItemStack bow, int charge) {
        super(player);
        this.bow = bow;
        this.charge = charge;
    }

    public ItemStack getBow() {
        return bow;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int value) {
        charge = value;
    }
}
