// Stand-in for Minecraft 1.20.1's ThrownPotion (net.minecraft.world.entity.projectile).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Projectile directly and never splashes, unlike vanilla.
 */
public class ThrownPotion extends Projectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }
}
