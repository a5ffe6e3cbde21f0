// Stand-in for Minecraft 1.20.1's MobEffects (net.minecraft.world.effect): the effects westeros_core names
// (identified from how the mod uses them).
package net.minecraft.world.effect;

public class MobEffects {
    /** slowness (milk of the poppy) */
    public static final MobEffect f_19597_ = new MobEffect("minecraft:slowness", false);
    /** the second effect a master antidote removes */
    public static final MobEffect f_19604_ = new MobEffect("antidote_extra", false);
    /** regeneration (healing poultice) */
    public static final MobEffect f_19605_ = new MobEffect("minecraft:regeneration", true);
    /** resistance (the Seven) */
    public static final MobEffect f_19606_ = new MobEffect("minecraft:resistance", true);
    /** fire resistance (R'hllor) */
    public static final MobEffect f_19607_ = new MobEffect("minecraft:fire_resistance", true);
    /** water breathing (the Drowned God) */
    public static final MobEffect f_19608_ = new MobEffect("minecraft:water_breathing", true);
    /** night vision (the Old Gods) */
    public static final MobEffect f_19611_ = new MobEffect("minecraft:night_vision", true);
    /** poison (the antidote removes it) */
    public static final MobEffect f_19614_ = new MobEffect("minecraft:poison", false);
}
