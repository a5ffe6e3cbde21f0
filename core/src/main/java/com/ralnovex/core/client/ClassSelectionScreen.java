/*
 * Client screen that lays out one card per class summary in a centred grid of one to three
 * columns, each card with a button naming the class. A click sends that class id to the server and
 * disables every button. setError re-enables the buttons and shows a message, which lets the
 * player try again. Cards are rebuilt on each init from the same summary list, and render draws
 * them before the child widgets.
 */
package com.ralnovex.core.client;

import com.ralnovex.core.network.ClassSummary;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.ChooseClassPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClassSelectionScreen extends Screen {
    private static final int CARD_HEIGHT = 78;
    private static final int GAP_X = 10;
    private static final int GAP_Y = 10;

    private final List<ClassSummary> classes;
    private final List<Card> cards = new ArrayList<>();
    private String error = "";
    private boolean submitted = false;

    public ClassSelectionScreen(List<ClassSummary> classes) {
        super(Component.m_237113_("Choose Your Class"));
        this.classes = classes;
    }

    @Override
    protected void m_7856_() {
        cards.clear();
        // Worked example: with f_96543_ at 400 there are 2 columns. availableWidth = 400 - 36 - 10
        // = 354, cardWidth = min(250, 177) = 177, totalWidth = 364, so startX = 18.
        int columns = f_96543_ >= 480 ? 3 : (f_96543_ >= 320 ? 2 : 1);
        int sideMargin = 18;
        int availableWidth = f_96543_ - sideMargin * 2 - GAP_X * (columns - 1);
        int cardWidth = Math.min(250, availableWidth / columns);
        int totalWidth = columns * cardWidth + GAP_X * (columns - 1);
        int startX = (f_96543_ - totalWidth) / 2;
        // Ceiling division: 5 classes in 2 columns give 3 rows. contentHeight = 3*78 + 2*10 = 254.
        // startY never goes above 50, which leaves room for the title lines.
        int rows = (classes.size() + columns - 1) / columns;
        int contentHeight = rows * CARD_HEIGHT + Math.max(0, rows - 1) * GAP_Y;
        int startY = Math.max(50, ((f_96544_ - contentHeight) / 2) + 10);

        for (int i = 0; i < classes.size(); i++) {
            ClassSummary playerClass = classes.get(i);
            int col = i % columns;
            int row = i / columns;
            int x = startX + col * (cardWidth + GAP_X);
            int y = startY + row * (CARD_HEIGHT + GAP_Y);
            // The button starts 27 px in, to the right of the icon drawn at x+7. It is
            // cardWidth-31 wide, so it ends 4 px short of the card's right edge.
            MedievalButton button = new MedievalButton(
                x + 27,
                y + 4,
                cardWidth - 31,
                20,
                Component.m_237113_(playerClass.name.toUpperCase()),
                () -> select(playerClass)
            ).tooltip(Component.m_237113_(playerClass.subtitle));
            m_142416_(button);
            cards.add(new Card(playerClass, x, y, cardWidth));
        }
    }

    /**
     * The submitted flag and the cleared f_93623_ on every AbstractButton child stop a second
     * ChooseClassPacket until setError resets them.
     */
    private void select(ClassSummary playerClass) {
        if (submitted) {
            return;
        }
        submitted = true;
        error = "";
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AbstractButton button) {
                button.f_93623_ = false;
            }
        }
        NetworkHandler.sendToServer(new ChooseClassPacket(playerClass.id));
    }

    /**
     * Called when the server rejects a choice. A null message becomes empty, so render's isBlank
     * check never meets null.
     */
    public void setError(String error) {
        this.error = error == null ? "" : error;
        this.submitted = false;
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
        // The screen stays open until a class has been chosen.
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        WesterosTheme.dimBackground(graphics, f_96543_, f_96544_);
        WesterosTheme.title(graphics, f_96547_, "Choose Your Class", f_96543_ / 2, 13);
        graphics.m_280653_(f_96547_, Component.m_237113_("Your class defines your starting role and perk. This choice is permanent."),
            f_96543_ / 2, 29, WesterosTheme.MUTED);

        for (Card card : cards) {
            renderCard(graphics, card);
        }

        if (!error.isBlank()) {
            graphics.m_280653_(f_96547_, Component.m_237113_(error), f_96543_ / 2, f_96544_ - 18, 0xFF5555);
        }

        // The superclass render runs last, so the buttons are drawn over the cards.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderCard(GuiGraphics graphics, Card card) {
        WesterosTheme.card(graphics, card.x, card.y, card.width, CARD_HEIGHT);
        graphics.m_280480_(WesterosTheme.classIcon(card.playerClass.id), card.x + 7, card.y + 6);

        int textX = card.x + 7;
        // The subtitle sits at y+29, below the button that spans y+4 to y+24. Perks follow at
        // y+42, y+53, y+64 inside the 78 px card.
        int textY = card.y + 29;
        int maxWidth = card.width - 14;
        String subtitle = trimToWidth(card.playerClass.subtitle, maxWidth);
        graphics.m_280614_(f_96547_, Component.m_237113_(subtitle), textX, textY, WesterosTheme.MUTED, false);
        textY += 13;
        for (String perk : card.playerClass.perks) {
            graphics.m_280614_(f_96547_, Component.m_237113_(trimToWidth("+ " + stripSign(perk), maxWidth)), textX, textY,
                0x6EDC73, false);
            textY += 11;
        }
    }

    /**
     * Text that fits is returned as it is. Otherwise it is cut to maxWidth minus the width of
     * "..." (never below 0) and then "..." is added.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        return f_96547_.m_92834_(text, Math.max(0, maxWidth - f_96547_.m_92895_("..."))) + "...";
    }

    /**
     * Drops one leading sign because renderCard adds "+ " itself. "+10 armour" becomes "10 armour"
     * and is drawn as "+ 10 armour"; a leading "-" is also replaced by "+ ".
     */
    private static String stripSign(String text) {
        if (text == null || text.isBlank()) {
            return "";
        }
        if (text.startsWith("+") || text.startsWith("-")) {
            return text.substring(1).trim();
        }
        return text;
    }

    /**
     * Holds the position and width computed in init for each class.
     */
    private record Card(
        ClassSummary playerClass,
        int x,
        int y,
        int width
    ) {
    }
}
