// Stand-in for the Small Ships Heraldry mod: only its heraldry_pattern item, whose design is a
// compound tag "HeraldryPattern" on the stack.
package smallshipsheraldry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("smallshipsheraldry")
public class SmallShipsHeraldry {
    public static final Item HERALDRY_PATTERN = new Item(new Item.Properties());

    static {
        ForgeRegistries.ITEMS.register(new ResourceLocation("smallshipsheraldry", "heraldry_pattern"), HERALDRY_PATTERN);
    }
}
