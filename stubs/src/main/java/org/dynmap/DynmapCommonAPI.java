// Stand-in for Dynmap's API object: hands out an in-memory marker API.
package org.dynmap;

import org.dynmap.markers.MarkerAPI;
import org.dynmap.markers.impl.MarkerStore;

public class DynmapCommonAPI {
    private final MarkerAPI markers = new MarkerStore();

    public MarkerAPI getMarkerAPI() { return markers; }
}
