// Stand-in for Forge's ShieldBlockEvent: handlers may spare the shield its durability loss.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Forge, the source and blocked damage have no accessors here.
 */
public class ShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    private final float blocked;
    private boolean shieldTakesDamage = true;

    public ShieldBlockEvent(LivingEntity entity, DamageSource source, float blocked) {
        super(entity);
        this.source = source;
        this.blocked = blocked;
    }

    public boolean shieldTakesDamage() {
        return shieldTakesDamage;
    }

    public void setShieldTakesDamage(boolean value) {
        shieldTakesDamage = value;
    }
}
