// Stand-in for Minecraft 1.20.1's Attributes (net.minecraft.world.entity.ai.attributes): the vanilla
// attributes westeros_core names, registered under their ids (plus forge:swim_speed).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Attributes {
    /** generic.max_health */
    public static final Attribute f_22276_ = register("minecraft:generic.max_health", 20.0D, 1.0D, 1024.0D);
    /** generic.knockback_resistance */
    public static final Attribute f_22278_ = register("minecraft:generic.knockback_resistance", 0.0D, 0.0D, 1.0D);
    /** generic.attack_damage */
    public static final Attribute f_22281_ = register("minecraft:generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    /** generic.armor */
    public static final Attribute f_22284_ = register("minecraft:generic.armor", 0.0D, 0.0D, 30.0D);
    /**
     * Minecraft registers movement speed with a default of 0.7, not 0.1.
     */
    public static final Attribute MOVEMENT_SPEED = register("minecraft:generic.movement_speed", 0.1D, 0.0D, 1024.0D);
    /**
     * Forge keeps swim speed in ForgeMod.SWIM_SPEED, not in vanilla Attributes.
     */
    public static final Attribute SWIM_SPEED = register("forge:swim_speed", 1.0D, 0.0D, 1024.0D);

    private static Attribute register(String id, double def, double min, double max) {
        ResourceLocation key = new ResourceLocation(id);
        Attribute attribute = new Attribute("attribute.name." + key.m_135815_(), def, min, max);
        ForgeRegistries.ATTRIBUTES.register(key, attribute);
        return attribute;
    }
}
