// Stand-in for Dynmap's Marker: a point marker with an icon and a description.
package org.dynmap.markers;

public interface Marker extends GenericMarker {
    String getWorld();

    double getX();

    double getY();

    double getZ();

    void setLocation(String world, double x, double y, double z);

    MarkerIcon getMarkerIcon();

    void setMarkerIcon(MarkerIcon icon);

    void setDescription(String description);
}
