// Stand-in for Dynmap's marker service: an in-memory MarkerAPI (sets, markers, a few built-in icons).
// Classes are public so that reflective calls on the runtime class work.
package org.dynmap.markers.impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.dynmap.markers.Marker;
import org.dynmap.markers.MarkerAPI;
import org.dynmap.markers.MarkerIcon;
import org.dynmap.markers.MarkerSet;

public class MarkerStore implements MarkerAPI {
    private final Map<String, Layer> sets = new LinkedHashMap<>();
    private final Map<String, MarkerIcon> icons = new LinkedHashMap<>();

    public MarkerStore() {
        // Only three built-in icons exist here, where Dynmap ships many, so getMarkerIcon gives
        // null for any other id.
        for (String id : new String[] {"default", "house", "tower"}) icons.put(id, new Icon(id, id));
    }

    @Override public MarkerSet getMarkerSet(String id) { return sets.get(id); }

    /**
     * The allowed icon set and the persistent flag are ignored, so every icon is accepted and
     * nothing outlives the process, whereas Dynmap saves persistent sets to disk.
     */
    @Override public MarkerSet createMarkerSet(String id, String label, Set<MarkerIcon> allowed, boolean persistent) {
        if (sets.containsKey(id)) return null;
        Layer set = new Layer(id, label);
        sets.put(id, set);
        return set;
    }

    @Override public MarkerIcon getMarkerIcon(String id) { return icons.get(id); }

    @Override public Set<MarkerIcon> getMarkerIcons() { return new LinkedHashSet<>(icons.values()); }

    public record Icon(String id, String label) implements MarkerIcon {
    }

    public static class Layer implements MarkerSet {
        private final String id;
        private String label;
        private boolean hideByDefault;
        private int layerPriority;
        private final Map<String, Point> markers = new LinkedHashMap<>();

        Layer(String id, String label) { this.id = id; this.label = label; }

        @Override public void setMarkerSetLabel(String value) { label = value; }
        @Override public void setHideByDefault(boolean hide) { hideByDefault = hide; }
        @Override public void setLayerPriority(int priority) { layerPriority = priority; }
        @Override public Marker findMarker(String markerId) { return markers.get(markerId); }
        @Override public Set<Marker> getMarkers() { return new LinkedHashSet<>(markers.values()); }

        /**
         * Persistent is ignored here as well, so no marker is saved.
         */
        @Override public Marker createMarker(String markerId, String markerLabel, boolean markup, String world,
                double x, double y, double z, MarkerIcon icon, boolean persistent) {
            if (markers.containsKey(markerId)) return null;
            Point marker = new Point(this, markerId);
            marker.setLabel(markerLabel, markup);
            marker.setLocation(world, x, y, z);
            marker.setMarkerIcon(icon);
            markers.put(markerId, marker);
            return marker;
        }
    }

    public static class Point implements Marker {
        private final Layer set;
        private final String id;
        private String label, world, description;
        private boolean markup;
        private double x, y, z;
        private MarkerIcon icon;

        Point(Layer set, String id) { this.set = set; this.id = id; }

        @Override public String getMarkerID() { return id; }
        @Override public MarkerSet getMarkerSet() { return set; }
        @Override public String getLabel() { return label; }
        @Override public void setLabel(String value, boolean isMarkup) { label = value; markup = isMarkup; }
        @Override public void deleteMarker() { set.markers.remove(id, this); }
        @Override public String getWorld() { return world; }
        @Override public double getX() { return x; }
        @Override public double getY() { return y; }
        @Override public double getZ() { return z; }
        @Override public void setLocation(String w, double px, double py, double pz) { world = w; x = px; y = py; z = pz; }
        @Override public MarkerIcon getMarkerIcon() { return icon; }
        @Override public void setMarkerIcon(MarkerIcon value) { icon = value; }
        @Override public void setDescription(String value) { description = value; }
    }
}
