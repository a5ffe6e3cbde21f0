/*
 * Builds a grid of region cards and sends the chosen region's id to the server in a
 * ChooseRegionPacket through NetworkHandler. m_7856_ works out the layout from f_96543_ and
 * f_96544_, adds one MedievalButton per region and records each card's position in cards. m_88315_
 * uses those positions to draw each card under its button. select and setError share the submitted
 * flag: one choice disables every button until setError shows a message and enables them again.
 */
package com.ralnovex.core.client;

import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.RegionSummary;
import com.ralnovex.core.network.packet.ChooseRegionPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RegionSelectionScreen extends Screen {

    /**
     * The compact height is used when f_96544_ is below 340, and the normal height otherwise.
     */
    private static final int NORMAL_CARD_HEIGHT = 82;
    private static final int COMPACT_CARD_HEIGHT = 64;
    private static final int GAP_X = 10;

    /**
     * These three are recomputed on every m_7856_ call and then read by renderCard.
     */
    private boolean compactLayout;
    private int cardHeight;
    private int gapY;

    private final List<RegionSummary> regions;
    /**
     * Each Card matches, by position, the button added for the same region in m_7856_.
     */
    private final List<Card> cards = new ArrayList<>();
    private String error = "";
    /**
     * Set by select so that a second click cannot send another packet before setError resets it.
     */
    private boolean submitted = false;

    public RegionSelectionScreen(List<RegionSummary> regions) {
        super(Component.m_237113_("Choose Your Region"));
        this.regions = regions;
    }

    @Override
    protected void m_7856_() {
        // Cleared first so that a repeated m_7856_ call does not draw a second copy of every card.
        cards.clear();

        int columns = f_96543_ >= 480 ? 3 : f_96543_ >= 320 ? 2 : 1;
        compactLayout = f_96544_ < 340;
        cardHeight = compactLayout ? COMPACT_CARD_HEIGHT : NORMAL_CARD_HEIGHT;
        gapY = compactLayout ? 5 : 10;

        int sideMargin = 18;
        // Example: with f_96543_ 400 there are 2 columns, so availableWidth is 400-36-10=354,
        // cardWidth is min(250,177)=177, totalWidth is 364 and startX is 18.
        int availableWidth = f_96543_ - sideMargin * 2 - (columns - 1) * GAP_X;
        int cardWidth = Math.min(250, availableWidth / columns);
        int totalWidth = columns * cardWidth + (columns - 1) * GAP_X;
        int startX = (f_96543_ - totalWidth) / 2;
        int startY = compactLayout ? 42 : 52;
        for (int i = 0; i < regions.size(); i++) {
            RegionSummary region = regions.get(i);
            // Cards fill row by row; with 2 columns, index 3 lands at col 1, row 1.
            int col = i % columns;
            int row = i / columns;
            int x = startX + col * (cardWidth + GAP_X);
            int y = startY + row * (cardHeight + gapY);

            // The button starts at x+27, right of the icon drawn at x+7. Its width of cardWidth-31
            // ends it 4 pixels inside the card's right edge.
            MedievalButton button = new MedievalButton(
                    x + 27, y + 4,
                    cardWidth - 31, 20,
                    Component.m_237113_(region.name.toUpperCase()),
                    () -> select(region)
            ).tooltip(Component.m_237113_(region.subtitle));
            m_142416_(button);
            cards.add(new Card(region, x, y, cardWidth));
        }
    }

    private void select(RegionSummary region) {
        if (submitted) {
            return;
        }
        submitted = true;
        error = "";
        // Every AbstractButton child is disabled here, not only the region buttons.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AbstractButton button) {
                button.f_93623_ = false;
            }
        }
        NetworkHandler.sendToServer(new ChooseRegionPacket(region.id));
    }

    /**
     * A null message becomes "". Clearing submitted and enabling the buttons lets the player pick
     * again after a rejected choice.
     */
    public void setError(String error) {
        this.error = error == null ? "" : error;
        submitted = false;
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AbstractButton button) {
                button.f_93623_ = true;
            }
        }
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // The screen cannot be closed; a region must be chosen.
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Order matters: background and overlay first, then cards and error text, and super last,
        // so the buttons draw on top of their cards.
        m_280273_(g);
        WesterosTheme.dimBackground(g, f_96543_, f_96544_);
        WesterosTheme.title(g, f_96547_, "Choose Your Region", f_96543_ / 2, 13);
        g.m_280653_(f_96547_, Component.m_237113_("Your homeland grants strengths and weaknesses. This choice is permanent."), f_96543_ / 2, 29, WesterosTheme.MUTED);

        for (Card card : cards) {
            renderCard(g, card);
        }
        if (!error.isBlank()) {
            g.m_280653_(f_96547_, Component.m_237113_(error), f_96543_ / 2, f_96544_ - 18, 0xFF5555);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderCard(GuiGraphics g, Card card) {
        // Text starts at y+29, below the button, which spans y+4 to y+24.
        WesterosTheme.card(g, card.x, card.y, card.width, cardHeight);
        g.m_280480_(WesterosTheme.regionIcon(card.region.id), card.x + 7, card.y + 6);

        int textX = card.x + 7;
        int y = card.y + 29;
        int maxTextWidth = card.width - 14;
        // The compact layout drops the subtitle and uses 10-pixel lines. In the normal layout the
        // subtitle sits at y+29 and the buffs start at y+41, 11 pixels apart.
        if (!compactLayout) {
            String subtitle = trimToWidth(card.region.subtitle, maxTextWidth);
            g.m_280614_(f_96547_, Component.m_237113_(subtitle), textX, y, WesterosTheme.MUTED, false);
            y += 12;
        }

        int lineHeight = compactLayout ? 10 : 11;
        // Buffs are drawn in green, then debuffs in red. Each gets its own prefix after stripSign
        // removes any sign the text already has.
        for (String buff : card.region.buffs) {
            g.m_280614_(f_96547_, Component.m_237113_(trimToWidth("+ " + stripSign(buff), maxTextWidth)), textX, y, 0x6EDC73, false);
            y += lineHeight;
        }
        for (String debuff : card.region.debuffs) {
            g.m_280614_(f_96547_, Component.m_237113_(trimToWidth("- " + stripSign(debuff), maxTextWidth)), textX, y, 0xE16C6C, false);
            y += lineHeight;
        }
    }

    private String trimToWidth(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        // The cut leaves room for the width of "..." before appending it. Math.max keeps the
        // target at zero or above when maxWidth is narrower than the ellipsis.
        return f_96547_.m_92834_(text, Math.max(0, maxWidth - f_96547_.m_92895_("..."))) + "...";
    }

    private static String stripSign(String text) {
        if (text == null || text.isBlank()) {
            return "";
        }
        // Only one leading sign is removed, so "+5% speed" becomes "5% speed" and "++5" becomes
        // "+5".
        if (text.startsWith("+") || text.startsWith("-")) {
            return text.substring(1).trim();
        }
        return text;
    }

    private record Card(RegionSummary region, int x, int y, int width) {
    }
}
