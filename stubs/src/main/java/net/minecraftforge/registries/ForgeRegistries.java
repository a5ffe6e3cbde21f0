// Stand-in for Forge's ForgeRegistries: Forge views over the same registries as BuiltInRegistries.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = Maps.ITEMS;
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = Maps.ENTITY_TYPES;
    public static final IForgeRegistry<Attribute> ATTRIBUTES = Maps.ATTRIBUTES;

    static {
        Bootstrap.bootStrap(); // vanilla entries register themselves, after every field is set
    }

    private ForgeRegistries() {
    }

    /** The registries themselves, shared with BuiltInRegistries; loading this registers nothing. */
    public static final class Maps {
        public static final Registry<Item> ITEMS = new Registry<>();
        public static final Registry<EntityType<?>> ENTITY_TYPES = new Registry<>();
        public static final Registry<Attribute> ATTRIBUTES = new Registry<>();

        private Maps() {
        }
    }
}
