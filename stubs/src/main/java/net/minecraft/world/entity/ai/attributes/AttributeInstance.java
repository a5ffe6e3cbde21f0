// Stand-in for Minecraft 1.20.1's AttributeInstance (net.minecraft.world.entity.ai.attributes):
// base value plus modifiers keyed by UUID; the value is computed from them.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<UUID, Boolean> permanent = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.base = attribute.getDefaultValue();
    }

    /** getBaseValue */
    public double m_22115_() { return base; }

    /** setBaseValue */
    public void m_22100_(double value) { base = value; }

    /** addTransientModifier: not saved with the entity. */
    public void m_22125_(AttributeModifier modifier) { add(modifier, false); }

    /** addPermanentModifier: saved with the entity. */
    public void m_22118_(AttributeModifier modifier) { add(modifier, true); }

    private void add(AttributeModifier modifier, boolean keep) {
        if (modifiers.containsKey(modifier.getId())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.getId(), modifier);
        permanent.put(modifier.getId(), keep);
    }

    /** removeModifier(UUID) */
    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanent.remove(id);
    }

    /** base + additions, then each MULTIPLY_BASE adds sum*amount, then each MULTIPLY_TOTAL multiplies by 1+amount. */
    public double getValue() {
        double sum = base;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.ADDITION) sum += m.getAmount();
        double value = sum;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) value += sum * m.getAmount();
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0D + m.getAmount();
        return attribute.sanitizeValue(value);
    }
}
