/*
 * Pays a bounty when one ServerPlayer dies to another, handing the work to BountyService.claim and
 * then building two messages from the returned amount. Deaths whose source yields no ServerPlayer,
 * as well as self-kills, are ignored.
 */
package com.ralnovex.core.economy;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class BountyEvents {
    private BountyEvents() {
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) {
            return;
        }
        if (killer.m_20148_().equals(victim.m_20148_())) {
            return;
        }

        int claimed = BountyService.claim(killer, victim);
        // A result of zero means no record, or no positive record, existed for the victim. No
        // message is built in that case.
        if (claimed <= 0) {
            return;
        }

        String amount = EconomyService.formatCompact(claimed);
        killer.m_213846_(Component.m_237113_("You claimed " + amount + " for killing " + victim.m_36316_().getName() + ". Purse: " + EconomyService.formatCompact(EconomyService.purse(killer)) + "."));
        // The second announcement goes out only when m_20194_ returns a non-null value for the
        // killer.
        if (killer.m_20194_() != null) {
            killer.m_20194_().m_6846_().m_240416_(Component.m_237113_(killer.m_36316_().getName() + " claimed the " + amount + " bounty on " + victim.m_36316_().getName() + "."), false);
        }
    }
}
