/*
 * Draws a client screen for the player's House from a HouseSummary given at construction, which
 * the screen holds and only reads. Each frame m_88315_ paints the themed backdrop and then one of
 * two things. Without a House it shows a pending invitation or the command that founds one.
 * Otherwise it shows the House header followed by one of two layouts, chosen by the sizes f_96543_
 * and f_96544_. The wide layout stacks sections in three columns through drawList, while the
 * compact layout packs the same data into clipped single lines. m_7856_ adds one Close button
 * bound to m_7379_.
 */
package com.ralnovex.core.client;

import com.ralnovex.core.economy.EconomyService;
import com.ralnovex.core.network.HouseMemberSummary;
import com.ralnovex.core.network.HouseSummary;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HouseScreen extends Screen {
    /**
     * Nothing in this class replaces the summary, so the screen shows the data as it was when the
     * screen was built.
     */
    private final HouseSummary summary;

    public HouseScreen(HouseSummary summary) {
        super(Component.m_237113_("House"));
        this.summary = summary;
    }

    @Override protected void m_7856_() {
        // The button is 90 wide, so starting 45 left of half of f_96543_ centres it; it sits 28
        // above f_96544_.
        m_142416_(new MedievalButton(this.f_96543_ / 2 - 45, this.f_96544_ - 28, 90, 20, Component.m_237113_("Close"), this::m_7379_));
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        WesterosTheme.dimBackground(graphics, this.f_96543_, this.f_96544_);
        WesterosTheme.panel(graphics, 6, 6, this.f_96543_ - 12, this.f_96544_ - 12);
        WesterosTheme.title(graphics, this.f_96547_, "House", this.f_96543_ / 2, 12);
        // With no House, the only summary fields read are pendingInviteHouse and pendingInviter.
        if (!summary.hasHouse) {
            graphics.m_280653_(this.f_96547_, Component.m_237113_("You are not currently a member of a House."), this.f_96543_ / 2, 48, 0xD0D0D0);
            // A blank pendingInviteHouse means no invitation; the field must be non-null because
            // isBlank is called on it.
            if (!summary.pendingInviteHouse.isBlank()) {
                graphics.m_280653_(this.f_96547_, Component.m_237113_("Invitation: House " + summary.pendingInviteHouse), this.f_96543_ / 2, 72, 0xE6C66A);
                graphics.m_280653_(this.f_96547_, Component.m_237113_("Invited by: " + summary.pendingInviter), this.f_96543_ / 2, 86, 0xB8B8B8);
                graphics.m_280653_(this.f_96547_, Component.m_237113_("/westeros house accept   or   /westeros house decline"), this.f_96543_ / 2, 108, 0xFFFFFF);
            } else {
                graphics.m_280653_(this.f_96547_, Component.m_237113_("Found one with: /westeros house create <name>"), this.f_96543_ / 2, 74, 0xB8B8B8);
            }
            // The superclass call comes before the early return so the Close button added in
            // m_7856_ is still drawn in this branch.
            super.m_88315_(graphics, mouseX, mouseY, partialTick); return;
        }

        // Math.max keeps the seal at least 28 from the left once half of f_96543_ drops below 133;
        // at 200 the formula alone would give -5.
        WesterosTheme.waxSeal(graphics, this.f_96547_, Math.max(28, this.f_96543_ / 2 - 105), 37, summary.houseName);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("HOUSE " + summary.houseName.toUpperCase()), this.f_96543_ / 2, 33, WesterosTheme.PALE_GOLD);

        // Both thresholds must hold, so 600 by 280 still gets the compact layout.
        boolean wide = this.f_96543_ >= 540 && this.f_96544_ >= 290;
        if (wide) renderWide(graphics); else renderCompact(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderWide(GuiGraphics graphics) {
        // Column x positions are offsets from the centre; at f_96543_ 540 the columns start at 40,
        // 250 and 375.
        int left = this.f_96543_ / 2 - 230, middle = this.f_96543_ / 2 - 20, right = this.f_96543_ / 2 + 105;
        int y = 55;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Region: " + summary.regionName), left, y, 0xD0D0D0, false); y += 13;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Lord: " + summary.lordName), left, y, 0xD0D0D0, false); y += 13;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Your rank: " + summary.yourRank), left, y, 0xD0D0D0, false); y += 13;
        // Only a status of "Independent", in any case, is drawn green; every other status is gold.
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Status: " + summary.status), left, y, summary.status.equalsIgnoreCase("Independent") ? 0x9ED89E : 0xE6C66A, false); y += 13;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Influence: " + summary.influence), left, y, 0xE6C66A, false); y += 13;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Treasury: " + EconomyService.format(summary.treasuryStars)), left, y, 0xFFE5A1, false); y += 13;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Liege: " + (summary.liegeName.isBlank() ? "None" : "House " + summary.liegeName)), left, y, 0xD0D0D0, false); y += 13;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Seat: " + (summary.seatName.isBlank() ? "None" : summary.seatName)), left, y, 0xE6C66A, false); y += 13;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Territory: " + summary.claims + " / " + summary.claimLimit + " chunks"), left, y, 0x91D991, false);

        // Only three settlements get their own rows; drawList sums up the rest on one count line.
        int ly = drawList(graphics, "Settlements", summary.settlements, left, y + 13, 3, 0xB7D7FF);
        // Settlements start one line below Territory, at 172. The members header is never placed
        // above y 190. An empty settlements list ends at 196, giving 203. Three settlements end at
        // 218, giving 225, and more add a 229 "... +n" line, giving 236.
        ly = Math.max(ly + 7, 190);
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Members (" + summary.members.size() + ")"), left, ly, 0xFFFFFF, false); ly += 13;
        // Member rows fill the space above a 60-pixel bottom margin at 11 per row, with a floor of
        // 2 rows. For example, f_96544_ 290 with ly 216 gives (290 - 216 - 60) / 11 = 1, which is
        // raised to 2.
        int maxMembers = Math.max(2, (this.f_96544_ - ly - 60) / 11);
        for (int i = 0; i < summary.members.size() && i < maxMembers; i++) {
            HouseMemberSummary member = summary.members.get(i);
            graphics.m_280614_(this.f_96547_, Component.m_237113_("• " + member.name + " — " + member.rank), left + 6, ly, 0xC8C8C8, false); ly += 11;
        }
        // The overflow line appears only when the loop stopped at maxMembers, and it counts the
        // members left out.
        if (summary.members.size() > maxMembers) graphics.m_280614_(this.f_96547_, Component.m_237113_("... and " + (summary.members.size() - maxMembers) + " more"), left + 6, ly, 0x888888, false);

        int my = 55;
        // The middle column stacks Vassals, Fealty, Allies and Rivals, with gaps of 5, 6 and 4
        // pixels between sections.
        my = drawList(graphics, "Vassals", summary.vassals, middle, my, 3, 0xC8C8C8) + 5;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Fealty"), middle, my, 0xFFFFFF, false); my += 13;
        // At most one outgoing offer and the first two incoming fealty offers are drawn; further
        // incoming offers get no count line, unlike drawList sections.
        if (!summary.outgoingFealtyOffer.isBlank()) { graphics.m_280614_(this.f_96547_, Component.m_237113_("→ House " + summary.outgoingFealtyOffer), middle + 6, my, 0xE6C66A, false); my += 11; }
        for (int i = 0; i < summary.incomingFealtyOffers.size() && i < 2; i++) { graphics.m_280614_(this.f_96547_, Component.m_237113_("← House " + summary.incomingFealtyOffers.get(i)), middle + 6, my, 0xE6C66A, false); my += 11; }
        // The placeholder appears only when there is neither an outgoing offer nor any incoming
        // one.
        if (summary.outgoingFealtyOffer.isBlank() && summary.incomingFealtyOffers.isEmpty()) { graphics.m_280614_(this.f_96547_, Component.m_237113_("No pending offers"), middle + 6, my, 0x888888, false); my += 11; }
        my += 6;
        my = drawList(graphics, "Allies", summary.allies, middle, my, 3, 0x91D991) + 4;
        drawList(graphics, "Rivals", summary.rivals, middle, my, 3, 0xE0A06B);

        int ry = 55;
        // The right column stacks Wars, Active sieges, Alliance offers and Peace offers.
        ry = drawList(graphics, "Wars", summary.wars, right, ry, 3, 0xE36A6A) + 4;
        ry = drawList(graphics, "Active sieges", summary.activeSieges, right, ry, 3, 0xF0B35A) + 6;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Alliance offers"), right, ry, 0xFFFFFF, false); ry += 13;
        if (summary.incomingAllianceOffers.isEmpty() && summary.outgoingAllianceOffers.isEmpty()) { graphics.m_280614_(this.f_96547_, Component.m_237113_("None"), right + 6, ry, 0x888888, false); ry += 11; }
        else {
            // Incoming and outgoing offers are each capped at two, so this section shows at most
            // four rows.
            for (int i = 0; i < summary.incomingAllianceOffers.size() && i < 2; i++) { graphics.m_280614_(this.f_96547_, Component.m_237113_("← " + summary.incomingAllianceOffers.get(i)), right + 6, ry, 0x91D991, false); ry += 11; }
            for (int i = 0; i < summary.outgoingAllianceOffers.size() && i < 2; i++) { graphics.m_280614_(this.f_96547_, Component.m_237113_("→ " + summary.outgoingAllianceOffers.get(i)), right + 6, ry, 0xE6C66A, false); ry += 11; }
        }
        ry += 6;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Peace offers"), right, ry, 0xFFFFFF, false); ry += 13;
        // ry is not advanced after this "None" because nothing follows it in the column.
        if (summary.incomingPeaceOffers.isEmpty() && summary.outgoingPeaceOffers.isEmpty()) graphics.m_280614_(this.f_96547_, Component.m_237113_("None"), right + 6, ry, 0x888888, false);
        else {
            for (int i = 0; i < summary.incomingPeaceOffers.size() && i < 2; i++) { graphics.m_280614_(this.f_96547_, Component.m_237113_("← " + summary.incomingPeaceOffers.get(i)), right + 6, ry, 0xB7D7FF, false); ry += 11; }
            for (int i = 0; i < summary.outgoingPeaceOffers.size() && i < 2; i++) { graphics.m_280614_(this.f_96547_, Component.m_237113_("→ " + summary.outgoingPeaceOffers.get(i)), right + 6, ry, 0xB7D7FF, false); ry += 11; }
        }
        // The hint lines sit 51 and 40 above f_96544_, inside the 60-pixel margin kept free by the
        // member row count.
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Diplomacy: /westeros house ally ... | rival ... | war ..."), this.f_96543_ / 2, this.f_96544_ - 51, 0x9A9A9A);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Territory: /westeros house claim ... | Siege: /westeros house siege ..."), this.f_96543_ / 2, this.f_96544_ - 40, 0x777777);
    }

    private void renderCompact(GuiGraphics graphics) {
        // The text starts 150 left of centre but never left of 10, which keeps it inside the panel
        // drawn at 6.
        int left = Math.max(10, this.f_96543_ / 2 - 150);
        int y = 53;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Region: " + summary.regionName), left, y, 0xD0D0D0, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Lord: " + summary.lordName + " | Rank: " + summary.yourRank), left, y, 0xD0D0D0, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Status: " + summary.status + (summary.liegeName.isBlank() ? "" : " — Liege: " + summary.liegeName)), left, y, 0xE6C66A, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("House Influence: " + summary.influence), left, y, 0xE6C66A, false); y += 12;
        // Lines that can grow with data are clipped to 58 characters so they fit the compact
        // column.
        graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Treasury: " + EconomyService.format(summary.treasuryStars), 58)), left, y, 0xFFE5A1, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Seat: " + (summary.seatName.isBlank() ? "None" : summary.seatName) + " | Settlements: " + summary.settlements.size(), 58)), left, y, 0xB7D7FF, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Territory: " + summary.claims + " / " + summary.claimLimit + " chunks"), left, y, 0x91D991, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Sieges: " + display(summary.activeSieges), 58)), left, y, summary.activeSieges.isEmpty() ? 0x888888 : 0xF0B35A, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Wars: " + display(summary.wars), 58)), left, y, summary.wars.isEmpty() ? 0x888888 : 0xE36A6A, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Allies: " + display(summary.allies), 58)), left, y, 0x91D991, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Rivals: " + display(summary.rivals), 58)), left, y, 0xE0A06B, false); y += 12;
        graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Vassals: " + display(summary.vassals), 58)), left, y, 0xC8C8C8, false); y += 13;
        // Only one fealty line is shown, and an outgoing offer takes precedence over incoming
        // ones.
        if (!summary.outgoingFealtyOffer.isBlank()) { graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Fealty → " + summary.outgoingFealtyOffer, 58)), left, y, 0xE6C66A, false); y += 12; }
        else if (!summary.incomingFealtyOffers.isEmpty()) { graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Fealty offers ← " + String.join(", ", summary.incomingFealtyOffers), 58)), left, y, 0xE6C66A, false); y += 12; }
        if (!summary.incomingAllianceOffers.isEmpty()) { graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Alliance offers ← " + String.join(", ", summary.incomingAllianceOffers), 58)), left, y, 0x91D991, false); y += 12; }
        if (!summary.incomingPeaceOffers.isEmpty()) { graphics.m_280614_(this.f_96547_, Component.m_237113_(clip("Peace offers ← " + String.join(", ", summary.incomingPeaceOffers), 58)), left, y, 0xB7D7FF, false); y += 12; }
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Members (" + summary.members.size() + ")"), left, y, 0xFFFFFF, false); y += 12;
        // At least one member row is drawn, and rows fill down to 58 above f_96544_. This layout
        // has no overflow line for members who do not fit.
        int max = Math.max(1, (this.f_96544_ - y - 58) / 11);
        for (int i = 0; i < summary.members.size() && i < max; i++) { HouseMemberSummary member = summary.members.get(i); graphics.m_280614_(this.f_96547_, Component.m_237113_("• " + member.name + " — " + member.rank), left + 6, y, 0xC8C8C8, false); y += 11; }
        graphics.m_280653_(this.f_96547_, Component.m_237113_("/westeros house claim | siege | settlement | diplomacy ..."), this.f_96543_ / 2, this.f_96544_ - 42, 0x888888);
    }

    /**
     * Draws a header with the total count, then up to max bullet rows, plus a "... +n" line when
     * rows are left out, and returns the y just below the last line. An empty list uses 24 pixels:
     * a 13-pixel header and an 11-pixel "None".
     */
    private int drawList(GuiGraphics graphics, String title, List<String> values, int x, int y, int max, int valueColor) {
        graphics.m_280614_(this.f_96547_, Component.m_237113_(title + " (" + values.size() + ")"), x, y, 0xFFFFFF, false); y += 13;
        if (values.isEmpty()) { graphics.m_280614_(this.f_96547_, Component.m_237113_("None"), x + 6, y, 0x888888, false); return y + 11; }
        int shown = Math.min(values.size(), max);
        for (int i = 0; i < shown; i++) { graphics.m_280614_(this.f_96547_, Component.m_237113_("• " + values.get(i)), x + 6, y, valueColor, false); y += 11; }
        if (values.size() > shown) { graphics.m_280614_(this.f_96547_, Component.m_237113_("... +" + (values.size() - shown)), x + 6, y, 0x888888, false); y += 11; }
        return y;
    }

    /**
     * An empty list reads "None"; otherwise the values are joined with commas on one line.
     */
    private static String display(List<String> values) { return values.isEmpty() ? "None" : String.join(", ", values); }
    /**
     * Keeps maxChars - 3 characters and appends "...", so a 70-character line clipped at 58
     * becomes 55 characters plus the dots. Math.max guards against maxChars below 3.
     */
    private static String clip(String value, int maxChars) { return value.length() <= maxChars ? value : value.substring(0, Math.max(0, maxChars - 3)) + "..."; }
}
