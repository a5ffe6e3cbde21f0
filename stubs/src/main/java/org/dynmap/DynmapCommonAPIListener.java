// Stand-in for Dynmap's DynmapCommonAPIListener: holds the API object once Dynmap has published it.
package org.dynmap;

public class DynmapCommonAPIListener {
    /** Null until Dynmap is ready (set when the server is about to start). */
    public static DynmapCommonAPI dynmapapi;
}
