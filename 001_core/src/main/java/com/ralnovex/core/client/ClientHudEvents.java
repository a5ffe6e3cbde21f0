package com.ralnovex.core.client;

import com.ralnovex.core.progression.ClassProgression;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core", value = Dist.CLIENT)
public final class ClientHudEvents {
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;

    private ClientHudEvents() {
    }

    /**
     * Replaces the vanilla experience bar only while the client has a class and a player exists.
     * Otherwise the vanilla bar draws as usual.
     */
    @SubscribeEvent
    public static void onRenderExperienceBar(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id())) {
            return;
        }
        if (!ClientClassProgress.hasClass()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        // Cancelled only after every check has passed, so the vanilla bar is never hidden with
        // nothing drawn in its place.
        event.setCanceled(true);
        renderClassProgress(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
    }

    private static void renderClassProgress(GuiGraphics graphics, int screenWidth, int screenHeight) {
        int xp = ClientClassProgress.classXp();
        int x = (screenWidth - BAR_WIDTH) / 2;
        int y = screenHeight - 29;
        float progress = ClassProgression.progressWithinRank(xp);
        // The inner fill width is 180 px. For example, a progress of 0.5 fills 90 px.
        int fillWidth = Math.round((BAR_WIDTH - 2) * progress);

        graphics.m_280509_(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, 0xCC000000);
        graphics.m_280509_(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xCC3A3A3A);
        // A zero-width fill is skipped.
        if (fillWidth > 0) {
            graphics.m_280509_(x + 1, y + 1, x + 1 + fillWidth, y + BAR_HEIGHT - 1, 0xFFD6A83A);
        }
    }
}
