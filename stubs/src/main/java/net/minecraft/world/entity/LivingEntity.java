// Stand-in for Minecraft 1.20.1's LivingEntity (net.minecraft.world.entity): health, attributes, effects
// and equipment, as westeros_core calls them.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private float health;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    /** getAttribute: every attribute is present, starting at its default. */
    @Nullable public AttributeInstance m_21051_(Attribute attribute) {
        return attribute == null ? null : attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** getHealth / setHealth (kept within 0..max) / getMaxHealth */
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); }
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).getValue(); }

    /** heal: LivingHealEvent may change or cancel the amount; the dead are not healed. */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.getAmount() > 0.0F && health > 0.0F) m_21153_(health + event.getAmount());
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    /** Host plumbing: damage after LivingHurtEvent; at zero health LivingDeathEvent fires (cancelled: 1 health
     *  left) and a dead non-player leaves its level as KILLED. True when damage was dealt. */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying() || isRemoved()) return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0F) return false;
        m_21153_(health - event.getAmount());
        if (isDeadOrDying()) {
            if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) m_21153_(1.0F);
            else if (!(this instanceof Player)) remove(RemovalReason.KILLED);
        }
        return true;
    }

    /** addEffect: a new effect, or a stronger or longer one of the same kind, replaces the old. */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() <= old.getDuration())) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    public boolean hasEffect(MobEffect effect) { return effects.containsKey(effect); }

    @Nullable public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }

    /** getItemBySlot / setItemSlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }

    /** getMainHandItem / getOffhandItem / getItemInHand */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(slot(hand)); }
    private static EquipmentSlot slot(InteractionHand hand) { return hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND; }

    /** startUsingItem / getUseItem: the use is held for the item's use duration, then completes in tick(). */
    public void m_6672_(InteractionHand hand) {
        useItem = m_21120_(hand);
        useHand = hand;
        useItemRemaining = useItem.m_41720_().m_8105_(useItem);
    }
    public ItemStack m_21211_() { return useItem; }

    /** Counts effects and a held use down (a use ends if the hand's stack changes, and completes with the
     *  item's finishUsingItem) and fires LivingEquipmentChangeEvent per changed slot. */
    @Override public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
        if (!useItem.m_41619_()) {
            ItemStack using = useItem;
            if (m_21120_(useHand) != using) {
                useItem = ItemStack.f_41583_;
            } else if (--useItemRemaining == 0) {
                useItem = ItemStack.f_41583_;
                ItemStack left = using.m_41720_().m_5922_(using, m_9236_(), this);
                if (left != using) m_8061_(slot(useHand), left);
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = m_6844_(slot), before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            if (now.m_41619_() && before.m_41619_()) continue;
            if (now.m_41720_() == before.m_41720_() && now.m_41613_() == before.m_41613_()) continue;
            lastEquipment.put(slot, now.m_41777_());
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
        }
    }

    @Override public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        tag.m_128347_("Health", health);
        return tag;
    }

    @Override public void loadData(CompoundTag tag) {
        super.loadData(tag);
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
    }
}
