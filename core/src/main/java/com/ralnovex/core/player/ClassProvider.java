/*
 * Attaches one ClassData to a player and hands it out through a LazyOptional for ClassCapability.
 * serializeNBT and deserializeNBT pass the player's saved tag straight to ClassData's save and
 * load. invalidate ends access once the holder is gone.
 */
package com.ralnovex.core.player;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attaches one ClassData to a player and saves it with the player.
 */
public class ClassProvider implements ICapabilitySerializable<CompoundTag> {
    private final ClassData data = new ClassData();
    /**
     * Every lookup gets the same ClassData through this one optional.
     */
    private final LazyOptional<IClassData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // orEmpty yields the data only for ClassCapability.INSTANCE. Any other capability gets an
        // empty optional.
        return ClassCapability.INSTANCE.orEmpty(capability, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.save();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.load(tag);
    }

    /**
     * After this call, holders of the optional see it as empty.
     */
    public void invalidate() {
        optional.invalidate();
    }
}
