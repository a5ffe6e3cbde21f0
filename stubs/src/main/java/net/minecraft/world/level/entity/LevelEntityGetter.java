// Stand-in for Minecraft 1.20.1's LevelEntityGetter (net.minecraft.world.level.entity).
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    /** getAll */
    Iterable<T> m_142273_();
}
