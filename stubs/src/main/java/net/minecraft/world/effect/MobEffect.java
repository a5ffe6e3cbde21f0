// Stand-in for Minecraft 1.20.1's MobEffect (net.minecraft.world.effect): an effect kind, named by id.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;
    private final boolean beneficial;

    public MobEffect(String id, boolean beneficial) {
        this.id = id;
        this.beneficial = beneficial;
    }

    @Override public String toString() { return id; }
}
