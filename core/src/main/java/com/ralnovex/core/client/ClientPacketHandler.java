/*
 * Each open method replaces the current screen with a new one built from packet data, and
 * classProgressSync passes synced values to ClientClassProgress. The two result methods follow one
 * pattern: success closes the open screen and shows the message to the player. A failure goes to
 * the matching selection screen's setError if that screen is open, and otherwise to the player.
 */
package com.ralnovex.core.client;

import com.ralnovex.core.network.ClassSummary;
import com.ralnovex.core.network.HouseSummary;
import com.ralnovex.core.network.MainMenuSummary;
import com.ralnovex.core.network.RegionSummary;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client-only entry points used when handling network packets.
 */
public final class ClientPacketHandler {
    private ClientPacketHandler() {
    }

    public static void openRegionScreen(List<RegionSummary> regions) {
        Minecraft.m_91087_().m_91152_(new RegionSelectionScreen(regions));
    }

    public static void openClassScreen(List<ClassSummary> classes) {
        Minecraft.m_91087_().m_91152_(new ClassSelectionScreen(classes));
    }

    public static void openHouseScreen(HouseSummary summary) {
        Minecraft.m_91087_().m_91152_(new HouseScreen(summary));
    }

    public static void openMainMenu(MainMenuSummary summary) {
        Minecraft.m_91087_().m_91152_(new WesterosMainScreen(summary));
    }

    /**
     * A failure goes to the region screen only while it is still the current screen; if the player
     * is null, the message is dropped.
     */
    public static void selectionResult(boolean success, String message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (success) {
            minecraft.m_91152_(null);
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_(message), false);
            }
        } else if (minecraft.f_91080_ instanceof RegionSelectionScreen screen) {
            screen.setError(message);
        } else if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(Component.m_237113_(message), false);
        }
    }

    public static void classProgressSync(String classId, int classXp, int influence) {
        ClientClassProgress.update(classId, classXp, influence);
    }

    /**
     * A failure sent to an open ClassSelectionScreen re-enables its buttons through setError, so
     * the player can pick again. Success clears the current screen.
     */
    public static void classSelectionResult(boolean success, String message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (success) {
            minecraft.m_91152_(null);
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_(message), false);
            }
        } else if (minecraft.f_91080_ instanceof ClassSelectionScreen screen) {
            screen.setError(message);
        } else if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(Component.m_237113_(message), false);
        }
    }
}
