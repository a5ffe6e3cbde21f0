/*
 * Watches entities leaving server-side levels and passes those removed with reason KILLED or
 * DISCARDED to FleetService.handleDestroyed, so a House fleet entry goes away with its ship. Any
 * other removal reason leaves the record untouched.
 */
package com.ralnovex.core.fleet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class FleetEvents {
    private FleetEvents() {
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Client-side levels are skipped because fleet data is held in server saved data.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = event.getEntity();
        Entity.RemovalReason reason = entity.m_146911_();
        if (reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED) {
            FleetService.handleDestroyed(level, entity);
        }
    }
}
