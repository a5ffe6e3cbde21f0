// Stand-in for Forge's LivingDrownEvent: handlers may change the drowning damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/**
 * Holds only the drowning flag and damage amount, without Forge's bubble count.
 */
public class LivingDrownEvent extends LivingEvent {
    private final boolean drowning;
    private float damageAmount;

    public LivingDrownEvent(LivingEntity entity, boolean drowning, float damageAmount) {
        super(entity);
        this.drowning = drowning;
        this.damageAmount = damageAmount;
    }

    public boolean isDrowning() {
        return drowning;
    }

    public float getDamageAmount() {
        return damageAmount;
    }

    public void setDamageAmount(float value) {
        damageAmount = value;
    }
}
