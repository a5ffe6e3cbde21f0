// Stand-in for the Dynmap mod: publishes its API into DynmapCommonAPIListener.dynmapapi when a server
// is about to start (one API per process, as DynmapHouseMap caches the first one it sees).
package org.dynmap;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("dynmap")
public class DynmapMod {
    public DynmapMod() {
        MinecraftForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, event -> {
            if (DynmapCommonAPIListener.dynmapapi == null) DynmapCommonAPIListener.dynmapapi = new DynmapCommonAPI();
        });
    }
}
