// Stand-in for Dynmap's MarkerIcon.
package org.dynmap.markers;

public interface MarkerIcon {
}
