// Stand-in for Minecraft 1.20.1's AbstractArrow (net.minecraft.world.entity.projectile): base damage.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Holds only a base damage, starting at 2.0 as in vanilla; the arrow never flies or hits.
 */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /** getBaseDamage / setBaseDamage */
    public double m_36789_() { return baseDamage; }
    public void m_36781_(double damage) { baseDamage = damage; }
}
