// Stand-in for Dynmap's MarkerAPI: marker sets and icons.
package org.dynmap.markers;

import java.util.Set;

public interface MarkerAPI {
    /** Null when there is no such set. */
    MarkerSet getMarkerSet(String id);

    /** Null when the id is taken. A null icon set allows any icon. */
    MarkerSet createMarkerSet(String id, String label, Set<MarkerIcon> icons, boolean persistent);

    MarkerIcon getMarkerIcon(String id);

    Set<MarkerIcon> getMarkerIcons();
}
