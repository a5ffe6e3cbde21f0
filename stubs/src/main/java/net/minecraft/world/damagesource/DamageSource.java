// Stand-in for Minecraft 1.20.1's DamageSource (net.minecraft.world.damagesource): what dealt damage.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    @Nullable private final Entity direct, causing;

    /** direct: the entity that hit (an arrow, or the attacker itself); causing: who is to blame (the shooter). */
    public DamageSource(String msgId, @Nullable Entity direct, @Nullable Entity causing) {
        this.msgId = msgId;
        this.direct = direct;
        this.causing = causing;
    }

    /** getEntity: the entity responsible */
    @Nullable public Entity m_7639_() { return causing; }

    /** getDirectEntity */
    @Nullable public Entity m_7640_() { return direct; }
}
