/*
 * Declares the mod's items through one Forge DeferredRegister under the westeros_core namespace:
 * three coin items that differ only in the Rarity they pass, four MedicineItem entries each bound
 * to a MedicineType, and a Valyrian steel ingot and longsword. Each field holds a RegistryObject
 * whose supplier Forge runs during item registration. The objects therefore resolve only after
 * register(bus) has attached ITEMS to the mod event bus.
 */
package com.ralnovex.core.registry;

import com.ralnovex.core.medicine.MedicineItem;
import com.ralnovex.core.medicine.MedicineType;
import com.ralnovex.core.smithing.ValyrianSteelLongswordItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * This single register is shared by every field below, so each registry name passed to
     * register must be unique within the westeros_core namespace.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "westeros_core");

    public static final RegistryObject<Item> COPPER_STAR = ITEMS.register("copper_star", () -> new Item(new Item.Properties().m_41487_(64)));
    public static final RegistryObject<Item> SILVER_STAG = ITEMS.register("silver_stag", () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> GOLDEN_DRAGON = ITEMS.register("golden_dragon", () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> BANDAGE = ITEMS.register("bandage", () -> new MedicineItem(MedicineType.BANDAGE));
    public static final RegistryObject<Item> HEALING_POULTICE = ITEMS.register("healing_poultice", () -> new MedicineItem(MedicineType.HEALING_POULTICE));
    public static final RegistryObject<Item> ANTIDOTE = ITEMS.register("antidote", () -> new MedicineItem(MedicineType.ANTIDOTE));
    public static final RegistryObject<Item> MILK_OF_THE_POPPY = ITEMS.register("milk_of_the_poppy", () -> new MedicineItem(MedicineType.MILK_OF_THE_POPPY));

    public static final RegistryObject<Item> VALYRIAN_STEEL_INGOT = ITEMS.register("valyrian_steel_ingot", () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * Unlike the plain items, the longsword is built by ValyrianSteelLongswordItem and passes 1 to
     * m_41487_ where the coins pass 64.
     */
    public static final RegistryObject<Item> VALYRIAN_STEEL_LONGSWORD = ITEMS.register("valyrian_steel_longsword", () -> new ValyrianSteelLongswordItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    private ModItems() {}
    public static void register(IEventBus bus) { ITEMS.register(bus); }
}
