/*
 * Links houses to the Recruits mod, which is reached only through reflection by class and method
 * name so that this code loads even without the mod. ensureHouseFaction must succeed before
 * spawnTroop makes a troop. Each troop carries persistent tags for the managed flag, house, type
 * and controller, and the other methods read them back. Most mod calls go through invokeIfPresent,
 * which swallows failures, and changeUnitCount keeps the mod's per-player unit count in step on
 * spawn, transfer, death and dismissal.
 */
package com.ralnovex.core.troops;

import com.ralnovex.core.house.HouseMember;
import com.ralnovex.core.house.HouseRecord;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class RecruitsBridge {
  /**
   * Fixed id of the knockback modifier, so applyManagedStats can remove the old one before adding
   * a new one and repeated calls never stack.
   */
  private static final UUID KNOCKBACK_TRAINING_ID =
      UUID.fromString("c4751c65-89a0-4b39-9f1e-913a6d57ef25");

  /**
   * Keys in the entity's persistent data; isManaged, managedHouseId, managedTroopType and
   * controllerUuid read what spawnTroop writes.
   */
  public static final String TAG_MANAGED = "WesterosManagedTroop";
  public static final String TAG_HOUSE = "WesterosHouseId";
  public static final String TAG_TYPE = "WesterosTroopType";
  public static final String TAG_CONTROLLER = "WesterosTroopController";

  private static final String RECRUITS_MOD_ID = "recruits";

  private RecruitsBridge() {}

  public static boolean isAvailable() {
    return ModList.get().isLoaded(RECRUITS_MOD_ID);
  }

  /**
   * Builds the shared id used for the Recruits faction and the scoreboard team, so both name the
   * same group.
   */
  public static String teamId(HouseRecord house) {
    // Lowercases the id and drops every character that is not a-z or 0-9; a null id, or one left
    // blank by this, falls back to "house".
    String clean = house.id == null ? "house" : house.id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    if (clean.isBlank()) clean = "house";
    // Only the first four cleaned characters are kept, so "Stark" becomes "star", while the
    // base-36 hash of the full id tells apart houses that share a prefix.
    clean = clean.substring(0, Math.min(4, clean.length()));
    String hash = Integer.toUnsignedString(house.id == null ? 0 : house.id.hashCode(), 36);
    String id = "wc_" + clean + "_" + hash;
    // The result never exceeds 16 characters, and a null id always gives "wc_hous_0".
    return id.substring(0, Math.min(16, id.length()));
  }

  /**
   * Returns true once the scoreboard team is set up, even when the faction lookup still gives
   * null; it returns false when the mod is absent, when no controller can be found for a new
   * faction, or when any step throws.
   */
  public static boolean ensureHouseFaction(
      MinecraftServer server, HouseRecord house, ServerPlayer fallbackController) {
    if (!isAvailable() || server == null || house == null) return false;
    try {
      ServerLevel level = server.m_129783_();
      String teamId = teamId(house);
      Class<?> factionEvents = Class.forName("com.talhanation.recruits.FactionEvents");
      Object manager = staticField(factionEvents, "recruitsFactionManager");
      if (manager == null) return false;

      Object faction = invoke(manager, "getFactionByStringID", new Class<?>[] {String.class}, teamId);
      // Creating a faction needs an online player: the lord when online, else the caller's
      // fallback, else the method gives up with false.
      if (faction == null) {
        ServerPlayer controller = house.lordUuid == null ? null : server.m_6846_().m_11259_(house.lordUuid);
        if (controller == null) controller = fallbackController;
        if (controller == null) return false;

        Method createTeam =
            factionEvents.getMethod(
                "createTeam",
                boolean.class,
                ServerPlayer.class,
                ServerLevel.class,
                String.class,
                String.class,
                String.class,
                ItemStack.class,
                ChatFormatting.class,
                byte.class);
        createTeam.invoke(
            null,
            false,
            controller,
            level,
            teamId,
            "House " + house.name,
            controller.m_6302_(),
            new ItemStack(Items.f_42672_),
            ChatFormatting.GOLD,
            (byte) 0);
        // The faction is looked up again because the created one is only known by the id that was
        // passed to createTeam.
        faction = invoke(manager, "getFactionByStringID", new Class<?>[] {String.class}, teamId);
      }

      Scoreboard scoreboard = server.m_129896_();
      PlayerTeam team = scoreboard.m_83489_(teamId);
      // Falls back to creating the scoreboard team when none is found, so the later team calls
      // always have a team to work on.
      if (team == null) team = scoreboard.m_83492_(teamId);
      team.m_83353_(Component.m_237113_("House " + house.name));
      team.m_83355_(false);
      team.m_83362_(true);

      if (faction != null) {
        invokeIfPresent(faction, "setTeamDisplayName", new Class<?>[] {String.class}, "House " + house.name);
        if (house.lordUuid != null) {
          invokeIfPresent(faction, "setTeamLeaderID", new Class<?>[] {UUID.class}, house.lordUuid);
        }
        invokeIfPresent(faction, "setTeamLeaderName", new Class<?>[] {String.class}, house.lordName());
        invokeIfPresent(faction, "setNPCs", new Class<?>[] {int.class}, house.totalTroops());
        // The cap is the current troop total plus 256 and never below 1; for example, 10 troops
        // give 266.
        invokeIfPresent(faction, "setMaxNPCs", new Class<?>[] {int.class}, Math.max(1, house.totalTroops() + 256));
        invokeIfPresent(
            faction,
            "setMaxNPCsPerPlayer",
            new Class<?>[] {int.class},
            Math.max(1, house.totalTroops() + 256));

        for (HouseMember member : house.members()) {
          invokeIfPresent(faction, "addMember", new Class<?>[] {UUID.class, String.class}, member.uuid, member.name);
          scoreboard.m_6546_(member.name, team);
        }
        // Members are added first and pruned afterwards, so the faction ends up holding exactly
        // the current house members.
        pruneFactionMembers(faction, house);
        invokeIfPresent(faction, "setPlayers", new Class<?>[] {int.class}, house.members().size());
        invokeIfPresent(manager, "save", new Class<?>[] {ServerLevel.class}, level);
      }
      return true;
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * Returns the spawned entity or null; null comes back when the faction cannot be ensured, the
   * entity type is unknown, the level rejects the entity or anything throws.
   */
  public static Entity spawnTroop(
      ServerPlayer controller, HouseRecord house, TroopType type, BlockPos pos) {
    if (!isAvailable() || controller == null || house == null || type == null) return null;
    MinecraftServer server = controller.m_20194_();
    // The spawning player is passed as the fallback controller, so a house whose lord is offline
    // can still get a new faction.
    if (server == null || !ensureHouseFaction(server, house, controller)) return null;

    try {
      ResourceLocation id = new ResourceLocation(type.recruitsEntityId());
      EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(id);
      if (entityType == null) return null;

      ServerLevel level = controller.m_284548_();
      Entity entity = entityType.m_20615_(level);
      if (entity == null) return null;

      // Adding 0.5 to x and z puts the troop at the block's centre; it faces the controller's yaw
      // with level pitch.
      entity.m_7678_(
          pos.m_123341_() + 0.5,
          pos.m_123342_(),
          pos.m_123343_() + 0.5,
          controller.m_146908_(),
          0.0f);
      if (entity instanceof Mob mob) {
        mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.COMMAND, null, null);
        mob.m_21530_();
      }
      invokeIfPresent(
          entity,
          "setOwnerUUID",
          new Class<?>[] {Optional.class},
          Optional.of(controller.m_20148_()));
      invokeIfPresent(entity, "setIsOwned", new Class<?>[] {boolean.class}, true);
      invokeIfPresent(entity, "setFollowState", new Class<?>[] {int.class}, 2);
      invokeIfPresent(entity, "setAggroState", new Class<?>[] {int.class}, 0);

      // The tags must be written before applyManagedStats, which reads the managed flag and type
      // from them and does nothing without them.
      entity.getPersistentData().m_128379_(TAG_MANAGED, true);
      entity.getPersistentData().m_128359_(TAG_HOUSE, house.id);
      entity.getPersistentData().m_128359_(TAG_TYPE, type.id());
      entity.getPersistentData().m_128362_(TAG_CONTROLLER, controller.m_20148_());
      entity.m_6593_(Component.m_237113_("House " + house.name + " " + type.displayName()));
      entity.m_20340_(false);
      applyManagedStats(entity);
      // Health is filled only after the stats step has set the type's maximum, so the troop starts
      // at full health.
      if (entity instanceof LivingEntity living) living.m_21153_(living.m_21233_());

      // The unit count and team only change after the level accepts the entity, so a rejected
      // spawn leaves no count behind.
      if (!level.m_7967_(entity)) return null;
      PlayerTeam team = server.m_129896_().m_83489_(teamId(house));
      if (team != null) server.m_129896_().m_6546_(entity.m_6302_(), team);
      changeUnitCount(controller.m_20148_(), 1);
      return entity;
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * Can be called again and again: health is only reset when it differs by more than 0.001, and
   * the knockback modifier is replaced rather than added.
   */
  public static void applyManagedStats(Entity entity) {
    if (!(entity instanceof LivingEntity living) || !isManaged(entity)) return;
    TroopType type = TroopType.byId(managedTroopType(entity)).orElse(null);
    if (type == null) return;

    AttributeInstance health = living.m_21051_(Attributes.f_22276_);
    if (health != null && Math.abs(health.m_22115_() - type.baseHealth()) > 0.001) {
      health.m_22100_(type.baseHealth());
      // Lowering the maximum could leave current health above it, so health is clamped down to the
      // new maximum.
      if (living.m_21223_() > living.m_21233_()) living.m_21153_(living.m_21233_());
    }

    AttributeInstance knockback = living.m_21051_(Attributes.f_22278_);
    if (knockback != null) {
      // Removing first means a zero or negative bonus leaves no modifier at all.
      knockback.m_22120_(KNOCKBACK_TRAINING_ID);
      if (type.knockbackResistanceBonus() > 0.0d) {
        knockback.m_22125_(
            new AttributeModifier(
                KNOCKBACK_TRAINING_ID,
                "Westeros troop training",
                type.knockbackResistanceBonus(),
                AttributeModifier.Operation.ADDITION));
      }
    }
  }

  /**
   * Counts move only on a real change: an old owner that differs loses one, and a new owner gains
   * one unless it equals the old owner, so a null old owner just adds one.
   */
  public static void transferController(Entity entity, UUID oldOwner, UUID newOwner) {
    if (!isAvailable() || entity == null || newOwner == null) return;
    try {
      invokeIfPresent(
          entity,
          "setOwnerUUID",
          new Class<?>[] {Optional.class},
          Optional.of(newOwner));
      invokeIfPresent(entity, "setIsOwned", new Class<?>[] {boolean.class}, true);
      if (oldOwner != null && !oldOwner.equals(newOwner)) changeUnitCount(oldOwner, -1);
      if (oldOwner == null || !oldOwner.equals(newOwner)) changeUnitCount(newOwner, 1);
      // The tag is written last, so controllerUuid keeps giving the old owner if an earlier step
      // throws.
      entity.getPersistentData().m_128362_(TAG_CONTROLLER, newOwner);
    } catch (Throwable ignored) {
      // Transfer is best effort; failures are ignored.
    }
  }

  /**
   * Takes one unit from the controller found by the tag or by the owner lookup; nothing changes
   * when no owner is known.
   */
  public static void onManagedTroopDeath(Entity entity) {
    if (!isAvailable() || entity == null) return;
    UUID owner = controllerUuid(entity);
    if (owner != null) changeUnitCount(owner, -1);
  }

  /**
   * Returns true once the entity is removed, and false if the mod is absent or any step throws.
   */
  public static boolean dismiss(Entity entity, ServerPlayer actor) {
    if (!isAvailable() || entity == null) return false;
    try {
      UUID owner = controllerUuid(entity);
      Method disband =
          findMethod(entity.getClass(), "disband", Player.class, boolean.class, boolean.class);
      // When a disband method exists it is called and the count is not changed here; the count is
      // taken down by one only when no such method is found.
      if (disband != null) {
        disband.invoke(entity, actor, false, false);
      } else if (owner != null) {
        changeUnitCount(owner, -1);
      }
      // This removal runs on both paths, after disband or after the count change.
      entity.m_146870_();
      return true;
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * The relation name must match a constant of the mod's DiplomacyStatus enum exactly, or
   * Enum.valueOf throws and nothing is set.
   */
  public static void setRelation(
      ServerLevel level, HouseRecord a, HouseRecord b, String relation) {
    if (!isAvailable() || level == null || a == null || b == null || a.id.equals(b.id)) return;
    try {
      Class<?> factionEvents = Class.forName("com.talhanation.recruits.FactionEvents");
      Object manager = staticField(factionEvents, "recruitsDiplomacyManager");
      if (manager == null) return;
      Class<?> statusClass =
          Class.forName("com.talhanation.recruits.world.RecruitsDiplomacyManager$DiplomacyStatus");
      Object status = Enum.valueOf(statusClass.asSubclass(Enum.class), relation);
      Method method =
          manager.getClass()
              .getMethod(
                  "setRelation", String.class, String.class, statusClass, ServerLevel.class, boolean.class);
      // The status is set in both directions so each faction sees the same relation with the
      // other.
      method.invoke(manager, teamId(a), teamId(b), status, level, false);
      method.invoke(manager, teamId(b), teamId(a), status, level, false);
    } catch (Throwable ignored) {
      // Unknown relation names or a missing diplomacy API are ignored.
    }
  }

  /**
   * Prefers the controller tag, which transferController keeps current, and only falls back to
   * asking the entity's getOwnerUUID by reflection.
   */
  public static UUID controllerUuid(Entity entity) {
    if (entity == null) return null;
    if (entity.getPersistentData().m_128403_(TAG_CONTROLLER)) {
      return entity.getPersistentData().m_128342_(TAG_CONTROLLER);
    }
    try {
      Object value = invoke(entity, "getOwnerUUID", new Class<?>[0]);
      // Any result that is not a UUID, including a missing method, gives null.
      return value instanceof UUID uuid ? uuid : null;
    } catch (Throwable ignored) {
      return null;
    }
  }

  public static boolean isManaged(Entity entity) {
    return entity != null && entity.getPersistentData().m_128471_(TAG_MANAGED);
  }

  /**
   * Gives an empty string for a null entity; the tag value is returned for an entity.
   */
  public static String managedHouseId(Entity entity) {
    return entity == null ? "" : entity.getPersistentData().m_128461_(TAG_HOUSE);
  }

  public static String managedTroopType(Entity entity) {
    return entity == null ? "" : entity.getPersistentData().m_128461_(TAG_TYPE);
  }

  /**
   * Asks the mod to remove the team; if that fails in any way, the scoreboard team alone is
   * removed directly.
   */
  public static void removeHouseFaction(ServerLevel level, HouseRecord house) {
    if (!isAvailable() || level == null || house == null) return;
    try {
      Class<?> factionEvents = Class.forName("com.talhanation.recruits.FactionEvents");
      Method removeTeam = factionEvents.getMethod("removeTeam", ServerLevel.class, String.class);
      removeTeam.invoke(null, level, teamId(house));
    } catch (Throwable ignored) {
      PlayerTeam team = level.m_6188_().m_83489_(teamId(house));
      if (team != null) level.m_6188_().m_83475_(team);
    }
  }

  /**
   * Finds faction members whose UUID is not in the house and removes them by name; members without
   * a UUID or a name are skipped.
   */
  private static void pruneFactionMembers(Object faction, HouseRecord house) {
    if (faction == null || house == null) return;
    try {
      Object value = invoke(faction, "getMembers", new Class<?>[0]);
      if (!(value instanceof Iterable<?> members)) return;

      // Names are collected first and removed in a second loop, so the member collection is not
      // changed while it is being walked.
      List<String> staleNames = new ArrayList<>();
      for (Object info : members) {
        if (info == null) continue;
        Object uuidValue = invoke(info, "getUUID", new Class<?>[0]);
        if (!(uuidValue instanceof UUID uuid) || house.contains(uuid)) continue;
        Object nameValue = invoke(info, "getName", new Class<?>[0]);
        if (nameValue instanceof String name && !name.isBlank()) staleNames.add(name);
      }
      for (String name : staleNames) {
        invokeIfPresent(faction, "removeMember", new Class<?>[] {String.class}, name);
      }
    } catch (Throwable ignored) {
      // Pruning is best effort; failures are ignored.
    }
  }

  /**
   * The sign of delta picks addRecruits or removeRecruits, and its size is passed as the count, so
   * -1 calls removeRecruits with 1; a delta of zero does nothing.
   */
  private static void changeUnitCount(UUID player, int delta) {
    if (player == null || delta == 0 || !isAvailable()) return;
    try {
      Class<?> recruitEvents = Class.forName("com.talhanation.recruits.RecruitEvents");
      Object manager = staticField(recruitEvents, "recruitsPlayerUnitManager");
      if (manager == null) return;
      String methodName = delta > 0 ? "addRecruits" : "removeRecruits";
      Method method = manager.getClass().getMethod(methodName, UUID.class, int.class);
      method.invoke(manager, player, Math.abs(delta));
    } catch (Throwable ignored) {
      // A missing unit manager API is ignored.
    }
  }

  /**
   * Reads a public static field; getField finds only public fields, and a missing one throws to
   * the caller.
   */
  private static Object staticField(Class<?> owner, String name) throws Exception {
    Field field = owner.getField(name);
    return field.get(null);
  }

  /**
   * Unlike invokeIfPresent, this lets a missing method or a failing call throw, so callers that
   * need the result can stop.
   */
  private static Object invoke(Object target, String name, Class<?>[] signature, Object... args)
      throws Exception {
    // getMethod needs the exact parameter types, so primitives such as int.class must match the
    // target's declaration.
    Method method = target.getClass().getMethod(name, signature);
    return method.invoke(target, args);
  }

  private static void invokeIfPresent(Object target, String name, Class<?>[] signature, Object... args) {
    if (target == null) return;
    try {
      Method method = target.getClass().getMethod(name, signature);
      method.invoke(target, args);
    } catch (Throwable ignored) {
      // Optional API hook; absent or failing methods are ignored.
    }
  }

  /**
   * Gives null instead of throwing, so the caller can pick another path when the method does not
   * exist.
   */
  private static Method findMethod(Class<?> type, String name, Class<?>... signature) {
    try {
      return type.getMethod(name, signature);
    } catch (Throwable ignored) {
      return null;
    }
  }
}
