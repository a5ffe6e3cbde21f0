// Stand-in for Forge's IForgeRegistry.
package net.minecraftforge.registries;

import java.util.Collection;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only these four of Forge's registry methods; Forge's interface has many more, such as
 * containsKey.
 */
public interface IForgeRegistry<V> {
    void register(ResourceLocation id, V value);

    ResourceLocation getKey(V value);

    V getValue(ResourceLocation id);

    Collection<V> getValues();
}
