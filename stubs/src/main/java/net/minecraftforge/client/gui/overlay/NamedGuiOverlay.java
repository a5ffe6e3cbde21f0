// Stand-in for Forge 47's NamedGuiOverlay (net.minecraftforge.client.gui.overlay): a HUD overlay known by its id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}
