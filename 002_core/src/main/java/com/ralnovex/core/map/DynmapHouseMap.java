package com.ralnovex.core.map;

import com.mojang.logging.LogUtils;
import com.ralnovex.core.config.RegionManager;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;
import com.ralnovex.core.house.SettlementRecord;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Optional Dynmap integration for the House layer.
 *
 * <p>The integration is reflective so that Dynmap remains an external server mod: servers run
 * normally without it, while with Dynmap present one marker is shown per House at its seat
 * coordinate.</p>
 */
public final class DynmapHouseMap {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String SET_ID = "westeros_house_seats";
    private static final String SET_LABEL = "Westeros: House Seats";
    private static final String MARKER_PREFIX = "westeros_house_";

    private static Object cachedApi;
    private static Object cachedMarkerApi;
    private static Object cachedMarkerSet;
    private static Object cachedIcon;
    private static boolean loggedConnected;
    private static boolean loggedReflectionFailure;

    private DynmapHouseMap() {
    }

    public record SyncResult(boolean success, String message) {
    }

    /**
     * Synchronized because every call shares the static cache fields. Any failure clears that
     * cache, so the next call resolves Dynmap again from scratch.
     */
    public static synchronized SyncResult syncAll(MinecraftServer server) {
        if (server == null) {
            return new SyncResult(false, "Server is unavailable.");
        }
        try {
            Object markerApi = markerApi();
            if (markerApi == null) {
                return new SyncResult(false, "Dynmap is not installed or its Marker API is not ready yet.");
            }
            Object markerSet = markerSet(markerApi);
            if (markerSet == null) {
                return new SyncResult(false, "Dynmap Marker API is available, but the House Seats layer could not be created.");
            }

            HouseSavedData data = HouseSavedData.get(server);
            Set<String> desiredIds = new HashSet<>();
            int synced = 0;
            for (HouseRecord house : data.houses()) {
                // A House without a resolvable seat gets no desired id, so any marker it had is
                // removed as stale.
                if (house.seatSettlementId == null || house.seatSettlementId.isBlank()) {
                    continue;
                }
                SettlementRecord seat = data.settlement(house.seatSettlementId).orElse(null);
                if (seat == null) {
                    continue;
                }
                // The id comes from the House id, not its name, so renaming a House or moving its
                // seat updates one marker instead of adding another.
                String markerId = MARKER_PREFIX + house.id;
                desiredIds.add(markerId);
                upsertSeatMarker(server, data, markerSet, markerApi, house, seat, markerId);
                synced++;
            }
            removeStaleMarkers(markerSet, desiredIds);

            // This flag is never reset, so the message appears only on the first successful sync,
            // even after a later failure and recovery.
            if (!loggedConnected) {
                LOGGER.info("Westeros Core connected to Dynmap: House Seats layer active.");
                loggedConnected = true;
            }
            return new SyncResult(true, "Synced " + synced + " House seat marker" + (synced == 1 ? "" : "s") + " to Dynmap.");
        } catch (Throwable throwable) {
            clearCache();
            if (!loggedReflectionFailure) {
                LOGGER.warn("Westeros Core could not synchronise House seats with Dynmap. The mod will continue without map markers.", throwable);
                loggedReflectionFailure = true;
            }
            return new SyncResult(false, "Dynmap integration failed; check the server log for details.");
        }
    }

    private static Object markerApi() throws Exception {
        if (cachedMarkerApi != null) {
            return cachedMarkerApi;
        }
        Class<?> listenerClass;
        try {
            // Loading with initialize=false avoids running Dynmap's static initialisers. A missing
            // class means Dynmap is absent, which is reported as null rather than as a failure.
            listenerClass = Class.forName("org.dynmap.DynmapCommonAPIListener", false, DynmapHouseMap.class.getClassLoader());
        } catch (ClassNotFoundException missing) {
            return null;
        }
        // The API is read from a static field that stays null until Dynmap has started. Nothing is
        // cached until both objects exist, so later syncs retry.
        Field apiField = listenerClass.getDeclaredField("dynmapapi");
        apiField.setAccessible(true);
        Object api = apiField.get(null);
        if (api == null) {
            return null;
        }
        Object markerApi = invokeNoArgs(api, "getMarkerAPI");
        if (markerApi == null) {
            return null;
        }
        cachedApi = api;
        cachedMarkerApi = markerApi;
        return markerApi;
    }

    private static Object markerSet(Object markerApi) throws Exception {
        if (cachedMarkerSet != null) {
            return cachedMarkerSet;
        }
        Class<?> markerApiClass = dynmapClass("org.dynmap.markers.MarkerAPI");
        Method getMarkerSet = markerApiClass.getMethod("getMarkerSet", String.class);
        // An existing set is reused so that markers kept by Dynmap across restarts are updated
        // rather than duplicated. The set is created only when the lookup returns null.
        Object set = getMarkerSet.invoke(markerApi, SET_ID);
        if (set == null) {
            Method createMarkerSet = markerApiClass.getMethod("createMarkerSet", String.class, String.class, Set.class, boolean.class);
            set = createMarkerSet.invoke(markerApi, SET_ID, SET_LABEL, null, true);
        }
        if (set == null) {
            return null;
        }
        // These settings are applied to reused sets as well as new ones. They are optional, so a
        // Dynmap build without one of these setters still gets a working layer.
        optionalInvoke(set, "setMarkerSetLabel", new Class<?>[]{String.class}, new Object[]{SET_LABEL});
        optionalInvoke(set, "setHideByDefault", new Class<?>[]{boolean.class}, new Object[]{false});
        optionalInvoke(set, "setLayerPriority", new Class<?>[]{int.class}, new Object[]{5});
        cachedMarkerSet = set;
        return set;
    }

    private static void upsertSeatMarker(MinecraftServer server, HouseSavedData data, Object markerSet, Object markerApi,
                                         HouseRecord house, SettlementRecord seat, String markerId) throws Exception {
        Class<?> markerSetClass = dynmapClass("org.dynmap.markers.MarkerSet");
        Method findMarker = markerSetClass.getMethod("findMarker", String.class);
        Object marker = findMarker.invoke(markerSet, markerId);
        String worldId = dynmapWorldId(server, seat.dimension);
        String label = seat.name + " — House " + house.name;
        String description = markerDescription(data, house, seat);
        Object icon = markerIcon(markerApi);
        if (marker == null) {
            Class<?> markerIconClass = dynmapClass("org.dynmap.markers.MarkerIcon");
            Method createMarker = markerSetClass.getMethod("createMarker", String.class, String.class, boolean.class,
                    String.class, double.class, double.class, double.class, markerIconClass, boolean.class);
            marker = createMarker.invoke(markerSet, markerId, label, false, worldId,
                    (double) seat.x, (double) seat.y, (double) seat.z, icon, true);
            if (marker == null) {
                return;
            }
        } else {
            Class<?> markerClass = dynmapClass("org.dynmap.markers.Marker");
            Class<?> genericMarkerClass = dynmapClass("org.dynmap.markers.GenericMarker");
            Method setLocation = markerClass.getMethod("setLocation", String.class, double.class, double.class, double.class);
            setLocation.invoke(marker, worldId, (double) seat.x, (double) seat.y, (double) seat.z);
            Method setLabel = genericMarkerClass.getMethod("setLabel", String.class, boolean.class);
            setLabel.invoke(marker, label, false);
            // When no icon could be found, an existing marker keeps whichever icon it already has.
            if (icon != null) {
                Class<?> markerIconClass = dynmapClass("org.dynmap.markers.MarkerIcon");
                Method setIcon = markerClass.getMethod("setMarkerIcon", markerIconClass);
                setIcon.invoke(marker, icon);
            }
        }
        optionalInvoke(marker, "setDescription", new Class<?>[]{String.class}, new Object[]{description});
    }

    private static Object markerIcon(Object markerApi) throws Exception {
        if (cachedIcon != null) {
            return cachedIcon;
        }
        Class<?> markerApiClass = dynmapClass("org.dynmap.markers.MarkerAPI");
        Method getMarkerIcon = markerApiClass.getMethod("getMarkerIcon", String.class);
        // Icons are tried in this order. If none exists, any registered icon is used. If that also
        // fails, the result stays null and is looked up again on the next sync, because only
        // non-null results are cached.
        String[] preferred = new String[]{"tower", "house", "building", "default", "world"};
        for (String id : preferred) {
            Object icon = getMarkerIcon.invoke(markerApi, id);
            if (icon != null) {
                cachedIcon = icon;
                return icon;
            }
        }
        Object icons = markerApiClass.getMethod("getMarkerIcons").invoke(markerApi);
        if (icons instanceof Set<?> set && !set.isEmpty()) {
            cachedIcon = set.iterator().next();
        }
        return cachedIcon;
    }

    private static void removeStaleMarkers(Object markerSet, Set<String> desiredIds) throws Exception {
        Class<?> markerSetClass = dynmapClass("org.dynmap.markers.MarkerSet");
        Object markersObject = markerSetClass.getMethod("getMarkers").invoke(markerSet);
        if (!(markersObject instanceof Set<?> markers)) {
            return;
        }
        for (Object marker : markers) {
            Class<?> genericMarkerClass = dynmapClass("org.dynmap.markers.GenericMarker");
            Object idValue = genericMarkerClass.getMethod("getMarkerID").invoke(marker);
            // Only markers carrying this mod's prefix are deleted, so other markers in the set are
            // left alone. Deleted houses, houses without a seat and houses whose seat settlement
            // no longer exists all end up here.
            if (idValue instanceof String id && id.startsWith(MARKER_PREFIX) && !desiredIds.contains(id)) {
                genericMarkerClass.getMethod("deleteMarker").invoke(marker);
            }
        }
    }

    private static String markerDescription(HouseSavedData data, HouseRecord house, SettlementRecord seat) {
        // An unknown region falls back to the raw region id.
        String region = RegionManager.find(house.regionId).map(def -> def.name).orElse(house.regionId);
        String liege = "Independent";
        if (house.liegeHouseId != null && !house.liegeHouseId.isBlank()) {
            // A liege id that no longer resolves still shows as a plain "Vassal".
            liege = data.house(house.liegeHouseId).map(record -> "Vassal of House " + record.name).orElse("Vassal");
        }
        // Every text field goes through html() because the description is rendered as HTML. The
        // vassal count is numeric and needs no escaping.
        return "<div style=\"min-width:180px\"><b>" + html(seat.name) + "</b><br/>"
                + "House " + html(house.name) + "<br/>"
                + "Region: " + html(region) + "<br/>"
                + "Lord: " + html(house.lordName()) + "<br/>"
                + "Status: " + html(liege) + "<br/>"
                + "Vassals: " + data.vassalsOf(house.id).size() + "</div>";
    }

    private static String dynmapWorldId(MinecraftServer server, String dimension) {
        // A null dimension is treated as the overworld.
        String dim = dimension == null ? "minecraft:overworld" : dimension;
        String levelName = server.m_129910_().m_5462_();
        if ("minecraft:overworld".equals(dim)) {
            return levelName;
        }
        if ("minecraft:the_nether".equals(dim)) {
            return levelName + "_nether";
        }
        if ("minecraft:the_end".equals(dim)) {
            return levelName + "_the_end";
        }
        // Other dimensions become flat names, for example "mymod:deep/caves" gives
        // "mymod_deep_caves".
        return dim.replace(':', '_').replace('/', '_');
    }

    private static Class<?> dynmapClass(String name) throws ClassNotFoundException {
        return Class.forName(name, false, DynmapHouseMap.class.getClassLoader());
    }

    private static Object invokeNoArgs(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    private static void optionalInvoke(Object target, String method, Class<?>[] parameterTypes, Object[] args) {
        try {
            target.getClass().getMethod(method, parameterTypes).invoke(target, args);
        } catch (ReflectiveOperationException ignored) {
            // Optional Dynmap settings are skipped when the installed version does not offer them.
        }
    }

    private static String html(String value) {
        if (value == null) {
            return "";
        }
        // The ampersand must be replaced first. Otherwise "<" would become "&lt;" and then
        // "&amp;lt;".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * All cached Dynmap objects are dropped together so no stale reference outlives a failed sync.
     */
    private static void clearCache() {
        cachedApi = null;
        cachedMarkerApi = null;
        cachedMarkerSet = null;
        cachedIcon = null;
    }
}
