// Stand-in for Minecraft 1.20.1's Projectile (net.minecraft.world.entity.projectile): an entity with an owner.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * getOwner returns only the entity last set here and never looks the owner up by its UUID, as
 * vanilla does.
 */
public abstract class Projectile extends Entity {
    private Entity owner;
    private UUID ownerUuid;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.m_20148_();
    }

    /** getOwner */
    @Nullable public Entity m_19749_() { return owner; }
}
