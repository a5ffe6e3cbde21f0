// Stand-in for Forge 47's VanillaGuiOverlay (net.minecraftforge.client.gui.overlay): only the overlays westeros_core names.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    EXPERIENCE_BAR("experience_bar");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) {
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", path));
    }

    public ResourceLocation id() { return type.id(); }
    public NamedGuiOverlay type() { return type; }
}
