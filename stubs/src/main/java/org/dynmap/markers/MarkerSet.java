// Stand-in for Dynmap's MarkerSet: a layer of markers.
package org.dynmap.markers;

import java.util.Set;

public interface MarkerSet {
    void setMarkerSetLabel(String label);

    void setHideByDefault(boolean hide);

    void setLayerPriority(int priority);

    /** Null when there is no such marker. */
    Marker findMarker(String id);

    /** Null when the id is taken. */
    Marker createMarker(String id, String label, boolean markup, String world, double x, double y, double z, MarkerIcon icon, boolean persistent);

    /** A copy: deleting while iterating it is safe. */
    Set<Marker> getMarkers();
}
