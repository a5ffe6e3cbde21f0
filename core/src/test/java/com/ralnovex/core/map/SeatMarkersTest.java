/*
 * Checks that House seats appear as markers in the Dynmap set westeros_house_seats and follow seat
 * changes. The first test works on a House that SeatedHouse.stark provides: a sync removes stale
 * markers carrying the westeros_house_ prefix and leaves others alone, a seat change or clear
 * updates the marker without another sync, and a player joining restores a marker that was
 * deleted. The second test runs the console in its own JVM and expects the sync to report that
 * Dynmap is missing.
 */
package com.ralnovex.core.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.troops.SeatedHouse;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.dynmap.DynmapCommonAPIListener;
import org.dynmap.markers.Marker;
import org.dynmap.markers.MarkerSet;
import org.junit.jupiter.api.Test;

import standin.Host;

/** House seat markers on the Dynmap layer westeros_house_seats. */
class SeatMarkersTest {
    /**
     * Looks the set up through the live API on every call, so each check sees the current marker
     * set.
     */
    private static MarkerSet layer() {
        return DynmapCommonAPIListener.dynmapapi.getMarkerAPI().getMarkerSet("westeros_house_seats");
    }

    @Test
    void eachSeatHasOneMarkerThatFollowsTheSeat() {
        Host host = SeatedHouse.stark(0);
        String id = "westeros_house_" + SeatedHouse.house(host, "Alice").id;
        // A prefixed marker with no matching seat must be removed by the sync, while an unprefixed
        // one must survive.
        layer().createMarker("westeros_house_gone", "Gone", false, "world", 0, 0, 0, null, true);
        layer().createMarker("someone_else", "Other", false, "world", 0, 0, 0, null, true);
        String out = host.run("/westeros map sync");
        assertTrue(out.contains("feedback: Synced 1 House seat marker to Dynmap."), out);
        Marker marker = layer().findMarker(id);
        assertEquals("Winterfell — House Stark", marker.getLabel());
        assertEquals("world 0.0 64.0 0.0", marker.getWorld() + " " + marker.getX() + " " + marker.getY() + " " + marker.getZ());
        assertNull(layer().findMarker("westeros_house_gone"));
        assertNotNull(layer().findMarker("someone_else"));

        // Moves the acting player so the new settlement, and so the marker, get new coordinates.
        host.run("pos 300 70 -200");
        host.run("/westeros house settlement found Moat Cailin");
        host.run("/westeros house seat set Moat Cailin");
        // The marker moves as soon as the seat changes, without another sync.
        marker = layer().findMarker(id);
        assertEquals("Moat Cailin — House Stark 300.0 -200.0", marker.getLabel() + " " + marker.getX() + " " + marker.getZ());

        host.run("/westeros house seat clear");
        assertNull(layer().findMarker(id));
        host.run("/westeros house seat set Winterfell");
        // The marker is deleted behind the mod's back; the later join of Bob must recreate it.
        layer().findMarker(id).deleteMarker();
        host.run("join Bob");
        assertEquals("Winterfell — House Stark", layer().findMarker(id).getLabel());
    }

    @Test
    void withoutDynmapTheSyncSaysItIsNotThere() throws Exception {
        // The child JVM gets the test classpath plus any URLs from the test class loader, so it
        // can load the same classes.
        StringBuilder classpath = new StringBuilder(System.getProperty("java.class.path"));
        if (getClass().getClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) {
                classpath.append(File.pathSeparator).append(Path.of(url.toURI()));
            }
        }
        Path run = Files.createTempDirectory("westeros-nodynmap");
        // The arguments are a fresh run directory and "dynmap", handed to standin.Console as
        // given.
        Process console = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath.toString(), "standin.Console", run.toString(), "dynmap")
                .redirectErrorStream(true).start();
        // Commands are piped in, ending with quit so the process exits; closing the stream ends
        // the input.
        console.getOutputStream().write("join Alice\nop Alice\n/westeros map sync\nquit\n".getBytes(StandardCharsets.UTF_8));
        console.getOutputStream().close();
        // All output is read before waiting, so the child cannot stall on a full pipe; the wait is
        // bounded at 60 seconds.
        String out = new String(console.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(console.waitFor(60, TimeUnit.SECONDS));
        assertTrue(out.contains("error: Dynmap is not installed or its Marker API is not ready yet."), out);
    }
}
