// Stand-in for Forge's PotionBrewEvent: cancel Pre to stop the brew.
package net.minecraftforge.event.brewing;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class PotionBrewEvent extends Event {
    private final List<ItemStack> stacks;

    public PotionBrewEvent(List<ItemStack> stacks) {
        this.stacks = stacks;
    }

    public static class Pre extends PotionBrewEvent {
        public Pre(List<ItemStack> stacks) {
            super(stacks);
        }
    }
}
