// Stand-in for Minecraft 1.20.1's Items (net.minecraft.world.item): the vanilla items westeros_core names, registered under minecraft: ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers each item in ForgeRegistries.ITEMS under a minecraft: id as the class loads, so only
 * the items listed here exist. Several are plainer than in vanilla: blocks such as cactus, anvil
 * and candle are plain Items rather than block items, and crossbow and snowball have no special
 * behaviour.
 */
public final class Items {
    public static final Item AIR = reg("air", new Item(props()));
    public static final Item f_42516_ = plain("paper");
    public static final Item f_42401_ = plain("string");
    public static final Item f_41939_ = plain("dandelion");
    public static final Item f_41940_ = plain("poppy");
    public static final Item f_41952_ = plain("brown_mushroom");
    public static final Item f_42405_ = plain("wheat");
    public static final Item f_42591_ = plain("spider_eye");
    public static final Item f_42501_ = plain("sugar");
    public static final Item f_42590_ = plain("glass_bottle");
    public static final Item f_42412_ = plain("arrow");
    public static final Item f_42616_ = plain("emerald");
    public static final Item f_42416_ = plain("iron_ingot");
    public static final Item f_42417_ = plain("gold_ingot");
    public static final Item f_42587_ = plain("gold_nugget");
    public static final Item f_42406_ = plain("bread");
    public static final Item f_42454_ = plain("leather");
    public static final Item f_42402_ = plain("feather");
    public static final Item f_42527_ = plain("cod");
    public static final Item f_42452_ = reg("snowball", new Item(props().m_41487_(16)));
    public static final Item f_42206_ = plain("cactus");
    public static final Item f_42146_ = plain("anvil");
    public static final Item f_42517_ = plain("book");
    public static final Item f_42614_ = reg("writable_book", new Item(props().m_41487_(1)));
    public static final Item f_42690_ = reg("enchanted_book", new Item(props().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42676_ = plain("map");
    public static final Item f_42680_ = plain("name_tag");
    public static final Item f_151041_ = plain("lightning_rod");
    public static final Item f_151065_ = plain("candle");
    public static final Item f_42450_ = reg("saddle", new Item(props().m_41487_(1)));
    public static final Item f_42453_ = reg("oak_boat", new Item(props().m_41487_(1)));
    public static final Item f_42717_ = reg("crossbow", new Item(props().durability(465)));
    public static final Item f_42589_ = reg("potion", new PotionItem(props().m_41487_(1)));
    public static final Item f_42411_ = reg("bow", new BowItem(props().durability(384)));
    public static final Item SHIELD = reg("shield", new ShieldItem(props().durability(336)));
    public static final Item f_42660_ = reg("white_banner", new BannerItem(props().m_41487_(16)));
    public static final Item f_42672_ = reg("brown_banner", new BannerItem(props().m_41487_(16)));

    public static final Item f_42383_ = reg("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, props()));
    public static final Item f_42386_ = reg("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, props()));
    public static final Item f_42388_ = reg("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, props()));
    /**
     * Shovels, pickaxes and hoes are bare TieredItems here, so they are durable but are not
     * vanilla's tool classes.
     */
    public static final Item f_42389_ = reg("diamond_shovel", new TieredItem(Tiers.DIAMOND, props()));
    public static final Item f_42390_ = reg("diamond_pickaxe", new TieredItem(Tiers.DIAMOND, props()));
    public static final Item f_42391_ = reg("diamond_axe", new AxeItem(Tiers.DIAMOND, 5.0F, -3.0F, props()));
    public static final Item f_42392_ = reg("diamond_hoe", new TieredItem(Tiers.DIAMOND, props()));
    public static final Item f_42393_ = reg("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, props().m_41486_()));
    public static final Item f_42394_ = reg("netherite_shovel", new TieredItem(Tiers.NETHERITE, props().m_41486_()));
    public static final Item f_42395_ = reg("netherite_pickaxe", new TieredItem(Tiers.NETHERITE, props().m_41486_()));
    public static final Item f_42396_ = reg("netherite_axe", new AxeItem(Tiers.NETHERITE, 5.0F, -3.0F, props().m_41486_()));
    public static final Item f_42397_ = reg("netherite_hoe", new TieredItem(Tiers.NETHERITE, props().m_41486_()));

    /**
     * Armour durability is the type's base times the multiplier. For example, iron_helmet gets 13
     * × 15 = 195 uses here, whereas vanilla's helmet base of 11 gives 165; boots are likewise 11
     * here, where vanilla uses 13.
     */
    public static final Item f_42468_ = armor("iron_helmet", ArmorItem.Type.HELMET, 15, props());
    public static final Item f_42469_ = armor("iron_chestplate", ArmorItem.Type.CHESTPLATE, 15, props());
    public static final Item f_42476_ = armor("golden_helmet", ArmorItem.Type.HELMET, 7, props());
    public static final Item f_42472_ = armor("diamond_helmet", ArmorItem.Type.HELMET, 33, props());
    public static final Item f_42473_ = armor("diamond_chestplate", ArmorItem.Type.CHESTPLATE, 33, props());
    public static final Item f_42474_ = armor("diamond_leggings", ArmorItem.Type.LEGGINGS, 33, props());
    public static final Item f_42475_ = armor("diamond_boots", ArmorItem.Type.BOOTS, 33, props());
    public static final Item f_42480_ = armor("netherite_helmet", ArmorItem.Type.HELMET, 37, props().m_41486_());
    public static final Item f_42481_ = armor("netherite_chestplate", ArmorItem.Type.CHESTPLATE, 37, props().m_41486_());
    public static final Item f_42482_ = armor("netherite_leggings", ArmorItem.Type.LEGGINGS, 37, props().m_41486_());
    public static final Item f_42483_ = armor("netherite_boots", ArmorItem.Type.BOOTS, 37, props().m_41486_());

    private Items() {}

    private static Item.Properties props() { return new Item.Properties(); }
    private static Item plain(String id) { return reg(id, new Item(props())); }
    private static Item armor(String id, ArmorItem.Type type, int durability, Item.Properties p) {
        return reg(id, new ArmorItem(type, durability, p));
    }
    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
