/*
 * Mirrors each House's seat settlement as a marker in a Dynmap layer, reaching Dynmap only through
 * reflection. syncAll finds the marker API, gets or creates the layer, upserts one marker per
 * House whose seat resolves, then deletes prefixed markers that no House wanted this time. The
 * API, layer and icon handles are cached in static fields that only syncAll's call path touches,
 * under its class lock. Any throwable clears that cache so the next sync resolves everything
 * again, and each outcome comes back as a SyncResult.
 */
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
 * Safe optional Dynmap bridge.
 *
 * Westeros Core must never require Dynmap at runtime. This class performs all Dynmap access
 * through reflection, and skips Dynmap entirely when Dynmap is absent.
 */
public final class DynmapHouseMap
{
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Later syncs find the layer created earlier by looking up this id.
     */
    private static final String SET_ID = "westeros_house_seats";
    private static final String SET_LABEL = "Westeros: House Seats";
    /**
     * Marks markers as this mod's own; removeStaleMarkers deletes only ids with this prefix, so
     * other markers in the layer are left alone.
     */
    private static final String MARKER_PREFIX = "westeros_house_";

    /**
     * Filled lazily on success and reset together by clearCache after a failure.
     */
    private static Object cachedApi;
    private static Object cachedMarkerApi;
    private static Object cachedMarkerSet;
    private static Object cachedIcon;
    /**
     * These flags are never reset, so each message is logged at most once per JVM however often
     * syncs run or fail.
     */
    private static boolean loggedConnected;
    private static boolean loggedReflectionFailure;

    private DynmapHouseMap()
    {
    }

    /**
     * Outcome of one sync; on success the message counts the markers written.
     */
    public record SyncResult(boolean success, String message)
    {
    }

    public static synchronized SyncResult syncAll(MinecraftServer server)
    {
        if (server == null)
        {
            return new SyncResult(false, "Server is unavailable.");
        }

        try
        {
            Object markerApi = markerApi();
            if (markerApi == null)
            {
                // Absence is not treated as a failure, so nothing is cleared or logged and a later
                // call can still connect once the API appears.
                return new SyncResult(false, "Dynmap is not installed or its Marker API is not ready yet.");
            }

            Object markerSet = markerSet(markerApi);
            if (markerSet == null)
            {
                return new SyncResult(false, "Dynmap Marker API is available, but the House Seats layer could not be created.");
            }

            HouseSavedData data = HouseSavedData.get(server);
            // Holds the id of every House with a resolvable seat, even when creating its marker
            // fails, so removeStaleMarkers keeps those ids.
            Set<String> desiredIds = new HashSet<>();
            int synced = 0;

            for (HouseRecord house : data.houses())
            {
                // A House with no seat id, or whose seat id matches no settlement, gets no marker,
                // and any old marker of its own is deleted as stale below.
                if (house.seatSettlementId == null || house.seatSettlementId.isBlank())
                {
                    continue;
                }
                SettlementRecord seat = data.settlement(house.seatSettlementId).orElse(null);
                if (seat == null)
                {
                    continue;
                }

                String markerId = MARKER_PREFIX + house.id;
                desiredIds.add(markerId);
                if (upsertSeatMarker(server, data, markerSet, markerApi, house, seat, markerId))
                {
                    // Counts only markers Dynmap produced; for example, three seated Houses with
                    // one refused create give "Synced 2 House seat markers to Dynmap."
                    synced++;
                }
            }

            removeStaleMarkers(markerSet, desiredIds);
            if (!loggedConnected)
            {
                LOGGER.info("Westeros Core connected to Dynmap: House Seats layer active.");
                loggedConnected = true;
            }
            return new SyncResult(true, "Synced " + synced + " House seat marker" + (synced == 1 ? "" : "s") + " to Dynmap.");
        }
        catch (Throwable throwable)
        {
            // Throwable rather than Exception, so linkage errors from a mismatched Dynmap also end
            // in a result; dropping the cache makes the next sync look every handle up again.
            clearCache();
            if (!loggedReflectionFailure)
            {
                LOGGER.warn("Westeros Core could not synchronise House seats with Dynmap. The mod will continue without map markers.", throwable);
                loggedReflectionFailure = true;
            }
            return new SyncResult(false, "Dynmap integration failed; check the server log for details.");
        }
    }

    /**
     * Reads the static dynmapapi field of Dynmap's listener class. A null field or a null marker
     * API gives null, and only a full success is cached, so a miss is retried on every sync.
     */
    private static Object markerApi() throws Exception
    {
        if (cachedMarkerApi != null)
        {
            return cachedMarkerApi;
        }

        Class<?> listenerClass;
        try
        {
            listenerClass = Class.forName("org.dynmap.DynmapCommonAPIListener", false, DynmapHouseMap.class.getClassLoader());
        }
        catch (ClassNotFoundException missing)
        {
            return null;
        }

        // Unlike a missing class, which gives null, a missing field or a refused access throws
        // into syncAll's catch.
        Field apiField = listenerClass.getDeclaredField("dynmapapi");
        apiField.setAccessible(true);
        Object api = apiField.get(null);
        if (api == null)
        {
            return null;
        }

        Object markerApi = invokeNoArgs(api, "getMarkerAPI");
        if (markerApi == null)
        {
            return null;
        }

        cachedApi = api;
        cachedMarkerApi = markerApi;
        return markerApi;
    }

    /**
     * Looks up the layer by id and creates it only if absent, passing a null set and true as the
     * persistent flag. Label, visibility and priority are then reapplied to an existing layer too,
     * through optionalInvoke, so a Dynmap lacking any of these setters still yields a usable
     * layer.
     */
    private static Object markerSet(Object markerApi) throws Exception
    {
        if (cachedMarkerSet != null)
        {
            return cachedMarkerSet;
        }

        Class<?> markerApiClass = dynmapClass("org.dynmap.markers.MarkerAPI");
        Method getMarkerSet = markerApiClass.getMethod("getMarkerSet", String.class);
        Object set = getMarkerSet.invoke(markerApi, SET_ID);
        if (set == null)
        {
            Method createMarkerSet = markerApiClass.getMethod("createMarkerSet", String.class, String.class, Set.class, boolean.class);
            set = createMarkerSet.invoke(markerApi, SET_ID, SET_LABEL, null, true);
        }
        // A null from creation as well makes syncAll report that the layer could not be created.
        if (set == null)
        {
            return null;
        }

        optionalInvoke(set, "setMarkerSetLabel", new Class<?>[]{String.class}, new Object[]{SET_LABEL});
        optionalInvoke(set, "setHideByDefault", new Class<?>[]{boolean.class}, new Object[]{false});
        optionalInvoke(set, "setLayerPriority", new Class<?>[]{int.class}, new Object[]{5});
        cachedMarkerSet = set;
        return set;
    }

    /**
     * Updates an existing marker in place and creates one only when findMarker returns null.
     * Returns false when Dynmap creates no marker.
     */
    private static boolean upsertSeatMarker(MinecraftServer server, HouseSavedData data, Object markerSet, Object markerApi, HouseRecord house, SettlementRecord seat, String markerId) throws Exception
    {
        Class<?> markerSetClass = dynmapClass("org.dynmap.markers.MarkerSet");
        Method findMarker = markerSetClass.getMethod("findMarker", String.class);
        Object marker = findMarker.invoke(markerSet, markerId);

        // Worked out before branching because both the create and update paths use the same world,
        // label and icon.
        String worldId = dynmapWorldId(server, seat.dimension);
        String label = seat.name + " — House " + house.name;
        String description = markerDescription(data, house, seat);
        Object icon = markerIcon(markerApi);

        if (marker == null)
        {
            Class<?> markerIconClass = dynmapClass("org.dynmap.markers.MarkerIcon");
            Method createMarker = markerSetClass.getMethod("createMarker", String.class, String.class, boolean.class, String.class, double.class, double.class, double.class, markerIconClass, boolean.class);
            // Arguments, in order: id, label, false for a plain-text label, world, coordinates
            // boxed as Double for the double parameters, icon, and true for a persistent marker.
            marker = createMarker.invoke(markerSet, markerId, label, false, worldId, (double) seat.x, (double) seat.y, (double) seat.z, icon, true);
            if (marker == null)
            {
                return false;
            }
        }
        else
        {
            // An existing marker is moved and relabelled on every sync, so a moved seat or a
            // renamed House or settlement shows without recreating it; its old icon stays when no
            // icon was found.
            Class<?> markerClass = dynmapClass("org.dynmap.markers.Marker");
            Class<?> genericMarkerClass = dynmapClass("org.dynmap.markers.GenericMarker");
            Method setLocation = markerClass.getMethod("setLocation", String.class, double.class, double.class, double.class);
            setLocation.invoke(marker, worldId, (double) seat.x, (double) seat.y, (double) seat.z);
            Method setLabel = genericMarkerClass.getMethod("setLabel", String.class, boolean.class);
            setLabel.invoke(marker, label, false);
            if (icon != null)
            {
                Class<?> markerIconClass = dynmapClass("org.dynmap.markers.MarkerIcon");
                Method setIcon = markerClass.getMethod("setMarkerIcon", markerIconClass);
                setIcon.invoke(marker, icon);
            }
        }

        // Runs on both paths, so the popup text is refreshed each sync; a marker lacking
        // setDescription still counts as synced.
        optionalInvoke(marker, "setDescription", new Class<?>[]{String.class}, new Object[]{description});
        return true;
    }

    /**
     * Tries the named icons in order and caches the first one Dynmap returns. Failing all of them,
     * it takes whichever icon the set's iterator gives first, an order Set does not fix. With no
     * icons at all it returns null, and the next call searches again.
     */
    private static Object markerIcon(Object markerApi) throws Exception
    {
        if (cachedIcon != null)
        {
            return cachedIcon;
        }

        Class<?> markerApiClass = dynmapClass("org.dynmap.markers.MarkerAPI");
        Method getMarkerIcon = markerApiClass.getMethod("getMarkerIcon", String.class);
        String[] preferred = new String[]{"tower", "house", "building", "default", "world"};
        for (String id : preferred)
        {
            Object icon = getMarkerIcon.invoke(markerApi, id);
            if (icon != null)
            {
                cachedIcon = icon;
                return icon;
            }
        }

        Object icons = markerApiClass.getMethod("getMarkerIcons").invoke(markerApi);
        if (icons instanceof Set<?> set && !set.isEmpty())
        {
            cachedIcon = set.iterator().next();
        }
        return cachedIcon;
    }

    /**
     * Deletes each marker in the layer whose id has this mod's prefix but was not wanted in this
     * sync, for example westeros_house_tully after that House lost its seat; non-String ids are
     * skipped.
     */
    private static void removeStaleMarkers(Object markerSet, Set<String> desiredIds) throws Exception
    {
        Class<?> markerSetClass = dynmapClass("org.dynmap.markers.MarkerSet");
        Object markersObject = markerSetClass.getMethod("getMarkers").invoke(markerSet);
        if (!(markersObject instanceof Set<?> markers))
        {
            return;
        }
        for (Object marker : markers)
        {
            Class<?> genericMarkerClass = dynmapClass("org.dynmap.markers.GenericMarker");
            Object idValue = genericMarkerClass.getMethod("getMarkerID").invoke(marker);
            if (idValue instanceof String id && id.startsWith(MARKER_PREFIX) && !desiredIds.contains(id))
            {
                genericMarkerClass.getMethod("deleteMarker").invoke(marker);
            }
        }
    }

    /**
     * Builds the HTML popup for a marker, passing each text value through html so characters such
     * as < show as text. An unknown region shows its raw id, and a liege id that no longer
     * resolves shows plain "Vassal".
     */
    private static String markerDescription(HouseSavedData data, HouseRecord house, SettlementRecord seat)
    {
        String region = RegionManager.find(house.regionId).map(def -> def.name).orElse(house.regionId);
        String liege = "Independent";
        if (house.liegeHouseId != null && !house.liegeHouseId.isBlank())
        {
            liege = data.house(house.liegeHouseId).map(record -> "Vassal of House " + record.name).orElse("Vassal");
        }
        return "<div style=\"min-width:180px\"><b>" + html(seat.name) + "</b><br/>"
                + "House " + html(house.name) + "<br/>"
                + "Region: " + html(region) + "<br/>"
                + "Lord: " + html(house.lordName()) + "<br/>"
                + "Status: " + html(liege) + "<br/>"
                + "Vassals: " + data.vassalsOf(house.id).size() + "</div>";
    }

    /**
     * Turns a dimension key into the world name passed to Dynmap. With a level named world, the
     * three vanilla dimensions give world, world_nether and world_the_end; any other key has ':'
     * and '/' replaced by '_', so mymod:deep/caves gives mymod_deep_caves. A null dimension counts
     * as the overworld.
     */
    private static String dynmapWorldId(MinecraftServer server, String dimension)
    {
        String dim = dimension == null ? "minecraft:overworld" : dimension;
        String levelName = server.m_129910_().m_5462_();
        if ("minecraft:overworld".equals(dim))
        {
            return levelName;
        }
        if ("minecraft:the_nether".equals(dim))
        {
            return levelName + "_nether";
        }
        if ("minecraft:the_end".equals(dim))
        {
            return levelName + "_the_end";
        }
        return dim.replace(':', '_').replace('/', '_');
    }

    /**
     * Passing false for initialize loads the class without running its static initializer; a
     * missing class throws into syncAll's catch.
     */
    private static Class<?> dynmapClass(String name) throws ClassNotFoundException
    {
        return Class.forName(name, false, DynmapHouseMap.class.getClassLoader());
    }

    private static Object invokeNoArgs(Object target, String method) throws Exception
    {
        return target.getClass().getMethod(method).invoke(target);
    }

    /**
     * Exceptions thrown inside the called method arrive wrapped in InvocationTargetException, a
     * ReflectiveOperationException, so they are ignored here as well.
     */
    private static void optionalInvoke(Object target, String method, Class<?>[] parameterTypes, Object[] args)
    {
        try
        {
            target.getClass().getMethod(method, parameterTypes).invoke(target, args);
        }
        catch (ReflectiveOperationException ignored)
        {
            // Optional marker service method only; markers are still valid without it.
        }
    }

    /**
     * "&" must be replaced first, or the "&" in the entities added later would be escaped again.
     * For example, "a<b" becomes "a&lt;b". Null becomes "".
     */
    private static String html(String value)
    {
        if (value == null)
        {
            return "";
        }
        return value
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * The logged flags stay set, so the log messages are not repeated after a reset.
     */
    private static void clearCache()
    {
        cachedApi = null;
        cachedMarkerApi = null;
        cachedMarkerSet = null;
        cachedIcon = null;
    }
}
