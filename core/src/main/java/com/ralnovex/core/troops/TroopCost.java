/*
 * Cost of a troop as an item, an amount and a label, where a count below 1 is rejected at
 * construction.
 */
package com.ralnovex.core.troops;

import net.minecraft.world.item.Item;

public record TroopCost(Item item, int count, String label) {
  public TroopCost {
    if (count < 1) throw new IllegalArgumentException("Troop cost must be positive");
  }
}
