// Stand-in for Dynmap's GenericMarker: what every marker has.
package org.dynmap.markers;

public interface GenericMarker {
    String getMarkerID();

    MarkerSet getMarkerSet();

    String getLabel();

    void setLabel(String label, boolean markup);

    /** Removes the marker from its set. */
    void deleteMarker();
}
