/*
 * Replaces the vanilla experience bar with a class progress bar whenever the client knows the
 * player's class. The pre-render overlay handler cancels the vanilla bar and draws a gold fill for
 * the XP earned within the current rank, under a centred line giving the class name, roman rank,
 * title and progress. Class id and XP come from ClientClassProgress, while rank, title, thresholds
 * and fill fraction come from ClassProgression.
 */
package com.ralnovex.core.client;

import com.ralnovex.core.progression.ClassProgression;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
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

    @SubscribeEvent
    public static void onRenderExperienceBar(RenderGuiOverlayEvent.Pre event) {
        // Every HUD overlay fires this event, so other overlays are let through untouched.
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

        // Cancelling stops the vanilla bar from drawing, so only this bar appears in that slot.
        event.setCanceled(true);
        renderClassProgress(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_(), minecraft.f_91062_);
    }

    private static void renderClassProgress(GuiGraphics graphics, int screenWidth, int screenHeight, Font font) {
        String classId = ClientClassProgress.classId();
        int xp = ClientClassProgress.classXp();
        int rank = ClassProgression.rankForXp(xp);
        String className = prettyClassName(classId);
        String title = ClassProgression.titleFor(classId, rank);

        // Centres the 182-wide bar; for example, a 427-wide screen gives x = (427 - 182) / 2 =
        // 122.
        int x = (screenWidth - BAR_WIDTH) / 2;
        int y = screenHeight - 29;
        int center = screenWidth / 2;

        float progress = ClassProgression.progressWithinRank(xp);
        // The fill keeps a one-pixel border on each side, so it spans at most 180 pixels; for
        // example, progress 0.5 gives Math.round(180 * 0.5) = 90.
        int fillWidth = Math.round((BAR_WIDTH - 2) * progress);

        graphics.m_280509_(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, 0xCC000000);
        graphics.m_280509_(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xCC3A3A3A);
        if (fillWidth > 0) {
            graphics.m_280509_(x + 1, y + 1, x + 1 + fillWidth, y + BAR_HEIGHT - 1, 0xFFD6A83A);
        }

        // From rank 5 on, no next threshold is shown and the text reads MASTERED; below that it
        // shows current XP over the next rank's threshold.
        String progressText = rank >= 5 ? "MASTERED" : xp + " / " + ClassProgression.nextThreshold(rank);
        Component titleText = Component.m_237113_(className + " " + ClassProgression.roman(rank) + " — " + title + " • " + progressText);
        graphics.m_280653_(font, titleText, center, y - 11, 0xFFFFFFFF);
    }

    private static String prettyClassName(String classId) {
        // Null or blank ids fall back to the word Class, so charAt(0) below never sees an empty
        // string.
        if (classId == null || classId.isBlank()) {
            return "Class";
        }
        String normalized = classId.toLowerCase(Locale.ROOT);
        // Capitalises only the first letter and turns underscores into spaces; for example,
        // "SHIP_CAPTAIN" becomes "ship_captain" and then "Ship captain".
        return Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1).replace('_', ' ');
    }
}
