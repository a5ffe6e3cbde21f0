// Stand-in for Minecraft 1.20.1's WorldData (net.minecraft.world.level.storage): the save's level name.
package net.minecraft.world.level.storage;

public class WorldData {
    private final String levelName;

    public WorldData(String levelName) { this.levelName = levelName; }

    /** getLevelName */
    public String m_5462_() { return levelName; }
}
