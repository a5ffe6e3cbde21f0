/*
 * Connects troop logic to Forge events: it scales damage that managed troops deal, hands deaths
 * and joins of managed entities to TroopService, and runs a house military sync on a fixed tick
 * interval. Each handler first checks the managed tag through RecruitsBridge, so unmanaged
 * entities pass through unchanged. The tick counter is the only state here, and it is shared by
 * all ticks.
 */
package com.ralnovex.core.troops;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class TroopEvents {
  /**
   * Counts end-phase server ticks since the last sync, from 0 up to 200.
   */
  private static int syncTicks;

  private TroopEvents() {}

  @SubscribeEvent
  public static void onManagedTroopDamage(LivingHurtEvent event) {
    // The multiplier is chosen from the entity credited with the damage, so a troop's arrow is
    // scaled by that troop's type.
    Entity attacker = event.getSource().m_7639_();
    if (!RecruitsBridge.isManaged(attacker)) return;
    TroopType type = TroopType.byId(RecruitsBridge.managedTroopType(attacker)).orElse(null);
    if (type == null) return;

    Entity direct = event.getSource().m_7640_();
    double multiplier = 1.0d;
    // A projectile hit takes the ranged multiplier, a hit where the direct source is the troop
    // takes the melee one, and any other hit stays at 1.0; for example, 6 melee damage with a 1.5
    // multiplier becomes 9.
    if (direct instanceof Projectile) multiplier = type.rangedDamageMultiplier();
    else if (direct == attacker) multiplier = type.meleeDamageMultiplier();
    if (multiplier != 1.0d) event.setAmount((float) (event.getAmount() * multiplier));
  }

  @SubscribeEvent
  public static void onDeath(LivingDeathEvent event) {
    if (event.getEntity().m_9236_().m_5776_()
        || !RecruitsBridge.isManaged(event.getEntity())) return;
    MinecraftServer server = event.getEntity().m_20194_();
    TroopService.recordDeath(server, event.getEntity());
  }

  @SubscribeEvent
  public static void onJoin(EntityJoinLevelEvent event) {
    if (event.getLevel().m_5776_() || !RecruitsBridge.isManaged(event.getEntity())) return;
    if (event.getLevel() instanceof ServerLevel level) {
      TroopService.repairManagedTroop(level.m_7654_(), event.getEntity());
    }
  }

  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    // Counting only the END phase stops each tick from being counted twice.
    if (event.phase != TickEvent.Phase.END) return;
    // The sync runs on every 200th tick, which is about ten seconds at the standard 20 ticks per
    // second.
    if (++syncTicks < 200) return;
    syncTicks = 0;
    TroopService.syncHouseMilitary(event.getServer());
  }
}
