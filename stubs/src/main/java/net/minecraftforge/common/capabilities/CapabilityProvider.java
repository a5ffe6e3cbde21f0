// Stand-in for Forge's CapabilityProvider: gathers attached capabilities and saves them as NBT.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();
    private boolean valid = true;

    /** Fires AttachCapabilitiesEvent<B> on the Forge bus, B being the class that extends this one. */
    @SuppressWarnings("unchecked")
    protected void gatherCapabilities() {
        // Forge takes the base class from the constructor, but this stub finds it by climbing to
        // the direct subclass of CapabilityProvider and reading its type argument.
        Class<?> c = getClass();
        while (c.getSuperclass() != CapabilityProvider.class) {
            c = c.getSuperclass();
        }
        if (c.getGenericSuperclass() instanceof ParameterizedType p && p.getActualTypeArguments()[0] instanceof Class<?> b) {
            c = b;
        }
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>((Class<B>) c, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps.putAll(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (valid) {
            for (ICapabilityProvider provider : caps.values()) {
                LazyOptional<T> found = provider.getCapability(cap, side);
                if (found.isPresent()) {
                    return found;
                }
            }
        }
        return LazyOptional.empty();
    }

    /** Invalid capabilities read as empty until reviveCaps. */
    public void invalidateCaps() {
        // Unlike Forge, this only sets the flag: the providers' optionals are not invalidated and
        // the event's listeners never run.
        valid = false;
    }

    public void reviveCaps() {
        valid = true;
    }

    /** One entry per serializable provider, keyed by its id. */
    public CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        caps.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> s) {
                tag.m_128365_(id.toString(), s.serializeNBT());
            }
        });
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void deserializeCaps(CompoundTag tag) {
        caps.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> s && tag.m_128441_(id.toString())) {
                ((INBTSerializable<Tag>) s).deserializeNBT(tag.m_128469_(id.toString()));
            }
        });
    }
}
