// Stand-in for Minecraft 1.20.1's Registry (net.minecraft.core): an id <-> value map, also Forge's registry view.
package net.minecraft.core;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Unknown ids and unregistered values give null here, while Minecraft's item and entity type
 * registries fall back to air and pig.
 */
public class Registry<T> implements IForgeRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    @Override
    public synchronized void register(ResourceLocation id, T value) {
        if (byId.containsKey(id) || byValue.containsKey(value)) {
            throw new IllegalStateException("Already registered: " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    /** getKey: the value's id, or null if unregistered. */
    public ResourceLocation m_7981_(T value) {
        return getKey(value);
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public synchronized T getValue(ResourceLocation id) {
        return byId.get(id);
    }

    @Override
    public synchronized Collection<T> getValues() {
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(byId.values()));
    }
}
