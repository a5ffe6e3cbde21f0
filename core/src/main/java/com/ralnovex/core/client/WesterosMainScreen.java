/*
 * Builds a client-side tabbed menu from one MainMenuSummary snapshot: a scrollable column of
 * thirteen tab buttons on the left, a scrollable text body on the right, and per-tab rows of
 * action buttons that send packets to the server through NetworkHandler. m_7856_ creates every
 * widget and files it in a list whose index order mirrors an enum's order. Each update method then
 * sets the f_93624_ and f_93623_ flags of its group from the active tab and the summary. selectTab
 * reruns all of these update methods. m_88315_ redraws the active tab's body each frame and
 * measures its height to drive scrolling, and the mouse handlers reuse the scrollbar geometry
 * stored by the last draw.
 */
package com.ralnovex.core.client;

import com.ralnovex.core.economy.BountyService;
import com.ralnovex.core.economy.EconomyService;
import com.ralnovex.core.medicine.MedicineType;
import com.ralnovex.core.network.BountySummary;
import com.ralnovex.core.network.HouseMemberSummary;
import com.ralnovex.core.network.HouseSummary;
import com.ralnovex.core.network.MainMenuSummary;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.BountyActionPacket;
import com.ralnovex.core.network.packet.EconomyActionPacket;
import com.ralnovex.core.network.packet.FaithActionPacket;
import com.ralnovex.core.network.packet.FleetActionPacket;
import com.ralnovex.core.network.packet.HeraldryActionPacket;
import com.ralnovex.core.network.packet.MedicineActionPacket;
import com.ralnovex.core.network.packet.MilitaryActionPacket;
import com.ralnovex.core.progression.ClassProgression;
import com.ralnovex.core.religion.FaithType;
import com.ralnovex.core.troops.TroopType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class WesterosMainScreen extends Screen {
    /**
     * Declaration order matters in three places: m_7856_ adds one nav button per constant in
     * values() order, selectTab matches tabButtons index i to values()[i], and
     * ensureActiveTabVisible places a tab at ordinal times the 25-pixel step (22 button plus 3
     * gap). Adding a constant grows navContentHeight by 25 pixels and needs a matching case in
     * m_88315_'s body switch.
     */
    private enum Tab {
        CHARACTER("Character", "Your origin, calling, rank and sworn House."),
        CLASS("Class", "Review class progression and unlocked perks."),
        FAITH("Faith", "Choose a faith, build Piety and pray at registered holy sites."),
        HOUSE("House", "View your household, liege and sworn members."),
        ECONOMY("Economy", "Manage your coin purse and review your House treasury."),
        BOUNTIES("Bounties", "Review wanted players and the rewards on their heads."),
        DIPLOMACY("Diplomacy", "Allies, rivals, vassals and pending offers."),
        LANDS("Lands", "House seat, settlements, claims and sieges."),
        MEDICINE("Medicine", "Prepare Maester remedies and review medicine recipes."),
        SMITHING("Smithing", "Forge superior equipment and work rare Valyrian steel."),
        MILITARY("Military", "Muster and review the fighting strength of your House."),
        FLEET("Fleet", "Commission and review the ships sworn to your House."),
        WAR("War", "Current wars, active sieges and peace talks.");

        /**
         * Drawn on the tab's nav button and again as the section header above the body.
         */
        final String label;
        /**
         * Becomes the nav button's tooltip, which hoveredHint also copies into the footer line
         * while the button is hovered.
         */
        final String hint;

        Tab(String label, String hint) {
            this.label = label;
            this.hint = hint;
        }
    }

    /** Reopen on the tab last used during this game session. */
    private static Tab rememberedTab = Tab.CHARACTER;

    /**
     * The single source of every label, count and permission the screen shows. The field is final
     * and nothing here replaces it, so button states follow the snapshot given to the constructor.
     */
    private final MainMenuSummary summary;
    /**
     * Index i holds the nav button for Tab.values()[i], because m_7856_ adds them in that order.
     */
    private final List<MedievalButton> tabButtons = new ArrayList<>();
    /**
     * Index i is read as MedicineType.values()[i] by updateMedicineButtons, so the add order in
     * m_7856_ must follow the enum's order.
     */
    private final List<MedievalButton> medicineButtons = new ArrayList<>();
    private final List<MedievalButton> smithButtons = new ArrayList<>();
    /**
     * The first four entries are muster buttons matched to TroopType.values()[i]; the dismiss
     * button is always added last and is found by being the final index.
     */
    private final List<MedievalButton> militaryButtons = new ArrayList<>();
    /**
     * Index 0 is the deposit button and 1 to 3 are the Star, Stag and Dragon withdraw buttons;
     * updateEconomyButtons picks each coin's value by that index.
     */
    private final List<MedievalButton> economyButtons = new ArrayList<>();
    /**
     * Index 0 sets the held heraldry and index 1 clears it; updateHeraldryButtons gives the two
     * different enable rules by index.
     */
    private final List<MedievalButton> heraldryButtons = new ArrayList<>();
    /**
     * Index 0 commissions and index 1 unregisters; updateFleetButtons enables them under different
     * rules by index.
     */
    private final List<MedievalButton> fleetButtons = new ArrayList<>();
    /**
     * Index i is read as FaithType.selectable().get(i) by updateFaithControls, so the add order
     * must match that list's order.
     */
    private final List<MedievalButton> faithChoiceButtons = new ArrayList<>();
    /**
     * The Pray, Change Faith, Confirm and Back buttons all sit on the third faith row, in the same
     * cells as the full-width Remain Unaffiliated choice. updateFaithControls shows at most one of
     * these groups at a time.
     */
    private MedievalButton faithPrayButton;
    private MedievalButton faithChangeButton;
    private MedievalButton faithConfirmButton;
    private MedievalButton faithBackButton;
    /**
     * Faith id picked but not yet confirmed; blank means no confirmation step is open. It is only
     * ever set to blank or a non-blank id, so the isBlank checks need no null test.
     */
    private String pendingFaithId = "";
    /**
     * Set when the player asks to pick a faith again. faithChoiceMode reads it together with
     * summary.faith.selected, and it is ignored once pendingFaithId is set.
     */
    private boolean choosingFaith;
    private EditBox bountyTargetBox;
    private EditBox bountyAmountBox;
    private MedievalButton placeBountyButton;
    /**
     * Starts on the tab used last by any instance of this screen, since rememberedTab is static
     * and updated in selectTab.
     */
    private Tab activeTab = rememberedTab;
    /**
     * Outer panel rectangle, computed in m_7856_ from the screen size and reused by m_88315_ for
     * drawing.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Width of the nav column; the vertical divider and the content panel start at panelX + navW.
     */
    private int navW;
    private int navButtonX;
    private int navButtonW;
    private int navButtonY;
    private int navButtonH;
    private int navGap;
    /**
     * Vertical window the tab buttons may occupy. Buttons are only shown while they fit completely
     * between navTop and navBottom.
     */
    private int navTop;
    private int navBottom;
    private int navVisibleHeight;
    /**
     * Full height of all tab buttons stacked with gaps; the part above navVisibleHeight is what
     * can be scrolled.
     */
    private int navContentHeight;
    /**
     * Pixels the tab column is shifted upward, kept within 0..maxNavScroll(). m_7856_ does not
     * reset it, so a re-layout keeps the previous position and then clamps it.
     */
    private int navScrollOffset;
    /**
     * These nav scrollbar values are written by renderNavScrollbar during each draw and read by
     * the mouse handlers, so hit tests use the geometry of the last drawn frame.
     */
    private int navScrollbarX;
    private int navScrollbarTop;
    private int navScrollbarBottom;
    private int navScrollbarThumbY;
    private int navScrollbarThumbH;
    /**
     * True between a left press on the nav scrollbar and the release; while set, drags move the
     * nav column. The drag offset is where inside the thumb it was grabbed.
     */
    private boolean draggingNavScrollbar;
    private int navScrollbarDragOffset;
    /**
     * Content panel rectangle, recomputed each frame in m_88315_ and read by isInsideContent and
     * renderScrollbar.
     */
    private int contentPanelX;
    private int contentPanelY;
    private int contentPanelW;
    private int contentPanelH;
    /**
     * Top and bottom of the clipped, scrollable body. bodyBottom is raised per tab to leave room
     * for that tab's action rows.
     */
    private int bodyTop;
    private int bodyBottom;
    private int bodyVisibleHeight;
    /**
     * Measured after each body draw. selectTab sets it to 0, so the first frame on a new tab has
     * no scroll range until the body is measured.
     */
    private int bodyContentHeight;
    /**
     * Pixels the body is shifted upward, always passed through clampScroll before use.
     */
    private int scrollOffset;
    /**
     * Content scrollbar geometry written by renderScrollbar and read by the click and drag
     * handlers, the same pattern as the nav scrollbar fields.
     */
    private int scrollbarX;
    private int scrollbarTop;
    private int scrollbarBottom;
    private int scrollbarThumbY;
    private int scrollbarThumbH;
    private boolean draggingScrollbar;
    private int scrollbarDragOffset;

    /**
     * Keeps the snapshot and decides whether the faith tab opens straight into choice mode.
     */
    public WesterosMainScreen(MainMenuSummary summary) {
        super(Component.m_237113_("Westeros"));
        this.summary = summary;
        // A player with no chosen faith starts in choosing mode, so the faith tab lists the
        // choices instead of prayer details.
        this.choosingFaith = summary != null && !summary.faith.selected;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7856_() {
        // Every button list is emptied before rebuilding because the update methods map list index
        // i to enum position i; leftover entries from an earlier layout would shift that mapping.
        m_169413_();
        tabButtons.clear();
        medicineButtons.clear();
        smithButtons.clear();
        militaryButtons.clear();
        economyButtons.clear();
        heraldryButtons.clear();
        fleetButtons.clear();
        faithChoiceButtons.clear();
        // The body scroll and both drag flags are reset here, but navScrollOffset is kept and
        // clamped later by ensureActiveTabVisible.
        scrollOffset = 0;
        bodyContentHeight = 0;
        draggingScrollbar = false;
        draggingNavScrollbar = false;

        // Panel size is clamped to 320..580 by 224..390 with small margins. A 400 by 240 screen
        // gives panelW 388, panelH 234, panelX 6 and panelY 3. Below 332 pixels of width the panel
        // stays 320 wide and panelX goes negative; a width of 300 gives -10.
        panelW = Math.min(580, Math.max(320, f_96543_ - 12));
        panelH = Math.min(390, Math.max(224, f_96544_ - 6));
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
        // Panels narrower than 420 get the 130-pixel nav column, others 170.
        navW = panelW < 420 ? 130 : 170;
        navButtonX = panelX + 10;
        // Buttons end at panelX + navW - 16 and the nav scrollbar hit zone starts at panelX + navW
        // - 13, leaving 3 pixels between them.
        navButtonW = navW - 26;
        navButtonY = panelY + 54;
        navGap = 3;
        navTop = navButtonY;
        // The bottom 40 pixels of the panel are left for the footer text and the Close button.
        navBottom = panelY + panelH - 40;
        // Clamped to at least 1 so later ratios never divide by zero. In the 234-high example,
        // navTop is panelY + 54 and navBottom is panelY + 194, giving 140.
        navVisibleHeight = Math.max(1, navBottom - navTop);
        navButtonH = 22;
        // With thirteen tabs this is 13 * 22 + 12 * 3 = 322 pixels, so a 140-pixel window leaves
        // 182 pixels of nav scroll.
        navContentHeight = Tab.values().length * navButtonH
                + Math.max(0, Tab.values().length - 1) * navGap;

        // All tab buttons are created at the same y; updateTabButtonPositions then spreads them
        // out by index and scroll offset.
        for (Tab tab : Tab.values()) {
            MedievalButton button = new MedievalButton(navButtonX, navButtonY,
                    navButtonW, navButtonH,
                    Component.m_237113_(tab.label), () -> selectTab(tab))
                    .textScale(0.90F)
                    .fitLabelToWidth(true)
                    .tooltip(Component.m_237113_(tab.hint));
            // Marks the remembered tab's button before the first selectTab call, so the highlight
            // matches activeTab from the start.
            button.setSelected(tab == activeTab);
            tabButtons.add(button);
            m_142416_(button);
        }
        // Runs before positioning so the remembered tab is scrolled into the nav window. Otherwise
        // a low tab such as WAR could open hidden below navBottom.
        ensureActiveTabVisible();
        updateTabButtonPositions();
        // Each tab's action area is laid out against the same body rectangle used in m_88315_: it
        // starts at panelY + 50 and is panelH - 82 high.
        int dividerX = panelX + navW;
        int medicinePanelX = dividerX + 8;
        int medicinePanelY = panelY + 50;
        // Runs from 8 pixels right of the divider to 12 pixels inside the right panel edge.
        int medicinePanelW = panelX + panelW - 12 - medicinePanelX;
        int medicinePanelH = panelH - 82;
        int medicineActionX = medicinePanelX + 10;
        int medicineActionW = Math.max(80, medicinePanelW - 20);
        int medicineGap = 4;
        // Two columns split the width minus a 4-pixel gap, never below 38. An actionW of 180 gives
        // (180 - 4) / 2 = 88 per column.
        int medicineColW = Math.max(38, (medicineActionW - medicineGap) / 2);
        int medicineActionH = 17;
        // Rows are stacked upward from 4 pixels above the panel bottom, each 17 high with a
        // 3-pixel gap. m_88315_ reserves 46 pixels below the body for them.
        int medicineRow2Y = medicinePanelY + medicinePanelH - medicineActionH - 4;
        int medicineRow1Y = medicineRow2Y - medicineActionH - 3;
        // Added in the order BANDAGE, HEALING_POULTICE, ANTIDOTE, MILK_OF_THE_POPPY;
        // updateMedicineButtons reads the type for index i from MedicineType.values(), so this
        // sequence has to match the enum's declaration order.
        addMedicineButton(medicineActionX, medicineRow1Y, medicineColW, medicineActionH,
                MedicineType.BANDAGE);
        addMedicineButton(medicineActionX + medicineColW + medicineGap, medicineRow1Y,
                medicineColW, medicineActionH, MedicineType.HEALING_POULTICE);
        addMedicineButton(medicineActionX, medicineRow2Y, medicineColW, medicineActionH,
                MedicineType.ANTIDOTE);
        addMedicineButton(medicineActionX + medicineColW + medicineGap, medicineRow2Y,
                medicineColW, medicineActionH, MedicineType.MILK_OF_THE_POPPY);
        // Sets the medicine flags at once so the buttons start in the correct state for the
        // remembered tab.
        updateMedicineButtons();

        // Only sets flags on whatever smithButtons holds; this layout adds no entries to it.
        updateSmithButtons();

        // Three rows stacked upward from the body bottom: row3Y is bottom - 21, row2Y bottom - 41
        // and row1Y bottom - 61. With the 64 pixels m_88315_ reserves for MILITARY, this leaves a
        // 3-pixel gap above the top row.
        int militaryPanelX = dividerX + 8;
        int militaryPanelY = panelY + 50;
        int militaryPanelW = panelX + panelW - 12 - militaryPanelX;
        int militaryPanelH = panelH - 82;
        int actionX = militaryPanelX + 10;
        int actionW = Math.max(80, militaryPanelW - 20);
        int actionGap = 4;
        int colW = Math.max(38, (actionW - actionGap) / 2);
        int actionH = 17;
        int row3Y = militaryPanelY + militaryPanelH - actionH - 4;
        int row2Y = row3Y - actionH - 3;
        int row1Y = row2Y - actionH - 3;
        // Added in TroopType.values() order for LEVY, MAN_AT_ARMS, ARCHER and KNIGHT, since
        // updateMilitaryButtons uses index i to fetch the type and its capacity cost.
        addMilitaryButton(actionX, row1Y, colW, actionH, TroopType.LEVY);
        addMilitaryButton(actionX + colW + actionGap, row1Y, colW, actionH, TroopType.MAN_AT_ARMS);
        addMilitaryButton(actionX, row2Y, colW, actionH, TroopType.ARCHER);
        addMilitaryButton(actionX + colW + actionGap, row2Y, colW, actionH, TroopType.KNIGHT);
        // Full-width and added after the four muster buttons, which makes it the last index that
        // updateMilitaryButtons treats as the dismiss action.
        MedievalButton dismiss = new MedievalButton(actionX, row3Y, actionW, actionH,
                Component.m_237113_("Dismiss nearest troop"),
                () -> NetworkHandler.sendToServer(MilitaryActionPacket.dismissNearest()))
                .tooltip(Component.m_237113_("Dismiss the nearest Westeros-managed House troop within 8 blocks. No resources are refunded."));
        militaryButtons.add(dismiss);
        m_142416_(dismiss);
        updateMilitaryButtons();

        // --- Economy tab: coin management ---
        int economyPanelX = dividerX + 8;
        // Two rows: the full-width deposit button on top and three withdraw buttons below,
        // matching the 48 pixels m_88315_ reserves for ECONOMY.
        int economyPanelY = panelY + 50;
        int economyPanelW = panelX + panelW - 12 - economyPanelX;
        int economyPanelH = panelH - 82;
        int economyActionX = economyPanelX + 10;
        int economyActionW = Math.max(90, economyPanelW - 20);
        int economyH = 17;
        int economyBottomY = economyPanelY + economyPanelH - economyH - 4;
        int economyTopY = economyBottomY - economyH - 3;
        // Added first so it takes index 0, which updateEconomyButtons always enables while the tab
        // is showing.
        MedievalButton depositCoins = new MedievalButton(economyActionX, economyTopY,
                economyActionW, economyH, Component.m_237113_("Deposit carried coins"),
                () -> NetworkHandler.sendToServer(EconomyActionPacket.depositCarried()))
                .tooltip(Component.m_237113_("Moves all Copper Stars, Silver Stags and Golden Dragons in your inventory into your personal coin purse."));
        economyButtons.add(depositCoins);
        m_142416_(depositCoins);
        int econGap = 3;
        // Three columns share the width minus two 3-pixel gaps, never below 42. An actionW of 200
        // gives (200 - 6) / 3 = 64 per button.
        int econCol = Math.max(42, (economyActionW - econGap * 2) / 3);
        // Added as Star, Stag, Dragon so they land at indexes 1, 2 and 3, matching the coin values
        // in updateEconomyButtons' switch.
        addEconomyWithdrawButton(economyActionX, economyBottomY, econCol, economyH,
                "star", "1 Star", 1);
        addEconomyWithdrawButton(economyActionX + econCol + econGap, economyBottomY, econCol,
                economyH, "stag", "1 Stag", EconomyService.STARS_PER_STAG);
        addEconomyWithdrawButton(economyActionX + (econCol + econGap) * 2, economyBottomY, econCol,
                economyH, "dragon", "1 Dragon", EconomyService.STARS_PER_DRAGON);
        updateEconomyButtons();

        // --- Bounties tab: place player bounties ---
        int bountyPanelX = dividerX + 10;
        // A text row of two edit boxes above a full-width button, both 18 high with 4-pixel gaps.
        // The BOUNTIES body keeps 50 pixels free at the bottom for them.
        int bountyPanelY = panelY + 50;
        int bountyPanelW = panelX + panelW - 10 - bountyPanelX;
        int bountyPanelH = panelH - 82;
        int bountyActionX = bountyPanelX + 10;
        int bountyActionW = Math.max(110, bountyPanelW - 20);
        int bountyButtonH = 18;
        int bountyFieldH = 18;
        int bountyButtonY = bountyPanelY + bountyPanelH - bountyButtonH - 4;
        int bountyFieldY = bountyButtonY - bountyFieldH - 4;
        int bountyFieldGap = 4;
        // The target box takes about 62% of the width, with a floor of 60, and the amount box
        // takes the rest, with a floor of 48.
        int bountyTargetW = Math.max(60, (int) (bountyActionW * 0.62F));
        int bountyAmountW = Math.max(48, bountyActionW - bountyTargetW - bountyFieldGap);
        // The floors can push the pair past the available width. With actionW 110: target 68,
        // amount max(48, 38) = 48, total 120. The target then shrinks to max(54, 110 - 48 - 4) =
        // 58, so the row fits exactly.
        if (bountyTargetW + bountyAmountW + bountyFieldGap > bountyActionW) {
            bountyTargetW = Math.max(54, bountyActionW - bountyAmountW - bountyFieldGap);
        }
        // Holds the player name sent with the bounty; its text is trimmed before use, and a blank
        // value keeps Place Bounty disabled.
        bountyTargetBox = new EditBox(this.f_96547_, bountyActionX, bountyFieldY,
                bountyTargetW, bountyFieldH, Component.m_237113_("Bounty target"));
        bountyTargetBox.m_257771_(Component.m_237113_("Player name"));
        bountyTargetBox.m_94199_(16);
        m_142416_(bountyTargetBox);
        bountyAmountBox = new EditBox(this.f_96547_, bountyActionX + bountyTargetW + bountyFieldGap,
                bountyFieldY, bountyAmountW, bountyFieldH,
                Component.m_237113_("Bounty amount"));
        bountyAmountBox.m_257771_(Component.m_237113_("Stars"));
        bountyAmountBox.m_94199_(10);
        // Edits are accepted only when the result is empty or all digit characters, so
        // bountyAmountValue never sees signs or letters from typing.
        bountyAmountBox.m_94153_(value -> value.isEmpty()
                || value.chars().allMatch(Character::isDigit));
        m_142416_(bountyAmountBox);
        // Clicking runs placeBountyFromMenu, which checks the inputs again before sending.
        placeBountyButton = new MedievalButton(bountyActionX, bountyButtonY,
                bountyActionW, bountyButtonH, Component.m_237113_("Place Bounty"),
                this::placeBountyFromMenu)
                .tooltip(Component.m_237113_("Place a bounty using Copper Star value from your personal purse."));
        m_142416_(placeBountyButton);
        // Sets the starting state and disables the button, since both boxes are empty at this
        // point.
        updateBountyControls();

        // One row of two half-width buttons, 22 pixels above the panel bottom. The HOUSE tab
        // reserves 32 pixels for it when the player has a House.
        int heraldryPanelX = dividerX + 10;
        int heraldryPanelY = panelY + 50;
        int heraldryPanelW = panelX + panelW - 10 - heraldryPanelX;
        int heraldryPanelH = panelH - 82;
        int heraldryActionX = heraldryPanelX + 10;
        int heraldryActionW = Math.max(110, heraldryPanelW - 20);
        int heraldryActionY = heraldryPanelY + heraldryPanelH - 22;
        int heraldryGap = 4;
        int heraldryColW = Math.max(52, (heraldryActionW - heraldryGap) / 2);
        // Index 0 in heraldryButtons; enabled whenever the House summary allows heraldry
        // management.
        MedievalButton setHeraldry = new MedievalButton(
                heraldryActionX, heraldryActionY, heraldryColW, 18,
                Component.m_237113_("Set Held Heraldry"),
                () -> NetworkHandler.sendToServer(HeraldryActionPacket.setHeld()))
                .fitLabelToWidth(true)
                .tooltip(Component.m_237113_("Lord only — hold a banner or Small Ships Heraldry Pattern in your main hand."));
        heraldryButtons.add(setHeraldry);
        m_142416_(setHeraldry);
        // Index 1; it also needs registered heraldry to be present.
        MedievalButton clearHeraldry = new MedievalButton(
                heraldryActionX + heraldryColW + heraldryGap,
                heraldryActionY, heraldryColW, 18,
                Component.m_237113_("Clear Heraldry"),
                () -> NetworkHandler.sendToServer(HeraldryActionPacket.clear()))
                .fitLabelToWidth(true)
                .tooltip(Component.m_237113_("Lord only — remove the House's registered official heraldry."));
        heraldryButtons.add(clearHeraldry);
        m_142416_(clearHeraldry);
        updateHeraldryButtons();

        // The same one-row, two-column layout as heraldry, reserved by the 32-pixel FLEET offset
        // in m_88315_.
        int fleetPanelX = dividerX + 10;
        int fleetPanelY = panelY + 50;
        int fleetPanelW = panelX + panelW - 10 - fleetPanelX;
        int fleetPanelH = panelH - 82;
        int fleetActionX = fleetPanelX + 10;
        int fleetActionW = Math.max(110, fleetPanelW - 20);
        int fleetActionY = fleetPanelY + fleetPanelH - 22;
        int fleetGap = 4;
        int fleetColW = Math.max(52, (fleetActionW - fleetGap) / 2);
        // Index 0; needs fleet rights, Small Ships being available and at least 100 Stars in the
        // treasury.
        MedievalButton commissionShip = new MedievalButton(
                fleetActionX, fleetActionY, fleetColW, 18,
                Component.m_237113_("Commission Nearby"),
                () -> NetworkHandler.sendToServer(FleetActionPacket.commissionNearest()))
                .fitLabelToWidth(true)
                .tooltip(Component.m_237113_("Lord/Steward — commission the nearest Cog, Galley or War Galley within 10 blocks using the House Treasury."));
        fleetButtons.add(commissionShip);
        m_142416_(commissionShip);
        // Index 1; needs at least one ship in fleetTotal.
        MedievalButton unregisterShip = new MedievalButton(
                fleetActionX + fleetColW + fleetGap,
                fleetActionY, fleetColW, 18,
                Component.m_237113_("Unregister Nearby"),
                () -> NetworkHandler.sendToServer(FleetActionPacket.unregisterNearest()))
                .fitLabelToWidth(true)
                .tooltip(Component.m_237113_("Lord/Steward — remove the nearest registered House ship. No coin is refunded."));
        fleetButtons.add(unregisterShip);
        m_142416_(unregisterShip);
        updateFleetButtons();
        // Three rows of 18-pixel buttons stacked upward; in choice mode m_88315_ keeps 70 pixels
        // free, otherwise 32 for the single bottom row.
        int faithPanelX = dividerX + 10;
        int faithPanelY = panelY + 50;
        int faithPanelW = panelX + panelW - 10 - faithPanelX;
        int faithPanelH = panelH - 82;
        int faithActionX = faithPanelX + 10;
        int faithActionW = Math.max(120, faithPanelW - 20);
        int faithGap = 4;
        int faithColW = Math.max(56, (faithActionW - faithGap) / 2);
        int faithH = 18;
        int faithRow3Y = faithPanelY + faithPanelH - faithH - 4;
        int faithRow2Y = faithRow3Y - faithH - 3;
        int faithRow1Y = faithRow2Y - faithH - 3;
        // The five choices go in SEVEN, OLD_GODS, DROWNED_GOD, RHLLOR, UNAFFILIATED order, which
        // updateFaithControls expects to match FaithType.selectable().
        addFaithChoiceButton(faithActionX, faithRow1Y, faithColW, faithH, FaithType.SEVEN);
        addFaithChoiceButton(faithActionX + faithColW + faithGap, faithRow1Y, faithColW,
                faithH, FaithType.OLD_GODS);
        addFaithChoiceButton(faithActionX, faithRow2Y, faithColW, faithH, FaithType.DROWNED_GOD);
        addFaithChoiceButton(faithActionX + faithColW + faithGap, faithRow2Y, faithColW,
                faithH, FaithType.RHLLOR);
        // Remain Unaffiliated spans the whole bottom row, the same cells later used by Pray/Change
        // and Confirm/Back.
        addFaithChoiceButton(faithActionX, faithRow3Y, faithActionW, faithH,
                FaithType.UNAFFILIATED);
        // Pray and Change Faith form the normal bottom row, shown only when a faith is held and no
        // choice is in progress.
        faithPrayButton = new MedievalButton(faithActionX, faithRow3Y, faithColW, faithH,
                Component.m_237113_("Pray"), () -> NetworkHandler.sendToServer(FaithActionPacket.pray()))
                .tooltip(Component.m_237113_("Pray once per Minecraft day at a holy site of your faith."));
        m_142416_(faithPrayButton);
        faithChangeButton = new MedievalButton(faithActionX + faithColW + faithGap, faithRow3Y,
                faithColW, faithH, Component.m_237113_("Change Faith"), this::openFaithChoices)
                .tooltip(Component.m_237113_("Changing faith resets Piety and has a 3 Minecraft-day cooldown."));
        m_142416_(faithChangeButton);
        // Confirm and Back take the same two cells as Pray and Change and are shown only while
        // pendingFaithId is set.
        faithConfirmButton = new MedievalButton(faithActionX, faithRow3Y, faithColW, faithH,
                Component.m_237113_("Confirm"), this::confirmFaithChoice)
                .tooltip(Component.m_237113_("Confirm this faith choice."));
        m_142416_(faithConfirmButton);
        faithBackButton = new MedievalButton(faithActionX + faithColW + faithGap, faithRow3Y,
                faithColW, faithH, Component.m_237113_("Back"), this::cancelFaithConfirmation)
                .tooltip(Component.m_237113_("Return to the faith choices."));
        m_142416_(faithBackButton);
        // Faith controls are set last, once all nine faith buttons exist.
        updateFaithControls();
        // The Close button sits at panelX + panelW - 75. The footer ends at panelX + panelW - 93,
        // 18 pixels to its left.
        m_142416_(new MedievalButton(panelX + panelW - 75, panelY + panelH - 29,
                63, 18, Component.m_237113_("Close"), this::m_7379_));
    }

    /**
     * Labels the button "Prepare " plus the display name. The tooltip joins name, Roman rank and
     * cost description, e.g. "<name> — Rank II — <cost>". Each click sends one prepare request for
     * that type's id.
     */
    private void addMedicineButton(int x, int y, int w, int h, MedicineType type) {
        MedievalButton button = new MedievalButton(x, y, w, h,
                Component.m_237113_("Prepare " + type.displayName()),
                () -> NetworkHandler.sendToServer(MedicineActionPacket.prepare(type.id())))
                .tooltip(Component.m_237113_(type.displayName() + " — Rank "
                        + ClassProgression.roman(type.requiredRank()) + " — "
                        + type.costDescription()));
        medicineButtons.add(button);
        m_142416_(button);
    }

    /**
     * Shows the buttons only on the MEDICINE tab and enables each one for a Maester whose
     * classRank reaches the type's requiredRank. The classId match ignores case. With more buttons
     * than MedicineType values, the values()[i] lookup would throw.
     */
    private void updateMedicineButtons() {
        boolean show = activeTab == Tab.MEDICINE;
        boolean isMaester = "maester".equalsIgnoreCase(summary.classId);
        for (int i = 0; i < medicineButtons.size(); i++) {
            MedievalButton button = medicineButtons.get(i);
            MedicineType type = MedicineType.values()[i];
            button.f_93624_ = show;
            button.f_93623_ = show && isMaester && summary.classRank >= type.requiredRank();
        }
    }

    /**
     * Smith buttons are enabled only for the "smith" class, matched without regard to case, at
     * rank 5 or above, and only on the SMITHING tab.
     */
    private void updateSmithButtons() {
        boolean show = activeTab == Tab.SMITHING;
        boolean forgeMaster = "smith".equalsIgnoreCase(summary.classId)
                && summary.classRank >= 5;
        for (MedievalButton button : smithButtons) {
            button.f_93624_ = show;
            button.f_93623_ = show && forgeMaster;
        }
    }

    /**
     * Each press musters exactly one troop of the given type; the tooltip repeats the stat and
     * cost text that renderMilitary lists.
     */
    private void addMilitaryButton(int x, int y, int w, int h, TroopType type) {
        MedievalButton button = new MedievalButton(x, y, w, h,
                Component.m_237113_("+1 " + type.displayName()),
                () -> NetworkHandler.sendToServer(
                        MilitaryActionPacket.muster(type.id(), 1)))
                .tooltip(Component.m_237113_(type.displayName() + " — "
                        + type.statDescription() + " — costs: " + type.costDescription()));
        militaryButtons.add(button);
        m_142416_(button);
    }

    /**
     * Each press withdraws one coin of the given denomination string. The label doubles as the
     * button text and the tooltip's coin name.
     */
    private void addEconomyWithdrawButton(int x, int y, int w, int h, String denomination,
                                          String label, int value) {
        MedievalButton button = new MedievalButton(x, y, w, h,
                Component.m_237113_(label),
                () -> NetworkHandler.sendToServer(EconomyActionPacket.withdraw(denomination, 1)))
                .tooltip(Component.m_237113_("Withdraw " + label + " as a physical coin from your purse."));
        economyButtons.add(button);
        m_142416_(button);
    }

    /**
     * Deposit needs nothing beyond the tab showing. Each withdraw button needs purseStars at least
     * equal to its coin's Star value, so a purse of 5 Stars enables only the Star button unless
     * STARS_PER_STAG is 5 or less.
     */
    private void updateEconomyButtons() {
        boolean show = activeTab == Tab.ECONOMY;
        for (int i = 0; i < economyButtons.size(); i++) {
            MedievalButton button = economyButtons.get(i);
            button.f_93624_ = show;
            if (!show) {
                button.f_93623_ = false;
            } else if (i == 0) {
                button.f_93623_ = true;
            } else {
                // Star value of the coin each withdraw button hands out.
                int requiredStars = switch (i) {
                    case 1 -> 1;
                    case 2 -> EconomyService.STARS_PER_STAG;
                    case 3 -> EconomyService.STARS_PER_DRAGON;
                    // Any index past 3 maps to Integer.MAX_VALUE, which no purse reaches, so an
                    // extra button would stay disabled.
                    default -> Integer.MAX_VALUE;
                };
                button.f_93623_ = summary.purseStars >= requiredStars;
            }
        }
    }

    /**
     * Both heraldry buttons are shown only on the HOUSE tab for a player with a House; otherwise
     * they are hidden and disabled together.
     */
    private void updateHeraldryButtons() {
        boolean show = activeTab == Tab.HOUSE && summary.house.hasHouse;
        for (int i = 0; i < heraldryButtons.size(); i++) {
            MedievalButton button = heraldryButtons.get(i);
            button.f_93624_ = show;
            if (!show) {
                button.f_93623_ = false;
            } else if (i == 0) {
                button.f_93623_ = summary.house.canManageHeraldry;
            } else {
                // Clearing also needs heraldry.m_41619_() to be false, the same check renderHouse
                // uses to choose its "Not yet registered" text.
                button.f_93623_ = summary.house.canManageHeraldry
                        && !summary.house.heraldry.m_41619_();
            }
        }
    }

    /**
     * Fleet buttons follow the same show rule as heraldry but on the FLEET tab. Both also need
     * canManageFleet and smallShipsAvailable.
     */
    private void updateFleetButtons() {
        boolean show = activeTab == Tab.FLEET && summary.house.hasHouse;
        for (int i = 0; i < fleetButtons.size(); i++) {
            MedievalButton button = fleetButtons.get(i);
            button.f_93624_ = show;
            if (!show) {
                button.f_93623_ = false;
            } else if (i == 0) {
                // Cogs are the cheapest vessel (100 Stars) and serve as the minimum.
                button.f_93623_ = summary.house.canManageFleet
                        && summary.house.smallShipsAvailable
                        && summary.house.treasuryStars >= 100;
            } else {
                // Unregistering needs at least one registered ship; the treasury is not checked
                // because nothing is paid.
                button.f_93623_ = summary.house.canManageFleet
                        && summary.house.smallShipsAvailable
                        && summary.house.fleetTotal > 0;
            }
        }
    }

    /**
     * The null checks let this run whatever widgets exist so far. m_88315_ calls it every frame,
     * so the Place Bounty button tracks what is typed.
     */
    private void updateBountyControls() {
        boolean show = activeTab == Tab.BOUNTIES;
        if (bountyTargetBox != null) {
            bountyTargetBox.f_93624_ = show;
            bountyTargetBox.m_94186_(show);
            // Hidden boxes also get m_93692_(false), so a box on another tab is not left in the
            // state typing last set.
            if (!show) {
                bountyTargetBox.m_93692_(false);
            }
        }
        if (bountyAmountBox != null) {
            bountyAmountBox.f_93624_ = show;
            bountyAmountBox.m_94186_(show);
            if (!show) {
                bountyAmountBox.m_93692_(false);
            }
        }
        if (placeBountyButton != null) {
            placeBountyButton.f_93624_ = show;
            // Enabled only with a non-blank trimmed target and an amount of at least
            // BountyService.MIN_BOUNTY_STARS. An empty amount reads as 0 and fails this test.
            int amount = bountyAmountValue();
            String target = bountyTargetBox == null ? "" : bountyTargetBox.m_94155_().trim();
            placeBountyButton.f_93623_ = show && !target.isBlank()
                    && amount >= BountyService.MIN_BOUNTY_STARS;
        }
    }

    /**
     * Turns the amount box text into Stars. An empty or unparsable value returns 0, which is below
     * any positive minimum.
     */
    private int bountyAmountValue() {
        if (bountyAmountBox == null) {
            return 0;
        }
        String value = bountyAmountBox.m_94155_().trim();
        if (value.isEmpty()) {
            return 0;
        }
        try {
            // Parsed as a long because digit strings can exceed int: 9999999999 becomes
            // Integer.MAX_VALUE instead of failing.
            long parsed = Long.parseLong(value);
            return parsed > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) parsed;
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Repeats the enable checks from updateBountyControls, so a press sends nothing when the
     * inputs are not valid at that moment.
     */
    private void placeBountyFromMenu() {
        if (bountyTargetBox == null || bountyAmountBox == null) {
            return;
        }
        String target = bountyTargetBox.m_94155_().trim();
        int amount = bountyAmountValue();
        if (target.isBlank() || amount < BountyService.MIN_BOUNTY_STARS) {
            return;
        }
        // Sends the trimmed name and parsed amount; the boxes are not cleared afterwards.
        NetworkHandler.sendToServer(BountyActionPacket.place(target, amount));
    }

    /**
     * The unaffiliated option reads "Remain Unaffiliated" while the others use the faith's display
     * name. Pressing opens the confirmation step with that faith's id instead of choosing at once.
     */
    private void addFaithChoiceButton(int x, int y, int w, int h, FaithType faith) {
        String label = faith.isUnaffiliated() ? "Remain Unaffiliated" : faith.displayName();
        MedievalButton button = new MedievalButton(x, y, w, h,
                Component.m_237113_(label), () -> beginFaithChoice(faith.id())).fitLabelToWidth(true)
                .tooltip(Component.m_237113_(faith.description()));
        faithChoiceButtons.add(button);
        m_142416_(button);
    }

    /**
     * True only when no confirmation is open and either no faith is held or the player asked to
     * change. A player with faith X who has not pressed Change gets false.
     */
    private boolean faithChoiceMode() {
        return pendingFaithId.isBlank() && (!summary.faith.selected || choosingFaith);
    }

    /**
     * Does nothing while summary.faith.canChange is false. Otherwise it enters choice mode, drops
     * any pending pick and scrolls the body to the top.
     */
    private void openFaithChoices() {
        if (!summary.faith.canChange) {
            return;
        }
        choosingFaith = true;
        pendingFaithId = "";
        scrollOffset = 0;
        updateFaithControls();
    }

    /**
     * Ignores blank or null ids. Setting pendingFaithId moves the tab from the choice list to the
     * confirmation view on the next draw.
     */
    private void beginFaithChoice(String faithId) {
        if (faithId == null || faithId.isBlank()) {
            return;
        }
        pendingFaithId = faithId;
        scrollOffset = 0;
        updateFaithControls();
    }

    /**
     * Returns from confirmation to the choice list rather than the normal view, because
     * choosingFaith is set to true.
     */
    private void cancelFaithConfirmation() {
        pendingFaithId = "";
        choosingFaith = true;
        scrollOffset = 0;
        updateFaithControls();
    }

    /**
     * Sends only the chosen id. Local state stays in the confirmation step, since the summary it
     * would need to refresh is final.
     */
    private void confirmFaithChoice() {
        if (pendingFaithId.isBlank()) {
            return;
        }
        NetworkHandler.sendToServer(FaithActionPacket.choose(pendingFaithId));
    }

    /**
     * The three groups cannot overlap: confirming needs a pending id while the other two need
     * none, and choices needs !selected or choosingFaith, the opposite of what normal needs. On
     * the FAITH tab, exactly one group is shown.
     */
    private void updateFaithControls() {
        boolean show = activeTab == Tab.FAITH;
        boolean choices = show && faithChoiceMode();
        for (int i = 0; i < faithChoiceButtons.size(); i++) {
            MedievalButton button = faithChoiceButtons.get(i);
            FaithType faith = FaithType.selectable().get(i);
            button.f_93624_ = choices;
            // The faith already held is shown but disabled, so the player cannot convert to their
            // own faith; with no faith held, all choices are enabled.
            button.f_93623_ = choices && (!summary.faith.selected
                    || !faith.id().equals(summary.faith.faithId));
        }
        boolean confirming = show && !pendingFaithId.isBlank();
        if (faithConfirmButton != null) {
            faithConfirmButton.f_93624_ = confirming;
            faithConfirmButton.f_93623_ = confirming;
        }
        if (faithBackButton != null) {
            faithBackButton.f_93624_ = confirming;
            faithBackButton.f_93623_ = confirming;
        }
        // Pray is enabled only when the summary reports canPray, and Change only when canChange,
        // but both appear whenever this normal view is active.
        boolean normal = show && summary.faith.selected && !choosingFaith && pendingFaithId.isBlank();
        if (faithPrayButton != null) {
            faithPrayButton.f_93624_ = normal;
            faithPrayButton.f_93623_ = normal && summary.faith.canPray;
        }
        if (faithChangeButton != null) {
            faithChangeButton.f_93624_ = normal;
            faithChangeButton.f_93623_ = normal && summary.faith.canChange;
        }
    }

    /**
     * Muster buttons need a House, muster rights, Recruits and a non-blank seat. Dismiss skips the
     * seat check but needs at least one troop.
     */
    private void updateMilitaryButtons() {
        boolean show = activeTab == Tab.MILITARY;
        HouseSummary h = summary.house;
        boolean baseMusterEnabled = show && h.hasHouse && h.canMuster
                && h.recruitsAvailable && !h.seatName.isBlank();
        for (int i = 0; i < militaryButtons.size(); i++) {
            MedievalButton button = militaryButtons.get(i);
            button.f_93624_ = show;
            // The last index is the dismiss button added after the troop buttons in m_7856_.
            if (i == militaryButtons.size() - 1) {
                button.f_93623_ = show && h.hasHouse && h.canMuster
                        && h.recruitsAvailable && h.troops > 0;
            } else {
                TroopType type = TroopType.values()[i];
                // Enabled only if the new troop still fits: with 19 of 20 used, a type costing 2
                // reaches 21 and is disabled, while one costing 1 reaches 20 and stays enabled.
                button.f_93623_ = baseMusterEnabled
                        && h.troops + type.capacityCost() <= h.troopCapacity;
            }
        }
    }

    /**
     * Clamps navScrollOffset, then places button i at navButtonY + i * 25 - offset. At offset 46,
     * the third button (i = 2) lands 4 pixels above navButtonY and is hidden.
     */
    private void updateTabButtonPositions() {
        int step = navButtonH + navGap;
        int maxScroll = maxNavScroll();
        if (navScrollOffset > maxScroll) navScrollOffset = maxScroll;
        if (navScrollOffset < 0) navScrollOffset = 0;
        for (int i = 0; i < tabButtons.size(); i++) {
            MedievalButton button = tabButtons.get(i);
            int y = navButtonY + i * step - navScrollOffset;
            button.m_252865_(navButtonX);
            button.m_253211_(y);
            button.m_93674_(navButtonW);
            button.setHeight(navButtonH);
            // A button is shown only when it fits completely inside the nav window, so partly
            // clipped buttons vanish instead of overlapping the header or footer.
            button.f_93624_ = y >= navTop && y + navButtonH <= navBottom;
        }
    }

    /**
     * Zero when all tabs fit. With 322 pixels of content in a 140-pixel window it is 182.
     */
    private int maxNavScroll() {
        return Math.max(0, navContentHeight - navVisibleHeight);
    }

    /**
     * Covers the button column only; the scrollbar strip to its right is handled by
     * isInsideNavScrollbar.
     */
    private boolean isInsideNav(double mouseX, double mouseY) {
        return mouseX >= navButtonX && mouseX <= navButtonX + navButtonW
                && mouseY >= navTop && mouseY <= navBottom;
    }

    /**
     * Scrolls just enough to show the active tab's whole button. WAR has ordinal 12, so its button
     * spans 300 to 322; with a 140-pixel window from offset 0, the offset becomes 322 - 140 = 182.
     * The result is then clamped to 0..maxNavScroll().
     */
    private void ensureActiveTabVisible() {
        int step = navButtonH + navGap;
        int itemTop = activeTab.ordinal() * step;
        int itemBottom = itemTop + navButtonH;
        if (itemTop < navScrollOffset) {
            navScrollOffset = itemTop;
        } else if (itemBottom > navScrollOffset + navVisibleHeight) {
            navScrollOffset = itemBottom - navVisibleHeight;
        }
        navScrollOffset = Math.max(0, Math.min(maxNavScroll(), navScrollOffset));
    }

    /**
     * When nothing can scroll, the thumb is set to cover the whole track and nothing is drawn. The
     * stored values still keep the mouse handlers' checks consistent.
     */
    private void renderNavScrollbar(GuiGraphics graphics) {
        navScrollbarX = panelX + navW - 9;
        navScrollbarTop = navTop;
        navScrollbarBottom = navBottom;
        int maxScroll = maxNavScroll();
        int trackH = Math.max(1, navScrollbarBottom - navScrollbarTop);
        if (maxScroll <= 0) {
            navScrollbarThumbY = navScrollbarTop;
            navScrollbarThumbH = trackH;
            return;
        }
        graphics.m_280509_(navScrollbarX, navScrollbarTop, navScrollbarX + 2,
                navScrollbarBottom, 0xFF24180F);
        graphics.m_280509_(navScrollbarX + 1, navScrollbarTop, navScrollbarX + 2,
                navScrollbarBottom, 0xFF6B5331);

        // Thumb height is proportional to the visible share of the content, at least 18 pixels. A
        // 140-pixel track over 322 pixels of content gives round(140 * 140 / 322) = 61.
        navScrollbarThumbH = Math.max(18, Math.min(trackH,
                Math.round(trackH * ((float) navVisibleHeight / navContentHeight))));
        int travel = Math.max(1, trackH - navScrollbarThumbH);
        // The thumb moves over the track minus its own height. With travel 79 and offset 91 of
        // 182, it sits round(79 * 0.5) = 40 pixels below the top.
        navScrollbarThumbY = navScrollbarTop
                + Math.round(travel * ((float) navScrollOffset / maxScroll));
        graphics.m_280509_(navScrollbarX - 2, navScrollbarThumbY,
                navScrollbarX + 5, navScrollbarThumbY + navScrollbarThumbH,
                0xFF8A6736);
        graphics.m_280509_(navScrollbarX - 1, navScrollbarThumbY + 1,
                navScrollbarX + 4, navScrollbarThumbY + navScrollbarThumbH - 1,
                WesterosTheme.GOLD);
    }

    /**
     * The hit zone is 4 pixels wider on the left and 3 on the right than the drawn bar, and reacts
     * only while the nav column can scroll.
     */
    private boolean isInsideNavScrollbar(double mouseX, double mouseY) {
        return maxNavScroll() > 0
                && mouseX >= navScrollbarX - 4 && mouseX <= navScrollbarX + 7
                && mouseY >= navScrollbarTop && mouseY <= navScrollbarBottom;
    }

    /**
     * Maps the pointer back to an offset. With travel 79, a grab offset of 30 and the pointer 50
     * below the track top, the thumb top is 20 pixels down, giving round(20 / 79 * 182) = 46. The
     * buttons are repositioned right away.
     */
    private void moveNavScrollbarTo(double mouseY, int grabOffset) {
        int trackH = Math.max(1, navScrollbarBottom - navScrollbarTop);
        int travel = Math.max(1, trackH - navScrollbarThumbH);
        int thumbTop = (int) Math.round(mouseY) - grabOffset;
        thumbTop = Math.max(navScrollbarTop, Math.min(navScrollbarTop + travel, thumbTop));
        float ratio = (float) (thumbTop - navScrollbarTop) / travel;
        navScrollOffset = Math.max(0, Math.min(maxNavScroll(),
                Math.round(ratio * maxNavScroll())));
        updateTabButtonPositions();
    }
    /**
     * Switching tabs resets body scrolling and then reruns every group's update so only the new
     * tab's controls are shown.
     */
    private void selectTab(Tab tab) {
        // Leaving the faith tab drops any unconfirmed pick and goes back to the default choosing
        // state, so a return to Faith never resumes a half-finished confirmation.
        if (tab != Tab.FAITH) {
            pendingFaithId = "";
            choosingFaith = !summary.faith.selected;
        }

        activeTab = tab;
        // Stored in the static field so a new instance of this screen reopens on this tab.
        rememberedTab = tab;
        scrollOffset = 0;
        // Zeroing the measured height makes maxScroll() 0 until the new body has been drawn once,
        // so the previous tab's scroll range cannot carry over.
        bodyContentHeight = 0;
        draggingScrollbar = false;
        // Relies on tabButtons being in Tab.values() order to highlight the right button.
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setSelected(Tab.values()[i] == tab);
        }
        updateMedicineButtons();
        updateSmithButtons();
        updateMilitaryButtons();
        updateEconomyButtons();
        updateBountyControls();
        updateHeraldryButtons();
        updateFleetButtons();
        updateFaithControls();
        ensureActiveTabVisible();
        updateTabButtonPositions();
    }

    /**
     * Draws the frame, nav, body and footer, then lets the superclass draw the widgets on top.
     * Body height and both scrollbars are measured here each frame.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        WesterosTheme.dimBackground(graphics, f_96543_, f_96544_);

        WesterosTheme.panel(graphics, panelX, panelY, panelW, panelH);
        // The wax seal is drawn only on panels at least 400 wide. It shows the House name, or "W"
        // for a player without a House.
        if (panelW >= 400) {
            WesterosTheme.waxSeal(graphics, f_96547_, panelX + 29, panelY + 25,
                    summary.house.hasHouse ? summary.house.houseName : "W");
        }
        WesterosTheme.title(graphics, f_96547_, "Westeros", panelX + panelW / 2, panelY + 13);
        graphics.m_280653_(f_96547_, Component.m_237113_("A Realm Divided"),
                panelX + panelW / 2, panelY + 29, WesterosTheme.MUTED);
        WesterosTheme.divider(graphics, panelX + 12, panelX + panelW - 12, panelY + 45);

        int dividerX = panelX + navW;
        graphics.m_280509_(dividerX, panelY + 52, dividerX + 1, panelY + panelH - 39,
                0xFF6B5331);

        // Repositions the tab buttons each frame so they match navScrollOffset after any wheel or
        // drag changes.
        updateTabButtonPositions();

        // Uses dividerX + 10, while some action layouts in m_7856_ start at dividerX + 8. The
        // vertical extent is the same panelY + 50 and panelH - 82 in both.
        contentPanelX = dividerX + 10;
        contentPanelY = panelY + 50;
        contentPanelW = panelX + panelW - 10 - contentPanelX;
        contentPanelH = panelH - 82;
        WesterosTheme.scrollPanel(graphics, contentPanelX, contentPanelY, contentPanelW, contentPanelH);
        int contentX = contentPanelX + 10;
        int contentY = contentPanelY + 9;
        int contentW = Math.max(30, contentPanelW - 30);
        WesterosTheme.sectionHeader(graphics, f_96547_, activeTab.label, contentX, contentY, contentW);

        bodyTop = contentY + 20;
        int contentBottom = contentPanelY + contentPanelH;
        // Reserves room below the body for each tab's action rows so scrolled text never runs
        // under the buttons. MILITARY's three 17-pixel rows end 4 pixels above the panel bottom,
        // reach up 61 pixels, and the 64 reserved leaves a 3-pixel gap.
        int bottomOffset = switch (activeTab) {
            case MILITARY -> 64;
            case MEDICINE -> 46;
            case ECONOMY -> 48;
            case BOUNTIES -> 50;
            case HOUSE -> summary.house.hasHouse ? 32 : 10;
            case FLEET -> 32;
            case FAITH -> faithChoiceMode() ? 70 : 32;
            case SMITHING -> 28;
            default -> 10;
        };
        bodyBottom = contentBottom - bottomOffset;
        bodyVisibleHeight = Math.max(1, bodyBottom - bodyTop);
        // Clamped against the height measured on the previous frame, since this frame's body is
        // drawn only below.
        scrollOffset = clampScroll(scrollOffset);

        // The region passed to m_280588_ spans bodyTop to bodyBottom and stops 8 pixels short of
        // the panel's right edge. The scrollbar at contentPanelW - 6 therefore lies outside it.
        graphics.m_280588_(contentPanelX + 5, bodyTop,
                contentPanelX + contentPanelW - 8, bodyBottom);
        // Every renderer draws from renderY and returns the y below its last line, which yields
        // the content height.
        int renderY = bodyTop - scrollOffset;
        int bottomY = switch (activeTab) {
            case HOUSE -> renderHouse(graphics, contentX, renderY, contentW);
            case CHARACTER -> renderCharacter(graphics, contentX, renderY, contentW);
            case CLASS -> renderClass(graphics, contentX, renderY, contentW);
            case FAITH -> renderFaith(graphics, contentX, renderY, contentW);
            case DIPLOMACY -> renderDiplomacy(graphics, contentX, renderY, contentW);
            case LANDS -> renderLands(graphics, contentX, renderY, contentW);
            case WAR -> renderWar(graphics, contentX, renderY, contentW);
            case MEDICINE -> renderMedicine(graphics, contentX, renderY, contentW);
            case SMITHING -> renderSmithing(graphics, contentX, renderY, contentW);
            case MILITARY -> renderMilitary(graphics, contentX, renderY, contentW);
            case ECONOMY -> renderEconomy(graphics, contentX, renderY, contentW);
            case FLEET -> renderFleet(graphics, contentX, renderY, contentW);
            case BOUNTIES -> renderBounties(graphics, contentX, renderY, contentW);
        };
        graphics.m_280618_();
        // The 5 extra pixels of padding let the last line scroll fully into view. The result is
        // never less than the visible height, so short bodies give maxScroll() 0.
        bodyContentHeight = Math.max(bodyVisibleHeight, bottomY - renderY + 5);
        int maxScroll = maxScroll();
        // Trims the offset when the freshly measured body is shorter than before, e.g. after the
        // faith view changes mode.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        renderScrollbar(graphics);

        // A hovered button's tooltip replaces the footer text; without one, the footer shows key
        // help and mentions the wheel only when either column can scroll.
        String hint = hoveredHint();
        if (hint.isBlank()) {
            boolean canScrollAny = maxScroll() > 0 || maxNavScroll() > 0;
            hint = canScrollAny
                    ? "Mouse wheel to scroll  •  Esc to close  •  H opens the menu"
                    : "Esc to close  •  H opens the menu";
        }
        // Keeps the footer clear of the Close button: at panelW 388 it is 283 pixels wide,
        // starting at panelX + 12.
        int footerWidth = Math.max(20, panelW - 105);
        String footer = f_96547_.m_92834_(hint, footerWidth);
        graphics.m_280614_(f_96547_, Component.m_237113_(footer), panelX + 12, panelY + panelH - 23,
                0xFF9E927C, false);
        // Drawn after the body so its geometry is ready for the next mouse event.
        renderNavScrollbar(graphics);
        // Refreshed each frame: the bounty button depends on typed text, and the heraldry, fleet
        // and faith states are re-derived from the current tab and faith fields.
        updateBountyControls();
        updateHeraldryButtons();
        updateFleetButtons();
        updateFaithControls();
        // Runs last so widgets are drawn over the panel and body.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Works like renderNavScrollbar but uses a 14-pixel minimum thumb and stores its values in the
     * content scrollbar fields. With trackH 150 and a 300-pixel body, the thumb is 75 pixels tall.
     */
    private void renderScrollbar(GuiGraphics graphics) {
        scrollbarX = contentPanelX + contentPanelW - 6;
        scrollbarTop = bodyTop;
        scrollbarBottom = bodyBottom;
        int trackH = Math.max(1, scrollbarBottom - scrollbarTop);
        int maxScroll = maxScroll();
        if (maxScroll <= 0) {
            scrollbarThumbY = scrollbarTop;
            scrollbarThumbH = trackH;
            return;
        }
        graphics.m_280509_(scrollbarX, scrollbarTop, scrollbarX + 2, scrollbarBottom, 0xFF24180F);
        graphics.m_280509_(scrollbarX + 1, scrollbarTop, scrollbarX + 2, scrollbarBottom, 0xFF6B5331);
        scrollbarThumbH = Math.max(14, Math.min(trackH,
                Math.round(trackH * ((float) bodyVisibleHeight / bodyContentHeight))));
        int travel = Math.max(1, trackH - scrollbarThumbH);
        scrollbarThumbY = scrollbarTop + Math.round(travel * ((float) scrollOffset / maxScroll));
        graphics.m_280509_(scrollbarX - 1, scrollbarThumbY, scrollbarX + 4,
                scrollbarThumbY + scrollbarThumbH, 0xFF9A7434);
        graphics.m_280509_(scrollbarX, scrollbarThumbY + 1, scrollbarX + 3,
                scrollbarThumbY + scrollbarThumbH - 1, WesterosTheme.GOLD);
    }

    /**
     * The nav column takes the wheel first when the pointer is over its buttons; the content body
     * gets it otherwise. A positive delta moves toward the top.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isInsideNav(mouseX, mouseY) && maxNavScroll() > 0) {
            // One wheel notch (delta 1.0) moves the tab column by one button plus gap, 25 pixels.
            int amount = navButtonH + navGap;
            navScrollOffset = Math.max(0, Math.min(maxNavScroll(),
                    navScrollOffset - (int) Math.round(delta * amount)));
            updateTabButtonPositions();
            return true;
        }
        if (isInsideContent(mouseX, mouseY) && maxScroll() > 0) {
            // The content step is a third of the visible height, clamped to 16..48: 120 visible
            // gives 40, 30 gives 16 and 300 gives 48.
            int amount = Math.max(16, Math.min(48, bodyVisibleHeight / 3));
            scrollOffset = clampScroll(scrollOffset - (int) Math.round(delta * amount));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Left presses on a scrollbar start a drag. The nav scrollbar is checked first, and anything
     * else is passed to the superclass for the widgets.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && isInsideNavScrollbar(mouseX, mouseY)) {
            // A press on the thumb keeps the pointer's distance from the thumb top so the thumb
            // does not jump.
            if (mouseY >= navScrollbarThumbY
                    && mouseY <= navScrollbarThumbY + navScrollbarThumbH) {
                draggingNavScrollbar = true;
                navScrollbarDragOffset = (int) mouseY - navScrollbarThumbY;
            } else {
                // A press on the track centres the thumb on the pointer and then keeps dragging
                // from that grip.
                moveNavScrollbarTo(mouseY, navScrollbarThumbH / 2);
                draggingNavScrollbar = true;
                navScrollbarDragOffset = navScrollbarThumbH / 2;
            }
            return true;
        }
        // Unlike the nav check, this one tests maxScroll() here because isInsideScrollbar does
        // not.
        if (button == 0 && maxScroll() > 0 && isInsideScrollbar(mouseX, mouseY)) {
            if (mouseY >= scrollbarThumbY && mouseY <= scrollbarThumbY + scrollbarThumbH) {
                draggingScrollbar = true;
                scrollbarDragOffset = (int) mouseY - scrollbarThumbY;
            } else {
                moveScrollbarTo(mouseY, scrollbarThumbH / 2);
                draggingScrollbar = true;
                scrollbarDragOffset = scrollbarThumbH / 2;
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Continues a drag only while the matching flag is set and the column can still scroll.
     * Otherwise the event goes to the widgets.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button,
                           double dragX, double dragY) {
        if (button == 0 && draggingNavScrollbar && maxNavScroll() > 0) {
            moveNavScrollbarTo(mouseY, navScrollbarDragOffset);
            return true;
        }
        if (button == 0 && draggingScrollbar && maxScroll() > 0) {
            moveScrollbarTo(mouseY, scrollbarDragOffset);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends whichever drag is active and consumes the release; other releases go to the superclass.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingNavScrollbar) {
            draggingNavScrollbar = false;
            return true;
        }
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * The content version of moveNavScrollbarTo. It uses the thumb height from the last
     * renderScrollbar call and clamps the result through clampScroll.
     */
    private void moveScrollbarTo(double mouseY, int grabOffset) {
        int trackH = Math.max(1, scrollbarBottom - scrollbarTop);
        int travel = Math.max(1, trackH - scrollbarThumbH);
        int thumbTop = (int) Math.round(mouseY) - grabOffset;
        thumbTop = Math.max(scrollbarTop, Math.min(scrollbarTop + travel, thumbTop));
        float ratio = (float) (thumbTop - scrollbarTop) / travel;
        scrollOffset = clampScroll(Math.round(ratio * maxScroll()));
    }

    /**
     * Spans the whole content panel width, scrollbar included, but only the body's vertical range,
     * so the header and action rows do not take wheel scrolling.
     */
    private boolean isInsideContent(double mouseX, double mouseY) {
        return mouseX >= contentPanelX && mouseX <= contentPanelX + contentPanelW
                && mouseY >= bodyTop && mouseY <= bodyBottom;
    }

    /**
     * Widens the 2-pixel track by 3 pixels on the left and 2 on the right for easier grabbing.
     */
    private boolean isInsideScrollbar(double mouseX, double mouseY) {
        return mouseX >= scrollbarX - 3 && mouseX <= scrollbarX + 6
                && mouseY >= scrollbarTop && mouseY <= scrollbarBottom;
    }

    /**
     * Zero while the body fits or has not been measured since the last tab switch.
     */
    private int maxScroll() {
        return Math.max(0, bodyContentHeight - bodyVisibleHeight);
    }

    private int clampScroll(int value) {
        return Math.max(0, Math.min(maxScroll(), value));
    }

    /**
     * Returns the tooltip of the first shown, hovered button, checking nav tabs first and then
     * each action group, with Place Bounty last. An empty string makes m_88315_ fall back to the
     * key help text.
     */
    private String hoveredHint() {
        for (MedievalButton button : tabButtons) {
            if (button.f_93624_ && button.m_198029_() && button.getTooltipText() != null) {
                return button.getTooltipText().getString();
            }
        }
        for (MedievalButton button : medicineButtons) {
            if (button.f_93624_ && button.m_198029_()
                    && button.getTooltipText() != null) {
                return button.getTooltipText().getString();
            }
        }
        for (MedievalButton button : smithButtons) {
            if (button.f_93624_ && button.m_198029_()
                    && button.getTooltipText() != null) {
                return button.getTooltipText().getString();
            }
        }
        for (MedievalButton button : militaryButtons) {
            if (button.f_93624_ && button.m_198029_()
                    && button.getTooltipText() != null) {
                return button.getTooltipText().getString();
            }
        }
        for (MedievalButton button : economyButtons) {
            if (button.f_93624_ && button.m_198029_()
                    && button.getTooltipText() != null) {
                return button.getTooltipText().getString();
            }
        }
        for (MedievalButton button : heraldryButtons) {
            if (button.f_93624_ && button.m_198029_()
                    && button.getTooltipText() != null) {
                return button.getTooltipText().getString();
            }
        }
        for (MedievalButton button : fleetButtons) {
            if (button.f_93624_ && button.m_198029_()
                    && button.getTooltipText() != null) {
                return button.getTooltipText().getString();
            }
        }
        for (MedievalButton button : faithChoiceButtons) {
            if (button.f_93624_ && button.m_198029_()
                    && button.getTooltipText() != null) {
                return button.getTooltipText().getString();
            }
        }
        // The four single faith buttons are checked separately because they are held in fields,
        // not in a list.
        if (faithPrayButton != null && faithPrayButton.f_93624_
                && faithPrayButton.m_198029_()) {
            return faithPrayButton.getTooltipText().getString();
        }
        if (faithChangeButton != null && faithChangeButton.f_93624_
                && faithChangeButton.m_198029_()) {
            return faithChangeButton.getTooltipText().getString();
        }
        if (faithConfirmButton != null && faithConfirmButton.f_93624_
                && faithConfirmButton.m_198029_()) {
            return faithConfirmButton.getTooltipText().getString();
        }
        if (faithBackButton != null && faithBackButton.f_93624_
                && faithBackButton.m_198029_()) {
            return faithBackButton.getTooltipText().getString();
        }
        if (placeBountyButton != null && placeBountyButton.f_93624_
                && placeBountyButton.m_198029_()
                && placeBountyButton.getTooltipText() != null) {
            return placeBountyButton.getTooltipText().getString();
        }
        return "";
    }

    /**
     * Draws a fixed sequence of rows with hand-set spacing and returns the y below the last one.
     * Rank and progress appear only after a class is chosen; House details or an invitation notice
     * are added at the end.
     */
    private int renderCharacter(GuiGraphics graphics, int x, int y, int w) {
        int dataX = x + 22;

        graphics.m_280614_(f_96547_, Component.m_237113_("Character Profile"), x, y, WesterosTheme.GOLD, false);
        y += 15;
        line(graphics, "Title", valueOr(summary.profileTitle, "Not set"), x + 6, y, WesterosTheme.PALE_GOLD);
        y += 16;
        line(graphics, "Age", summary.profileAge > 0 ? Integer.toString(summary.profileAge) : "Not set",
                x + 6, y, WesterosTheme.PARCHMENT);
        y += 16;
        graphics.m_280614_(f_96547_, Component.m_237113_("Biography"), x + 6, y, WesterosTheme.GOLD, false);
        y += 13;
        // Biographies are cut to six wrapped lines; a blank one shows "Not set." in the muted
        // colour.
        y = wrap(graphics, summary.profileBiography.isBlank() ? "Not set." : summary.profileBiography,
                x + 10, y, Math.max(24, w - 10), summary.profileBiography.isBlank() ? WesterosTheme.MUTED : WesterosTheme.PARCHMENT, 6) + 4;
        y = wrap(graphics, "Edit with /westeros profile title, age or bio.", x + 6, y,
                Math.max(24, w - 6), WesterosTheme.MUTED, 2) + 8;
        // Icons are drawn 4 pixels above the text baseline y, with values indented 22 pixels to
        // clear them.
        graphics.m_280480_(WesterosTheme.regionIcon(summary.regionId), x, y - 4);
        line(graphics, "Region", valueOr(summary.regionName, "Unchosen"), dataX, y, WesterosTheme.PARCHMENT);
        y += 17;

        graphics.m_280480_(WesterosTheme.classIcon(summary.classId), x, y - 4);
        line(graphics, "Class", valueOr(summary.className, "Unchosen"), dataX, y, WesterosTheme.PARCHMENT);
        y += 17;

        // Skipped for players without a class, since rank and progress would not apply. The bar is
        // at most 245 pixels wide.
        if (!summary.classId.isBlank()) {
            line(graphics, "Rank", ClassProgression.roman(summary.classRank) + " — " + summary.classRankTitle,
                    dataX, y, WesterosTheme.PALE_GOLD);
            y += 20;
            drawProgress(graphics, dataX, y, Math.min(w - 22, 245));
            y += 25;
        }

        line(graphics, "Personal Influence", Integer.toString(summary.personalInfluence), dataX, y, WesterosTheme.GOLD);
        y += 17;
        line(graphics, "Coin Purse", EconomyService.format(summary.purseStars), dataX, y, WesterosTheme.PALE_GOLD);
        y += 17;
        HouseSummary house = summary.house;
        line(graphics, "House", house.hasHouse ? "House " + house.houseName : "None", dataX, y, WesterosTheme.PARCHMENT);
        y += 17;
        if (house.hasHouse) {
            line(graphics, "House rank", house.yourRank, dataX, y, WesterosTheme.PARCHMENT);
            y += 17;
            line(graphics, "Seat", valueOr(house.seatName, "None"), dataX, y, WesterosTheme.PARCHMENT);
            y += 17;
            line(graphics, "Political status", house.status, dataX, y,
                    house.status.equalsIgnoreCase("Independent") ? WesterosTheme.GREEN : WesterosTheme.GOLD);
            y += 13;
        } else if (!house.pendingInviteHouse.isBlank()) {
            y += 3;
            y = wrap(graphics, "You have an invitation from House "
                    + house.pendingInviteHouse + ".", dataX, y, w - 22, WesterosTheme.GOLD, 3);
        }
        return y;
    }

    /**
     * Lists the perk text for every rank from 1 up to the current rank, skipping blank perks, then
     * previews the next rank unless rank 5 is reached.
     */
    private int renderClass(GuiGraphics graphics, int x, int y, int w) {
        if (summary.classId.isBlank()) {
            return wrap(graphics, "You have not chosen a class yet.", x, y, w, WesterosTheme.MUTED, 3);
        }

        graphics.m_280480_(WesterosTheme.classIcon(summary.classId), x, y - 5);
        graphics.m_280614_(f_96547_, Component.m_237113_(summary.className + " — " + summary.classRankTitle),
                x + 22, y, WesterosTheme.PALE_GOLD, false);
        y += 17;
        drawProgress(graphics, x + 22, y, Math.min(w - 22, 270));
        y += 26;
        graphics.m_280614_(f_96547_, Component.m_237113_("Unlocked perks"), x, y, WesterosTheme.GOLD, false);
        y += 14;
        for (int rank = 1; rank <= summary.classRank; rank++) {
            String perk = ClassProgression.perkFor(summary.classId, rank);
            if (!perk.isBlank()) {
                y = wrap(graphics, "◆ " + ClassProgression.roman(rank) + "  " + perk,
                        x + 6, y, w - 6, WesterosTheme.GREEN, 3) + 3;
            }
        }
        // Rank 5 is treated as the cap here and in drawProgress, so no next rank is looked up
        // beyond it.
        if (summary.classRank < 5) {
            y += 3;
            String next = ClassProgression.perkFor(summary.classId, summary.classRank + 1);
            graphics.m_280614_(f_96547_, Component.m_237113_("Next rank"), x, y, WesterosTheme.GOLD, false);
            y += 13;
            y = wrap(graphics, "◇ " + ClassProgression.roman(summary.classRank + 1)
                    + "  " + next, x + 6, y, w - 6, WesterosTheme.MUTED, 3);
        }
        return y;
    }

    /**
     * Shows one of three views in priority order: the confirmation text while a pick is pending,
     * the choice list in choice mode, and otherwise the current faith's details.
     */
    private int renderFaith(GuiGraphics graphics, int x, int y, int w) {
        graphics.m_280480_(WesterosTheme.menuIcon("faith"), x, y - 5);
        int dataX = x + 22;

        if (!pendingFaithId.isBlank()) {
            // An unknown pending id falls back to UNAFFILIATED for the name and description shown.
            FaithType pending = FaithType.find(pendingFaithId).orElse(FaithType.UNAFFILIATED);
            line(graphics, "Confirm", pending.displayName(), dataX, y, WesterosTheme.PALE_GOLD);
            y += 20;
            y = wrap(graphics, pending.description(), x, y, w, WesterosTheme.MUTED, 4) + 8;
            // The piety-reset warning is shown only to players who already hold a faith;
            // first-time choosers get the plain cooldown note.
            if (summary.faith.selected) {
                y = wrap(graphics, "Changing from " + summary.faith.faithName
                        + " will reset your Piety to 0. You will then have a 3 Minecraft-day conversion cooldown.",
                        x, y, w, WesterosTheme.ORANGE, 4);
            } else {
                y = wrap(graphics, "This becomes your chosen faith. You may change it later, but conversions have a 3 Minecraft-day cooldown.",
                        x, y, w, WesterosTheme.MUTED, 4);
            }
            return y;
        }

        if (faithChoiceMode()) {
            graphics.m_280614_(f_96547_, Component.m_237113_(summary.faith.selected
                    ? "Choose a New Faith" : "Choose Your Faith"), dataX, y, WesterosTheme.PALE_GOLD, false);
            y += 18;
            y = wrap(graphics, "Faith is a personal choice. Your region only suggests a traditional faith; it never restricts what you may choose.",
                    x, y, w, WesterosTheme.MUTED, 4) + 8;
            for (FaithType faith : FaithType.selectable()) {
                // Faiths marked traditional for the player's region are drawn in gold with a
                // suffix. The unaffiliated entry skips its description line.
                int color = faith.isTraditionalForRegion(summary.regionId) ? WesterosTheme.GOLD : WesterosTheme.PARCHMENT;
                String suffix = faith.isTraditionalForRegion(summary.regionId)
                        ? " — Traditional faith of your region" : "";
                y = wrap(graphics, "◆ " + faith.displayName() + suffix, x + 6, y, w - 6, color, 3) + 2;
                if (!faith.isUnaffiliated()) {
                    y = wrap(graphics, faith.description(), x + 14, y, w - 14, WesterosTheme.MUTED, 3) + 4;
                }
            }
            return y;
        }

        // For the details view the held faith id is looked up, again falling back to UNAFFILIATED
        // when it is unknown.
        FaithType faith = FaithType.find(summary.faith.faithId).orElse(FaithType.UNAFFILIATED);
        line(graphics, "Faith", summary.faith.faithName, dataX, y, WesterosTheme.PALE_GOLD);
        y += 17;
        line(graphics, "Piety", summary.faith.piety + "/20", dataX, y,
                summary.faith.piety >= 15 ? WesterosTheme.GOLD : WesterosTheme.PARCHMENT);
        y += 17;

        // An unaffiliated player sees no holy site, prayer or blessing rows, only the description
        // and any cooldown.
        if (faith.isUnaffiliated()) {
            y += 3;
            y = wrap(graphics, faith.description(), x, y, w, WesterosTheme.MUTED, 4) + 7;
            if (!summary.faith.canChange) {
                // The unit is singular only when the cooldown is exactly 1: "1 Minecraft day." but
                // "2 Minecraft days.".
                y = wrap(graphics, "You may choose another faith in " + summary.faith.changeCooldownDays
                        + " Minecraft day" + (summary.faith.changeCooldownDays == 1 ? "." : "s."), x, y, w, WesterosTheme.ORANGE, 3);
            }
            return y;
        }

        line(graphics, "Holy Site", summary.faith.holySiteName.isBlank()
                ? "Not at a holy site" : summary.faith.holySiteName, dataX, y,
                summary.faith.holySiteName.isBlank() ? WesterosTheme.MUTED : WesterosTheme.GREEN);
        y += 17;
        // "Already prayed today" takes priority over the canPray test, so the label and colour
        // come from different fields.
        line(graphics, "Prayer", summary.faith.prayedToday ? "Already prayed today"
                : summary.faith.canPray ? "Ready" : "Visit a holy site", dataX, y,
                summary.faith.canPray ? WesterosTheme.GREEN : WesterosTheme.MUTED);
        y += 17;
        line(graphics, "Blessing", summary.faith.blessingName + " — "
                + summary.faith.blessingMinutes + " min", dataX, y, WesterosTheme.GOLD);
        y += 20;
        y = wrap(graphics, faith.description(), x, y, w, WesterosTheme.MUTED, 4) + 7;
        y = wrap(graphics, "Pray once per Minecraft day at a registered holy site to gain +1 Piety and your blessing. Piety increases blessing duration at 5, 10 and 15 Piety.",
                x, y, w, WesterosTheme.BLUE, 4) + 7;
        if (!summary.faith.canChange) {
            y = wrap(graphics, "You may change faith again in " + summary.faith.changeCooldownDays
                    + " Minecraft day" + (summary.faith.changeCooldownDays == 1 ? "." : "s."),
                    x, y, w, WesterosTheme.ORANGE, 3);
        }
        return y;
    }

    /**
     * Players without a House see only the "not sworn" line and any pending invitation. Members
     * get the seal, House facts, heraldry, an influence note and the household list.
     */
    private int renderHouse(GuiGraphics graphics, int x, int y, int w) {
        HouseSummary house = summary.house;
        if (!house.hasHouse) {
            y = wrap(graphics, "You are not currently sworn to a House.", x, y, w, WesterosTheme.MUTED, 2);
            if (!house.pendingInviteHouse.isBlank()) {
                y += 8;
                y = wrap(graphics, "Pending invitation: House " + house.pendingInviteHouse
                        + " from " + house.pendingInviter, x, y, w, WesterosTheme.GOLD, 4);
            }
            return y;
        }

        WesterosTheme.waxSeal(graphics, f_96547_, x + 10, y + 9, house.houseName);
        final int dataX = x + 27;
        line(graphics, "House", "House " + house.houseName, dataX, y, WesterosTheme.PALE_GOLD);
        y += 16;
        if (!house.motto.isBlank()) {
            y = wrap(graphics, "“" + house.motto + "”", dataX, y, Math.max(24, w - 27), WesterosTheme.GOLD, 3) + 4;
        }
        line(graphics, "Lord", house.lordName, dataX, y, WesterosTheme.PARCHMENT);
        y += 16;
        line(graphics, "Your rank", house.yourRank, dataX, y, WesterosTheme.PARCHMENT);
        y += 16;
        line(graphics, "Status", house.status, dataX, y, WesterosTheme.GOLD);
        y += 16;
        line(graphics, "House Influence", Integer.toString(house.influence), dataX, y, WesterosTheme.PALE_GOLD);
        y += 16;
        line(graphics, "Treasury", EconomyService.format(house.treasuryStars), dataX, y, WesterosTheme.GOLD);
        y += 16;
        line(graphics, "Liege", house.liegeName.isBlank() ? "None" : "House " + house.liegeName,
                dataX, y, WesterosTheme.PARCHMENT);
        y += 20;
        graphics.m_280614_(f_96547_, Component.m_237113_("Official Heraldry"), x, y, WesterosTheme.GOLD, false);
        y += 14;
        // The same check drives updateHeraldryButtons: when true, the Clear Heraldry button stays
        // disabled.
        if (house.heraldry.m_41619_()) {
            y = wrap(graphics, "Not yet registered. The House Lord can hold a patterned banner or Small Ships Heraldry Pattern and use Set Held Heraldry below.",
                    x + 6, y, w - 6, WesterosTheme.MUTED, 4) + 6;
        } else {
            graphics.m_280480_(house.heraldry, x + 6, y - 4);
            y = wrap(graphics, house.heraldry.m_41786_().getString(),
                    x + 28, y, Math.max(24, w - 28), WesterosTheme.PALE_GOLD, 2) + 7;
        }
        y = wrap(graphics, "Influence is the House's political currency. Settlement: 15 | Alliance: 5 each | Break fealty: 20 | Declare war: 30.",
                x, y, w, WesterosTheme.MUTED, 4) + 8;
        graphics.m_280614_(f_96547_, Component.m_237113_("Household"), x, y, WesterosTheme.GOLD, false);
        y += 14;
        // An empty member list prints "None" instead of leaving the section blank.
        if (house.members.isEmpty()) {
            graphics.m_280614_(f_96547_, Component.m_237113_("None"), x + 6, y, 0xFF817869, false);
            y += 12;
        } else {
            for (HouseMemberSummary member : house.members) {
                y = wrap(graphics, "◆ " + member.name + " — " + member.rank,
                        x + 6, y, w - 6, WesterosTheme.MUTED, 2) + 2;
            }
        }
        return y;
    }

    /**
     * Shows the purse and exchange notes for every player, adding the House treasury only for
     * House members.
     */
    private int renderEconomy(GuiGraphics graphics, int x, int y, int w) {
        graphics.m_280480_(WesterosTheme.menuIcon("economy"), x, y - 5);
        int dataX = x + 22;
        line(graphics, "Coin Purse", EconomyService.format(summary.purseStars), dataX, y, WesterosTheme.PALE_GOLD);
        y += 20;

        y = wrap(graphics, "Exchange: 10 Copper Stars = 1 Silver Stag | 20 Silver Stags = 1 Golden Dragon.",
                x, y, w, WesterosTheme.MUTED, 3) + 7;
        y = wrap(graphics, "Coins can exist as physical items for trading, storage and roleplay. Deposit carried coins to bank them safely in your purse, or withdraw coins whenever you need them.",
                x, y, w, WesterosTheme.MUTED, 4);
        y += 8;

        if (summary.house.hasHouse) {
            graphics.m_280614_(f_96547_, Component.m_237113_("House Treasury"), x, y, WesterosTheme.GOLD, false);
            y += 14;
            y = wrap(graphics, EconomyService.format(summary.house.treasuryStars), x + 6, y, w - 6, WesterosTheme.PALE_GOLD, 2) + 5;
            y = wrap(graphics, "Any member may deposit purse money with /westeros house treasury deposit. Lords and Stewards may withdraw it.", x, y, w, WesterosTheme.MUTED, 4);
        } else {
            y = wrap(graphics, "Join a House to contribute to a shared House treasury.", x, y, w, WesterosTheme.MUTED, 3);
        }
        return y;
    }

    /**
     * Lists the player's own bounty, their purse and every entry in summary.bounties in the order
     * received, then the placement help above the input fields.
     */
    private int renderBounties(GuiGraphics graphics, int x, int y, int w) {
        graphics.m_280480_(WesterosTheme.menuIcon("bounties"), x, y - 5);
        int dataX = x + 22;
        if (summary.ownBountyStars > 0) {
            line(graphics, "Your bounty", EconomyService.format(summary.ownBountyStars), dataX, y, WesterosTheme.RED);
        } else {
            line(graphics, "Your bounty", "None", dataX, y, WesterosTheme.GREEN);
        }
        y += 17;
        line(graphics, "Your purse", EconomyService.format(summary.purseStars), dataX, y, WesterosTheme.PALE_GOLD);
        y += 20;
        y = wrap(graphics, "Bounties are paid from another player's purse and held in escrow. A bounty is only claimed when another player kills the wanted target.",
                x, y, w, WesterosTheme.MUTED, 4) + 8;
        graphics.m_280614_(f_96547_, Component.m_237113_("Wanted across Westeros"), x, y, WesterosTheme.GOLD, false);
        y += 15;
        if (summary.bounties.isEmpty()) {
            y = wrap(graphics, "No active bounties. The realm is unusually peaceful.",
                    x + 6, y, w - 6, WesterosTheme.MUTED, 3) + 5;
        } else {
            int rank = 1;
            for (BountySummary bounty : summary.bounties) {
                // Colour follows list position, not amount: the first entry uses RED, the second
                // and third ORANGE, and later ones PALE_GOLD.
                int color = rank == 1
                        ? WesterosTheme.RED
                        : rank <= 3 ? WesterosTheme.ORANGE : WesterosTheme.PALE_GOLD;
                String entry = rank + ". " + bounty.targetName + " — "
                        + EconomyService.format(bounty.amountStars);
                y = wrap(graphics, entry, x + 6, y, w - 6, color, 2) + 3;
                rank++;
            }
        }

        y += 5;
        graphics.m_280614_(f_96547_, Component.m_237113_("Place a bounty"), x, y, WesterosTheme.GOLD, false);
        y += 14;
        y = wrap(graphics, "Use the player name and Stars fields below. Minimum bounty: "
                + EconomyService.format(BountyService.MIN_BOUNTY_STARS) + ".", x + 6,
                y, w - 6, WesterosTheme.MUTED, 3) + 3;
        y = wrap(graphics, "Bounty money is taken from your purse immediately and held until another player claims it.",
                x + 6, y, w - 6, WesterosTheme.MUTED, 3);
        return y;
    }

    /**
     * Players without a House get a single notice. Members get Liege, Vassals, Allies, Rivals and
     * Pending offers, each spaced 5 pixels apart.
     */
    private int renderDiplomacy(GuiGraphics graphics, int x, int y, int w) {
        HouseSummary h = summary.house;
        if (!h.hasHouse) {
            return wrap(graphics, "Join or found a House to participate in diplomacy.",
                    x, y, w, WesterosTheme.MUTED, 3);
        }
        y = list(graphics, "Liege", h.liegeName.isBlank() ? List.of("Independent")
                : List.of("House " + h.liegeName), x, y, w, WesterosTheme.GOLD);
        y = list(graphics, "Vassals", h.vassals, x, y + 5, w, WesterosTheme.MUTED);
        y = list(graphics, "Allies", h.allies, x, y + 5, w, WesterosTheme.GREEN);
        y = list(graphics, "Rivals", h.rivals, x, y + 5, w, WesterosTheme.ORANGE);
        // Offers are gathered as incoming fealty, incoming alliances, outgoing alliances, then the
        // single outgoing fealty offer. The arrow points left for incoming and right for outgoing.
        List<String> offers = new ArrayList<>();
        for (String s : h.incomingFealtyOffers) { offers.add("Fealty ← " + s); }
        for (String s : h.incomingAllianceOffers) { offers.add("Alliance ← " + s); }
        for (String s : h.outgoingAllianceOffers) { offers.add("Alliance → " + s); }
        if (!h.outgoingFealtyOffer.isBlank()) { offers.add("Fealty → " + h.outgoingFealtyOffer); }
        return list(graphics, "Pending offers", offers, x, y + 5, w, WesterosTheme.BLUE);
    }

    /**
     * Shows seat, claimed chunks against the limit and settlements. The siege list appears only
     * when non-empty, unlike the War tab, which always prints it.
     */
    private int renderLands(GuiGraphics graphics, int x, int y, int w) {
        HouseSummary h = summary.house;
        if (!h.hasHouse) {
            return wrap(graphics, "Join or found a House to hold lands and settlements.",
                    x, y, w, WesterosTheme.MUTED, 3);
        }
        graphics.m_280480_(WesterosTheme.menuIcon("lands"), x, y - 5);
        int dataX = x + 22;
        line(graphics, "House seat", valueOr(h.seatName, "None"), dataX, y, WesterosTheme.PALE_GOLD);
        y += 18;
        line(graphics, "Territory", h.claims + " / " + h.claimLimit + " chunks",
                dataX, y, WesterosTheme.GREEN);
        y += 21;
        y = list(graphics, "Settlements", h.settlements, x, y, w, WesterosTheme.BLUE);
        if (!h.activeSieges.isEmpty()) {
            y = list(graphics, "Under siege", h.activeSieges, x, y + 5, w, 0xFFF0B35A);
        }
        return y;
    }

    /**
     * Non-Maesters see only a status line and a note. Maesters see every MedicineType with its
     * unlock state and the rank 4 and rank 5 bonus notes.
     */
    private int renderMedicine(GuiGraphics graphics, int x, int y, int w) {
        graphics.m_280480_(WesterosTheme.menuIcon("medicine"), x, y - 5);
        int dataX = x + 22;
        if (!"maester".equalsIgnoreCase(summary.classId)) {
            line(graphics, "Status", "Only Maesters can prepare remedies", dataX, y, WesterosTheme.ORANGE);
            y += 20;
            y = wrap(graphics, "Anyone may use prepared medicine, but brewing stands and vanilla potions are disabled by Westeros Core.",
                    x, y, w, WesterosTheme.MUTED, 4);
            return y;
        }
        line(graphics, "Maester rank", ClassProgression.roman(summary.classRank) + " — "
                + summary.classRankTitle, dataX, y, WesterosTheme.PALE_GOLD);
        y += 20;
        y = wrap(graphics, "Prepare remedies from your inventory. The ingredients are consumed when preparation succeeds. Prepared medicine can be handed to any player.",
                x, y, w, WesterosTheme.MUTED, 4) + 5;
        graphics.m_280614_(f_96547_, Component.m_237113_("Available remedies"), x, y, WesterosTheme.GOLD, false);
        y += 14;
        // Uses the same requiredRank test as updateMedicineButtons, so a line marked UNLOCKED
        // matches an enabled button.
        for (MedicineType type : MedicineType.values()) {
            boolean unlocked = summary.classRank >= type.requiredRank();
            int color = unlocked ? WesterosTheme.GREEN : 0xFF817869;
            String status = unlocked ? "UNLOCKED" : "Rank " + ClassProgression.roman(type.requiredRank());
            y = wrap(graphics, "◆ " + type.displayName() + " — " + status
                    + " — " + type.costDescription(), x + 6, y, w - 6, color, 4) + 3;
        }
        if (summary.classRank >= 4) {
            y = wrap(graphics, "Senior Maester: each preparation has a 20% chance to preserve one ingredient.",
                    x, y + 3, w, WesterosTheme.BLUE, 3);
        }
        if (summary.classRank >= 5) {
            y = wrap(graphics, "Archmaester: medicines you prepare are marked as master preparations and are 25% more effective.",
                    x, y + 3, w, WesterosTheme.GOLD, 3);
        }
        return y;
    }

    /**
     * Non-Smiths get only a notice. Smiths get their rank, three craftsmanship lines each greyed
     * until its rank (3, 4, 5) is reached, and the Valyrian steel notes.
     */
    private int renderSmithing(GuiGraphics graphics, int x, int y, int w) {
        graphics.m_280480_(WesterosTheme.menuIcon("smithing"), x, y - 5);
        int dataX = x + 22;
        if (!"smith".equalsIgnoreCase(summary.classId)) {
            line(graphics, "Status", "Only Smiths can forge superior equipment", dataX, y, WesterosTheme.ORANGE);
            y += 20;
            y = wrap(graphics, "Vanilla enchanting is disabled. Fine, Masterwork and Valyrian equipment replace magical enchantment progression.",
                    x, y, w, WesterosTheme.MUTED, 4);
            return y;
        }
        line(graphics, "Smith rank", ClassProgression.roman(summary.classRank) + " — "
                + summary.classRankTitle, dataX, y, WesterosTheme.PALE_GOLD);
        y += 20;
        y = wrap(graphics, "Smith-crafted equipment gains craftsmanship quality instead of enchantments.",
                x, y, w, WesterosTheme.MUTED, 3) + 5;
        graphics.m_280614_(f_96547_, Component.m_237113_("Craftsmanship"), x, y, WesterosTheme.GOLD, false);
        y += 14;
        y = wrap(graphics, "◆ Rank III Armourer — crafted armour gains Fine quality.",
                x + 6, y, w - 6, summary.classRank >= 3 ? WesterosTheme.GREEN : 0xFF817869, 3) + 3;
        y = wrap(graphics, "◆ Rank IV Master Smith — crafted weapons and shields gain Fine quality.",
                x + 6, y, w - 6, summary.classRank >= 4 ? WesterosTheme.GREEN : 0xFF817869, 3) + 3;
        y = wrap(graphics, "◆ Rank V Forge Master — 15% chance for combat gear to become Masterwork.",
                x + 6, y, w - 6, summary.classRank >= 5 ? WesterosTheme.GREEN : 0xFF817869, 3) + 5;
        graphics.m_280614_(f_96547_, Component.m_237113_("Valyrian steel"), x, y, WesterosTheme.GOLD, false);
        y += 14;
        y = wrap(graphics, "Valyrian weapons are unique relics. They cannot be crafted through Westeros Core or ordinary recipes.",
                x + 6, y, w - 6, WesterosTheme.BLUE, 4) + 3;
        y = wrap(graphics, "Valyrian Steel Ingots may still be used as rare event, exploration or admin rewards.",
                x + 6, y, w - 6, WesterosTheme.PALE_GOLD, 4);
        return y;
    }

    /**
     * The notice below the status rows is chosen by the first failed check, in the order Recruits,
     * muster rights, seat. The roster, costs and capacity rules follow.
     */
    private int renderMilitary(GuiGraphics graphics, int x, int y, int w) {
        HouseSummary h = summary.house;
        if (!h.hasHouse) {
            return wrap(graphics, "Join or found a House before raising troops.",
                    x, y, w, WesterosTheme.MUTED, 3);
        }
        graphics.m_280480_(WesterosTheme.menuIcon("military"), x, y - 5);
        int dataX = x + 22;
        line(graphics, "Capacity", h.troops + " / " + h.troopCapacity + " used",
                dataX, y, h.troops >= h.troopCapacity ? WesterosTheme.RED : WesterosTheme.GREEN);
        y += 18;
        line(graphics, "House seat", valueOr(h.seatName, "None"), dataX, y, WesterosTheme.PALE_GOLD);
        y += 18;
        line(graphics, "Recruits", h.recruitsAvailable ? "Connected" : "Not installed",
                dataX, y, h.recruitsAvailable ? WesterosTheme.GREEN : WesterosTheme.RED);
        y += 19;
        if (!h.recruitsAvailable) {
            y = wrap(graphics, "Install Villager Recruits for Forge 1.20.1 to spawn and command the actual NPC soldiers. Westeros Core can still load without it.",
                    x, y, w, WesterosTheme.ORANGE, 3) + 5;
        } else if (!h.canMuster) {
            y = wrap(graphics, "Only the House Lord or a Steward may muster and dismiss troops.",
                    x, y, w, WesterosTheme.ORANGE, 3) + 5;
        } else if (h.seatName.isBlank()) {
            y = wrap(graphics, "Your House needs a designated seat before troops can be mustered.",
                    x, y, w, WesterosTheme.ORANGE, 3) + 5;
        } else {
            y = wrap(graphics, "Muster troops while standing within 48 blocks of your House seat. Troops that die are permanently removed from the House roster.",
                    x, y, w, WesterosTheme.MUTED, 3) + 5;
        }
        y = list(graphics, "Army roster", h.troopRoster, x, y, w, WesterosTheme.PARCHMENT);
        y += 6;
        graphics.m_280614_(f_96547_, Component.m_237113_("Muster costs"), x, y, WesterosTheme.GOLD, false);
        y += 13;
        for (TroopType type : TroopType.values()) {
            y = wrap(graphics, "◆ " + type.displayName() + " — " + type.costDescription()
                    + " | " + type.statDescription(), x + 6, y, w - 6, WesterosTheme.MUTED, 3) + 2;
        }
        y += 4;
        y = wrap(graphics, "Capacity: +20 per settlement, +10 for maintaining a House seat. Levies, Men-at-Arms and Archers use 1 capacity; Knights use 2. Hard cap: 200 capacity.",
                x, y, w, WesterosTheme.BLUE, 4);
        return y;
    }

    /**
     * Shows ship counts and the treasury for House members. When Small Ships is unavailable it
     * returns early, before the costs, roster and help text.
     */
    private int renderFleet(GuiGraphics graphics, int x, int y, int w) {
        HouseSummary house = summary.house;
        if (!house.hasHouse) {
            return wrap(graphics, "Join or found a House to commission and manage a fleet.",
                    x, y, w, WesterosTheme.MUTED, 3);
        }
        graphics.m_280480_(WesterosTheme.menuIcon("fleet"), x, y - 5);
        int dataX = x + 22;
        line(graphics, "House Fleet", Integer.toString(house.fleetTotal), dataX, y, WesterosTheme.PALE_GOLD);
        y += 17;
        line(graphics, "Cogs", Integer.toString(house.cogs), dataX, y, WesterosTheme.PARCHMENT);
        y += 16;
        line(graphics, "Galleys", Integer.toString(house.galleys), dataX, y, WesterosTheme.PARCHMENT);
        y += 16;
        line(graphics, "War Galleys", Integer.toString(house.warGalleys), dataX, y, WesterosTheme.PARCHMENT);
        y += 16;
        line(graphics, "Treasury", EconomyService.format(house.treasuryStars), dataX, y, WesterosTheme.GOLD);
        y += 21;

        if (!house.smallShipsAvailable) {
            return wrap(graphics, "Small Ships is not currently available on the server, so vessels cannot be commissioned.",
                    x, y, w, WesterosTheme.RED, 4);
        }

        graphics.m_280614_(f_96547_, Component.m_237113_("Commissioning costs"), x, y, WesterosTheme.GOLD, false);
        y += 14;
        y = wrap(graphics, "Cog: 100 Stars  |  Galley: 180 Stars  |  War Galley: 300 Stars",
                x + 6, y, w - 6, WesterosTheme.PALE_GOLD, 3) + 8;

        graphics.m_280614_(f_96547_, Component.m_237113_("Registered vessels"), x, y, WesterosTheme.GOLD, false);
        y += 14;
        if (house.fleetRoster.isEmpty()) {
            y = wrap(graphics, "No ships have been commissioned into this House fleet yet.",
                    x + 6, y, w - 6, WesterosTheme.MUTED, 3) + 6;
        } else {
            for (String vessel : house.fleetRoster) {
                y = wrap(graphics, "◆ " + vessel, x + 6, y, w - 6, WesterosTheme.BLUE, 3) + 3;
            }
        }

        y += 4;
        y = wrap(graphics, "Stand within 10 blocks of a Cog, Galley or War Galley and use Commission Nearby. Lords and Stewards can manage the fleet.",
                x, y, w, WesterosTheme.MUTED, 4) + 5;
        y = wrap(graphics, "Commissioning is paid from the House Treasury. Destroyed or unregistered vessels are removed from the fleet and are not refunded.",
                x, y, w, WesterosTheme.MUTED, 4);
        return y;
    }

    /**
     * The three lists are indented 22 pixels past the icon and spaced 7 pixels apart; each prints
     * "None" when empty.
     */
    private int renderWar(GuiGraphics graphics, int x, int y, int w) {
        HouseSummary h = summary.house;
        if (!h.hasHouse) {
            return wrap(graphics, "Join or found a House to participate in realm warfare.",
                    x, y, w, WesterosTheme.MUTED, 3);
        }
        graphics.m_280480_(WesterosTheme.menuIcon("war"), x, y - 5);
        int listX = x + 22;
        int listW = Math.max(20, w - 22);
        y = list(graphics, "Current wars", h.wars, listX, y, listW, WesterosTheme.RED);
        y = list(graphics, "Active sieges", h.activeSieges, listX, y + 7, listW, 0xFFF0B35A);
        List<String> peace = new ArrayList<>();
        for (String s : h.incomingPeaceOffers) { peace.add("Peace ← " + s); }
        for (String s : h.outgoingPeaceOffers) { peace.add("Peace → " + s); }
        return list(graphics, "Peace negotiations", peace, listX, y + 7, listW, WesterosTheme.BLUE);
    }

    /**
     * The bar's fill comes from ClassProgression.progressWithinRank, while the text shows total XP
     * against the next threshold, or MAX_XP with "Mastered" at rank 5 or above.
     */
    private void drawProgress(GuiGraphics graphics, int x, int y, int barW) {
        int rank = summary.classRank;
        int xp = summary.classXp;
        int end = rank >= 5 ? ClassProgression.MAX_XP : ClassProgression.nextThreshold(rank);
        float progress = ClassProgression.progressWithinRank(xp);

        graphics.m_280509_(x, y, x + barW, y + 8, 0xFF0F0B08);
        graphics.m_280509_(x + 1, y + 1, x + barW - 1, y + 7, 0xFF4B3A27);
        // Clamped to the 2-pixel-inset interior: barW 245 with progress 0.5 gives round(243 * 0.5)
        // = 122 pixels.
        int fill = Math.max(0, Math.min(barW - 2, Math.round((barW - 2) * progress)));
        graphics.m_280509_(x + 1, y + 1, x + 1 + fill, y + 7, WesterosTheme.GOLD);
        // The highlight strip spans from x + 2 to x + fill, so it is drawn only when it would be
        // at least 2 pixels wide.
        if (fill > 3) {
            graphics.m_280509_(x + 2, y + 2, x + fill, y + 3, 0x55FFF1B5);
        }
        String text = rank >= 5
                ? xp + " XP — Mastered"
                : xp + " / " + end + " Class XP";
        graphics.m_280614_(f_96547_, Component.m_237113_(text), x, y + 11, WesterosTheme.MUTED, false);
    }

    /**
     * Draws "label:" in the muted colour and the value after the width of "label: ", so each value
     * follows its own label instead of a shared column.
     */
    private void line(GuiGraphics graphics, String label, String value, int x, int y, int valueColor) {
        graphics.m_280614_(f_96547_, Component.m_237113_(label + ":"), x, y, WesterosTheme.MUTED, false);
        int offset = f_96547_.m_92895_(label + ": ");
        graphics.m_280614_(f_96547_, Component.m_237113_(value), x + offset, y, valueColor, false);
    }

    /**
     * Returns the y after the title (13) and the items; each item wraps to at most 4 lines plus 2
     * pixels. A null or empty list prints "None" and returns y + 25 in total.
     */
    private int list(GuiGraphics graphics, String title, List<String> values, int x, int y, int w, int color) {
        graphics.m_280614_(f_96547_, Component.m_237113_(title), x, y, WesterosTheme.GOLD, false);
        y += 13;
        if (values == null || values.isEmpty()) {
            graphics.m_280614_(f_96547_, Component.m_237113_("None"), x + 6, y, 0xFF817869, false);
            return y + 12;
        }
        for (String value : values) {
            y = wrap(graphics, "◆ " + value, x + 6, y, w - 6, color, 4) + 2;
        }
        return y;
    }

    private int wrap(GuiGraphics graphics, String text, int x, int y, int width, int color, int maxLines) {
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(text), Math.max(20, width));
        int shown = Math.min(lines.size(), maxLines);
        for (int i = 0; i < shown; i++) {
            graphics.m_280649_(f_96547_, lines.get(i), x, y, color, false);
            y += 11;
        }
        if (lines.size() > shown && shown > 0) {
            y += 2;
        }
        return y;
    }

    /**
     * Treats null, empty and whitespace-only strings alike and shows the fallback for all three.
     */
    private static String valueOr(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }
}
