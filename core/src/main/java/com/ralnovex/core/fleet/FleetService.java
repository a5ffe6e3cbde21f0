/*
 * Manages House fleets of smallships vessels. commissionNearest charges the House treasury and
 * registers the nearest supported ship, unregisterNearest removes a ship without a refund, and
 * handleDestroyed drops the entry when a ship is killed or discarded. Registration is written to
 * two places together: a FleetRecord in the HouseRecord, and the house id and type id in the
 * entity's persistent data. Each of these three changes calls data.changed() on HouseSavedData.
 * Only Lords and Stewards may commission or unregister ships.
 */
package com.ralnovex.core.fleet;

import com.ralnovex.core.economy.EconomyService;
import com.ralnovex.core.house.HouseMember;
import com.ralnovex.core.house.HouseRank;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;
import com.ralnovex.core.house.HouseService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

public final class FleetService {
    /**
     * This is the reach, in blocks, added around the actor's bounding box for both ship searches;
     * messages show it cast to int, giving 10.
     */
    public static final double COMMISSION_RADIUS = 10.0;
    /**
     * These are persistent-data keys on the ship entity for the owning house id and the ShipKind
     * id. They are written on commission and removed on unregister.
     */
    private static final String TAG_HOUSE = "WesterosCoreHouseShip";
    private static final String TAG_TYPE = "WesterosCoreShipType";

    private FleetService() {
    }

    /**
     * Each id must equal a smallships registry path, and costStars is the treasury charge.
     * Declaration order also sets roster ordering through ordinal.
     */
    public enum ShipKind {
        COG("cog", "Cog", 100),
        GALLEY("galley", "Galley", 180),
        WAR_GALLEY("war_galley", "War Galley", 300);

        private final String id;
        private final String displayName;
        private final int costStars;

        ShipKind(String id, String displayName, int costStars) {
            this.id = id;
            this.displayName = displayName;
            this.costStars = costStars;
        }

        public String id() {
            return id;
        }

        public String displayName() {
            return displayName;
        }

        public int costStars() {
            return costStars;
        }

        /**
         * The search is linear and ignores case, so "GALLEY" and "galley" both give GALLEY; a null
         * or unknown id gives empty.
         */
        public static Optional<ShipKind> byId(String id) {
            if (id == null) {
                return Optional.empty();
            }
            for (ShipKind kind : values()) {
                if (kind.id.equalsIgnoreCase(id)) {
                    return Optional.of(kind);
                }
            }
            return Optional.empty();
        }
    }

    public static boolean isAvailable() {
        return ModList.get().isLoaded("smallships");
    }

    public static Optional<ShipKind> kind(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        // An entity type key outside the smallships namespace, or a path that matches no ShipKind,
        // yields empty. For example, smallships:war_galley gives WAR_GALLEY.
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        if (key == null || !"smallships".equals(key.m_135827_())) {
            return Optional.empty();
        }
        return ShipKind.byId(key.m_135815_());
    }

    public static boolean isSupportedShip(Entity entity) {
        return kind(entity).isPresent();
    }

    /**
     * The checks run in order, and the first failure returns with nothing changed: server present,
     * mod loaded, House membership, rank, a ship in range, not yet registered, and enough in the
     * treasury. The treasury is charged and the ship recorded only after all of them pass.
     */
    public static HouseService.Result commissionNearest(ServerPlayer actor) {
        if (actor == null || actor.m_20194_() == null) {
            return fail("Server is unavailable.");
        }
        if (!isAvailable()) {
            return fail("Small Ships is not installed on this server.");
        }
        MinecraftServer server = actor.m_20194_();
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canManageFleet(actorMember)) {
            return fail("Only the House Lord or a Steward can commission ships.");
        }
        Entity entity = nearestSupportedShip(actor);
        if (entity == null) {
            return fail("No Cog, Galley or War Galley is within " + (int) COMMISSION_RADIUS + " blocks.");
        }
        ShipKind kind = kind(entity).orElse(null);
        if (kind == null) {
            return fail("That vessel type cannot be commissioned into the House fleet.");
        }
        // Ownership is checked across every house, so one ship cannot sit in two fleets; the
        // message differs when the owner is the actor's own house.
        HouseRecord existingOwner = registeredOwner(data, entity).orElse(null);
        if (existingOwner != null) {
            if (existingOwner.id.equals(house.id)) {
                return fail("That " + kind.displayName() + " is already registered to House " + house.name + ".");
            }
            return fail("That ship is already registered to House " + existingOwner.name + ".");
        }
        // For example, a treasury of 150 can commission a Cog, which costs 100 and leaves 50, but
        // not a Galley, which costs 180.
        if (house.treasuryStars() < kind.costStars()) {
            return fail("House " + house.name + " needs " + EconomyService.formatCompact(kind.costStars())
                    + " in its treasury to commission a " + kind.displayName() + ". Treasury: "
                    + EconomyService.formatCompact(house.treasuryStars()) + ".");
        }
        String name = vesselName(entity, kind);
        house.spendTreasuryStars(kind.costStars());
        house.putFleetShip(new FleetRecord(entity.m_20148_(), kind.id(), name));
        // Tagging the entity lets registeredOwner go straight to the house instead of scanning
        // every house.
        entity.getPersistentData().m_128359_(TAG_HOUSE, house.id);
        entity.getPersistentData().m_128359_(TAG_TYPE, kind.id());
        data.changed();
        return ok("Commissioned " + name + " as a House " + kind.displayName() + " for "
                + EconomyService.formatCompact(kind.costStars()) + ". Treasury: "
                + EconomyService.formatCompact(house.treasuryStars()) + ".");
    }

    /**
     * No treasury change happens here. The search only covers ships in this house's fleet, so
     * another house's ship in range is never picked.
     */
    public static HouseService.Result unregisterNearest(ServerPlayer actor) {
        if (actor == null || actor.m_20194_() == null) {
            return fail("Server is unavailable.");
        }
        MinecraftServer server = actor.m_20194_();
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = data.houseFor(actor.m_20148_()).orElse(null);
        if (house == null) {
            return fail("You are not a member of a House.");
        }
        HouseMember actorMember = house.member(actor.m_20148_());
        if (!canManageFleet(actorMember)) {
            return fail("Only the House Lord or a Steward can unregister ships.");
        }
        Entity entity = nearestRegisteredShip(actor, house);
        if (entity == null) {
            return fail("No registered House ship is within " + (int) COMMISSION_RADIUS + " blocks.");
        }
        FleetRecord removed = house.fleetShip(entity.m_20148_());
        // The stored record's type and name take priority over the live entity, so the message
        // uses the name registered at commissioning.
        ShipKind kind = removed == null ? kind(entity).orElse(null) : ShipKind.byId(removed.typeId).orElse(null);
        String name = removed == null ? vesselName(entity, kind) : removed.displayName;
        house.removeFleetShip(entity.m_20148_());
        // Both entity tags are removed along with the record, so a later registeredOwner lookup
        // finds nothing through the tag.
        entity.getPersistentData().m_128473_(TAG_HOUSE);
        entity.getPersistentData().m_128473_(TAG_TYPE);
        data.changed();
        return ok("Unregistered " + name + " from the House fleet. Commissioning costs are not refunded.");
    }

    /**
     * Unsupported entities and ships with no owning house return early. Otherwise the record is
     * removed and each player in the server's player list whom house.contains accepts gets a loss
     * message.
     */
    public static void handleDestroyed(ServerLevel level, Entity entity) {
        if (level == null || entity == null || !isSupportedShip(entity)) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        HouseSavedData data = HouseSavedData.get(server);
        HouseRecord house = registeredOwner(data, entity).orElse(null);
        if (house == null) {
            return;
        }
        FleetRecord record = house.fleetShip(entity.m_20148_());
        ShipKind kind = record == null ? kind(entity).orElse(null) : ShipKind.byId(record.typeId).orElse(null);
        String name = record == null ? vesselName(entity, kind) : record.displayName;
        house.removeFleetShip(entity.m_20148_());
        data.changed();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (house.contains(player.m_20148_())) {
                player.m_213846_(Component.m_237113_("House " + house.name + " has lost " + name + " from its fleet."));
            }
        }
    }

    /**
     * A record counts only when its typeId equals kind.id() exactly; unlike byId, this comparison
     * is case-sensitive.
     */
    public static int count(HouseRecord house, ShipKind kind) {
        if (house == null || kind == null) {
            return 0;
        }
        return (int) house.fleetShips().stream()
                .filter(record -> kind.id().equals(record.typeId))
                .count();
    }

    /**
     * A copy is sorted so the house's own list keeps its order. Ships sort by ShipKind declaration
     * order (Cog, Galley, War Galley), with unknown types given 99 so they come last, then by
     * lower-cased name. Each line holds the name (the kind name if blank), a dash, the kind, and
     * the first 8 characters of the UUID string.
     */
    public static List<String> rosterSummary(HouseRecord house) {
        if (house == null) {
            return List.of();
        }
        List<FleetRecord> ships = new ArrayList<>(house.fleetShips());
        ships.sort(Comparator
                .comparing((FleetRecord record) -> ShipKind.byId(record.typeId).map(Enum::ordinal).orElse(99))
                .thenComparing(record -> record.displayName.toLowerCase(Locale.ROOT)));
        List<String> lines = new ArrayList<>();
        for (FleetRecord ship : ships) {
            String kind = ShipKind.byId(ship.typeId).map(ShipKind::displayName).orElse("Ship");
            String name = ship.displayName == null || ship.displayName.isBlank() ? kind : ship.displayName;
            String shortUuid = ship.shipUuid.toString().substring(0, 8);
            lines.add(name + " \u2014 " + kind + " [" + shortUuid + "]");
        }
        return lines;
    }

    /**
     * The entity from actor.m_20202_ is returned first when it is supported, even if another ship
     * is nearer, and a null one counts as unsupported through kind. Otherwise the method returns
     * the supported entity in the inflated box with the smallest actor.m_20280_, or null.
     */
    private static Entity nearestSupportedShip(ServerPlayer actor) {
        Entity mounted = actor.m_20202_();
        if (isSupportedShip(mounted)) {
            return mounted;
        }
        return actor.m_284548_().m_6249_(actor, actor.m_20191_().m_82400_(COMMISSION_RADIUS),
                        FleetService::isSupportedShip)
                .stream()
                .min(Comparator.comparingDouble(actor::m_20280_))
                .orElse(null);
    }

    /**
     * This is the same search, but it filters on membership in this house's fleet rather than on
     * ship kind. The null check on the mount is needed because its UUID is passed to fleetShip.
     */
    private static Entity nearestRegisteredShip(ServerPlayer actor, HouseRecord house) {
        Entity mounted = actor.m_20202_();
        if (mounted != null && house.fleetShip(mounted.m_20148_()) != null) {
            return mounted;
        }
        return actor.m_284548_().m_6249_(actor, actor.m_20191_().m_82400_(COMMISSION_RADIUS),
                        entity -> house.fleetShip(entity.m_20148_()) != null)
                .stream()
                .min(Comparator.comparingDouble(actor::m_20280_))
                .orElse(null);
    }

    /**
     * The fast path trusts the entity's house tag only when that house still lists the ship's
     * UUID. A blank, stale or unknown tag falls back to scanning every house and returns the first
     * one whose fleet holds the UUID.
     */
    private static Optional<HouseRecord> registeredOwner(HouseSavedData data, Entity entity) {
        if (data == null || entity == null) {
            return Optional.empty();
        }
        String marked = entity.getPersistentData().m_128461_(TAG_HOUSE);
        if (!marked.isBlank()) {
            HouseRecord house = data.house(marked).orElse(null);
            if (house != null && house.fleetShip(entity.m_20148_()) != null) {
                return Optional.of(house);
            }
        }
        for (HouseRecord house : data.houses()) {
            if (house.fleetShip(entity.m_20148_()) != null) {
                return Optional.of(house);
            }
        }
        return Optional.empty();
    }

    /**
     * The entity's own name is used when m_8077_ is true and m_7770_ is non-null, then the kind's
     * display name, then "House Ship" when kind is null.
     */
    private static String vesselName(Entity entity, ShipKind kind) {
        if (entity != null && entity.m_8077_() && entity.m_7770_() != null) {
            return entity.m_7770_().getString();
        }
        return kind == null ? "House Ship" : kind.displayName();
    }

    /**
     * A null member, as for a UUID the house does not list, fails the check.
     */
    private static boolean canManageFleet(HouseMember member) {
        return member != null && (member.rank == HouseRank.LORD || member.rank == HouseRank.STEWARD);
    }

    private static HouseService.Result ok(String message) {
        return new HouseService.Result(true, message);
    }

    private static HouseService.Result fail(String message) {
        return new HouseService.Result(false, message);
    }
}
