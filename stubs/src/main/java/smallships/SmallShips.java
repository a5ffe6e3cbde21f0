// Stand-in for the Small Ships mod: only its three ship entity types (plain boats here).
package smallships;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraftforge.fml.common.Mod;

@Mod("smallships")
public class SmallShips {
    // Static, so the types are registered once per process however often the mod is constructed.
    public static final EntityType<Boat> COG = EntityType.register("smallships:cog", Boat::new, 3.0F, 2.0F);
    public static final EntityType<Boat> GALLEY = EntityType.register("smallships:galley", Boat::new, 3.5F, 2.0F);
    public static final EntityType<Boat> WAR_GALLEY = EntityType.register("smallships:war_galley", Boat::new, 4.0F, 2.5F);
}
