// Stand-in for Minecraft 1.20.1's BuiltInRegistries: the registries westeros_core reads.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class BuiltInRegistries {
    /** items */
    public static final Registry<Item> f_257033_ = ForgeRegistries.Maps.ITEMS;
    /** entity types */
    public static final Registry<EntityType<?>> f_256780_ = ForgeRegistries.Maps.ENTITY_TYPES;

    static {
        Bootstrap.bootStrap(); // vanilla entries register themselves, after every field is set
    }

    private BuiltInRegistries() {
    }
}
