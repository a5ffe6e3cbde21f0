// Stand-in for Minecraft 1.20.1's EntityType (net.minecraft.world.entity): a registered type with a
// factory (m_20615_ creates an entity) and a box size; the vanilla types westeros_core meets.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Player> PLAYER = register("minecraft:player", null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = register("minecraft:item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<Zombie> ZOMBIE = register("minecraft:zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<Mob> COW = register("minecraft:cow", Mob::new, 0.9F, 1.4F);
    public static final EntityType<Boat> BOAT = register("minecraft:boat", Boat::new, 1.375F, 0.5625F);
    public static final EntityType<AbstractArrow> ARROW = register("minecraft:arrow", (t, l) -> new AbstractArrow(t, l) { }, 0.5F, 0.5F);
    public static final EntityType<ThrownPotion> POTION = register("minecraft:potion", ThrownPotion::new, 0.25F, 0.25F);

    private final String id;
    private final EntityFactory<T> factory;
    private final float width, height;

    public EntityType(String id, @Nullable EntityFactory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** Host plumbing: makes a type and registers it under id (ForgeRegistries.ENTITY_TYPES). */
    public static <T extends Entity> EntityType<T> register(String id, @Nullable EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(id, factory, width, height);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), type);
        return type;
    }

    /** create(Level): a new entity of this type, or null when the type cannot be made this way (players). */
    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    @Override public String toString() { return id; }
}
