// Stand-in for the Recruits mod's entry point: registers its four troop types and, when a server is
// about to start, sets up the faction, diplomacy and unit managers (factions loaded from the world).
package com.talhanation.recruits;

import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFactionManager;
import com.talhanation.recruits.world.RecruitsPlayerUnitManager;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("recruits")
public class Main {
    // Static, so the types are registered once per process however often the mod is constructed.
    public static final EntityType<RecruitEntity> RECRUIT = EntityType.register("recruits:recruit", RecruitEntity::new, 0.6F, 1.95F);
    public static final EntityType<RecruitEntity> RECRUIT_SHIELDMAN = EntityType.register("recruits:recruit_shieldman", RecruitEntity::new, 0.6F, 1.95F);
    public static final EntityType<RecruitEntity> BOWMAN = EntityType.register("recruits:bowman", RecruitEntity::new, 0.6F, 1.95F);
    public static final EntityType<RecruitEntity> HORSEMAN = EntityType.register("recruits:horseman", RecruitEntity::new, 1.4F, 2.6F);

    public Main() {
        MinecraftForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, event -> {
            FactionEvents.recruitsFactionManager = RecruitsFactionManager.load(event.getServer().m_129783_());
            FactionEvents.recruitsDiplomacyManager = new RecruitsDiplomacyManager();
            RecruitEvents.recruitsPlayerUnitManager = new RecruitsPlayerUnitManager();
        });
    }
}
