/*
 * Packs what the client needs about a player's house into one object: identity and standing,
 * treasury, settlements and claims, sieges, vassal and fealty links, diplomacy offers, members, a
 * pending invite, troops, heraldry and fleet. The constructor normalises its input. encode writes
 * every field in a fixed sequence, and decode reads them back in exactly that sequence and passes
 * them to the constructor, so all three must change together. String lists go through writeStrings
 * and readStrings, which prefix a count capped per list. Members use HouseMemberSummary's own
 * encoding.
 */
package com.ralnovex.core.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public class HouseSummary {
    /**
     * False in the no-house state built by empty.
     */
    public final boolean hasHouse;
    public final String houseName;
    public final String regionName;
    public final String lordName;
    public final String yourRank;
    public final String status;
    public final int influence;
    public final int treasuryStars;
    public final String motto;
    public final String liegeName;
    public final String seatName;
    public final List<String> settlements;
    public final int claims;
    public final int claimLimit;
    public final List<String> activeSieges;
    public final List<String> vassals;
    public final List<String> incomingFealtyOffers;
    /**
     * A single string, unlike the incoming fealty offers list; a null value becomes empty.
     */
    public final String outgoingFealtyOffer;
    public final List<String> allies;
    public final List<String> rivals;
    public final List<String> wars;
    public final List<String> incomingAllianceOffers;
    public final List<String> outgoingAllianceOffers;
    public final List<String> incomingPeaceOffers;
    public final List<String> outgoingPeaceOffers;
    public final List<HouseMemberSummary> members;
    public final String pendingInviteHouse;
    public final String pendingInviter;
    public final int troops;
    public final int troopCapacity;
    public final List<String> troopRoster;
    public final boolean recruitsAvailable;
    public final boolean canMuster;
    public final ItemStack heraldry;
    public final boolean canManageHeraldry;
    /**
     * Sent as its own value; nothing here derives it from cogs, galleys and warGalleys.
     */
    public final int fleetTotal;
    public final int cogs;
    public final int galleys;
    public final int warGalleys;
    public final List<String> fleetRoster;
    public final boolean smallShipsAvailable;
    public final boolean canManageFleet;

    /**
     * Normalises every field: null strings become empty and negative numbers become 0. Lists are
     * copied with List.copyOf, which rejects a null list or a null element. Only fleetRoster may
     * be passed as null, and it then becomes an empty list.
     */
    public HouseSummary(boolean hasHouse, String houseName, String regionName, String lordName, String yourRank,
                        String status, int influence, int treasuryStars, String motto, String liegeName, String seatName,
                        List<String> settlements, int claims, int claimLimit, List<String> activeSieges,
                        List<String> vassals, List<String> incomingFealtyOffers, String outgoingFealtyOffer,
                        List<String> allies, List<String> rivals, List<String> wars,
                        List<String> incomingAllianceOffers, List<String> outgoingAllianceOffers,
                        List<String> incomingPeaceOffers, List<String> outgoingPeaceOffers,
                        List<HouseMemberSummary> members, String pendingInviteHouse, String pendingInviter,
                        int troops, int troopCapacity, List<String> troopRoster,
                        boolean recruitsAvailable, boolean canMuster, ItemStack heraldry, boolean canManageHeraldry,
                        int fleetTotal, int cogs, int galleys, int warGalleys, List<String> fleetRoster,
                        boolean smallShipsAvailable, boolean canManageFleet) {
        this.hasHouse = hasHouse;
        this.houseName = safe(houseName);
        this.regionName = safe(regionName);
        this.lordName = safe(lordName);
        this.yourRank = safe(yourRank);
        this.status = safe(status);
        this.influence = Math.max(0, influence);
        this.treasuryStars = Math.max(0, treasuryStars);
        this.motto = safe(motto);
        this.liegeName = safe(liegeName);
        this.seatName = safe(seatName);
        this.settlements = List.copyOf(settlements);
        this.claims = Math.max(0, claims);
        this.claimLimit = Math.max(0, claimLimit);
        this.activeSieges = List.copyOf(activeSieges);
        this.vassals = List.copyOf(vassals);
        this.incomingFealtyOffers = List.copyOf(incomingFealtyOffers);
        this.outgoingFealtyOffer = safe(outgoingFealtyOffer);
        this.allies = List.copyOf(allies);
        this.rivals = List.copyOf(rivals);
        this.wars = List.copyOf(wars);
        this.incomingAllianceOffers = List.copyOf(incomingAllianceOffers);
        this.outgoingAllianceOffers = List.copyOf(outgoingAllianceOffers);
        this.incomingPeaceOffers = List.copyOf(incomingPeaceOffers);
        this.outgoingPeaceOffers = List.copyOf(outgoingPeaceOffers);
        this.members = List.copyOf(members);
        this.pendingInviteHouse = safe(pendingInviteHouse);
        this.pendingInviter = safe(pendingInviter);
        this.troops = Math.max(0, troops);
        this.troopCapacity = Math.max(0, troopCapacity);
        this.troopRoster = List.copyOf(troopRoster);
        this.recruitsAvailable = recruitsAvailable;
        this.canMuster = canMuster;
        // A null heraldry stack, or one for which m_41619_ is true, is stored as
        // ItemStack.f_41583_; any other stack is stored as its m_41777_ result.
        this.heraldry = heraldry == null || heraldry.m_41619_() ? ItemStack.f_41583_ : heraldry.m_41777_();
        this.canManageHeraldry = canManageHeraldry;
        this.fleetTotal = Math.max(0, fleetTotal);
        this.cogs = Math.max(0, cogs);
        this.galleys = Math.max(0, galleys);
        this.warGalleys = Math.max(0, warGalleys);
        this.fleetRoster = fleetRoster == null ? List.of() : List.copyOf(fleetRoster);
        this.smallShipsAvailable = smallShipsAvailable;
        this.canManageFleet = canManageFleet;
    }

    /**
     * Builds the no-house state: hasHouse is false and every other field is empty, zero or false.
     * The exceptions are the invite house and inviter, which carry through from the arguments.
     */
    public static HouseSummary empty(String pendingInviteHouse, String pendingInviter) {
        return new HouseSummary(false, "", "", "", "", "", 0, 0, "", "", "", List.of(),
                0, 0, List.of(), List.of(), List.of(), "", List.of(), List.of(), List.of(),
                List.of(), List.of(), List.of(), List.of(), List.of(),
                pendingInviteHouse, pendingInviter, 0, 0, List.of(), false, false, ItemStack.f_41583_,
                false, 0, 0, 0, 0, List.of(), false, false);
    }

    /**
     * The order of these writes is the wire format. Strings use the limit given beside each, and
     * lists go through writeStrings with a per-list entry cap. Members are written with their own
     * encode after a count.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(hasHouse);
        buf.m_130072_(houseName, 128);
        buf.m_130072_(regionName, 128);
        buf.m_130072_(lordName, 64);
        buf.m_130072_(yourRank, 32);
        buf.m_130072_(status, 32);
        buf.m_130130_(influence);
        buf.m_130130_(treasuryStars);
        buf.m_130072_(motto, 96);
        buf.m_130072_(liegeName, 128);
        buf.m_130072_(seatName, 128);
        // Settlements and fleetRoster allow up to 128 entries, most other lists 64, and
        // troopRoster only 16; entries past a cap are dropped from the end.
        writeStrings(buf, settlements, 128);
        buf.m_130130_(claims);
        buf.m_130130_(claimLimit);
        writeStrings(buf, activeSieges, 64);
        writeStrings(buf, vassals, 64);
        writeStrings(buf, incomingFealtyOffers, 64);
        buf.m_130072_(outgoingFealtyOffer, 128);
        writeStrings(buf, allies, 64);
        writeStrings(buf, rivals, 64);
        writeStrings(buf, wars, 64);
        writeStrings(buf, incomingAllianceOffers, 64);
        writeStrings(buf, outgoingAllianceOffers, 64);
        writeStrings(buf, incomingPeaceOffers, 64);
        writeStrings(buf, outgoingPeaceOffers, 64);
        // Members are capped at 128: with 150 members the count written is 128, then 128 name and
        // rank pairs follow.
        int count = Math.min(members.size(), 128);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) members.get(i).encode(buf);
        buf.m_130072_(pendingInviteHouse, 128);
        buf.m_130072_(pendingInviter, 64);
        buf.m_130130_(troops);
        buf.m_130130_(troopCapacity);
        // A 20-entry troop roster sends count 16 and only its first 16 names.
        writeStrings(buf, troopRoster, 16);
        buf.writeBoolean(recruitsAvailable);
        buf.writeBoolean(canMuster);
        // The heraldry stack sits between canMuster and canManageHeraldry, and decode must read it
        // with m_130267_ at the same position.
        buf.m_130055_(heraldry);
        buf.writeBoolean(canManageHeraldry);
        buf.m_130130_(fleetTotal);
        buf.m_130130_(cogs);
        buf.m_130130_(galleys);
        buf.m_130130_(warGalleys);
        writeStrings(buf, fleetRoster, 128);
        buf.writeBoolean(smallShipsAvailable);
        buf.writeBoolean(canManageFleet);
    }

    /**
     * Reads each field into a local in the order encode wrote it, then hands them all to the
     * constructor. The constructor applies the null and negative-value normalisation again, so
     * wire values get the same bounds as local ones.
     */
    public static HouseSummary decode(FriendlyByteBuf buf) {
        boolean hasHouse = buf.readBoolean();
        String houseName = buf.m_130136_(128);
        String regionName = buf.m_130136_(128);
        String lordName = buf.m_130136_(64);
        String yourRank = buf.m_130136_(32);
        String status = buf.m_130136_(32);
        int influence = buf.m_130242_();
        int treasuryStars = buf.m_130242_();
        String motto = buf.m_130136_(96);
        String liegeName = buf.m_130136_(128);
        String seatName = buf.m_130136_(128);
        List<String> settlements = readStrings(buf, 128);
        int claims = buf.m_130242_();
        int claimLimit = buf.m_130242_();
        List<String> activeSieges = readStrings(buf, 64);
        List<String> vassals = readStrings(buf, 64);
        List<String> incomingFealtyOffers = readStrings(buf, 64);
        String outgoingFealtyOffer = buf.m_130136_(128);
        List<String> allies = readStrings(buf, 64);
        List<String> rivals = readStrings(buf, 64);
        List<String> wars = readStrings(buf, 64);
        List<String> incomingAllianceOffers = readStrings(buf, 64);
        List<String> outgoingAllianceOffers = readStrings(buf, 64);
        List<String> incomingPeaceOffers = readStrings(buf, 64);
        List<String> outgoingPeaceOffers = readStrings(buf, 64);
        // Capped at 128 again to match encode. Each entry is read by HouseMemberSummary.decode,
        // which takes its name and rank in turn.
        int count = Math.min(buf.m_130242_(), 128);
        List<HouseMemberSummary> members = new ArrayList<>(count);
        for (int i = 0; i < count; i++) members.add(HouseMemberSummary.decode(buf));
        // The locals inviteHouse and inviter map to pendingInviteHouse and pendingInviter in the
        // constructor call.
        String inviteHouse = buf.m_130136_(128);
        String inviter = buf.m_130136_(64);
        int troops = buf.m_130242_();
        int troopCapacity = buf.m_130242_();
        List<String> troopRoster = readStrings(buf, 16);
        boolean recruitsAvailable = buf.readBoolean();
        boolean canMuster = buf.readBoolean();
        ItemStack heraldry = buf.m_130267_();
        boolean canManageHeraldry = buf.readBoolean();
        int fleetTotal = buf.m_130242_();
        int cogs = buf.m_130242_();
        int galleys = buf.m_130242_();
        int warGalleys = buf.m_130242_();
        List<String> fleetRoster = readStrings(buf, 128);
        boolean smallShipsAvailable = buf.readBoolean();
        boolean canManageFleet = buf.readBoolean();
        // The argument order must follow the constructor's parameter list. Many neighbours share a
        // type, so a swap still compiles but mixes up fields, for example troops and
        // troopCapacity, or the incoming and outgoing offer lists.
        return new HouseSummary(hasHouse, houseName, regionName, lordName, yourRank, status, influence, treasuryStars,
                motto, liegeName, seatName, settlements, claims, claimLimit, activeSieges,
                vassals, incomingFealtyOffers, outgoingFealtyOffer, allies, rivals, wars,
                incomingAllianceOffers, outgoingAllianceOffers, incomingPeaceOffers, outgoingPeaceOffers,
                members, inviteHouse, inviter, troops, troopCapacity, troopRoster,
                recruitsAvailable, canMuster, heraldry, canManageHeraldry, fleetTotal, cogs, galleys, warGalleys, fleetRoster,
                smallShipsAvailable, canManageFleet);
    }

    /**
     * Writes the list size capped at maxCount, then that many entries, each with null replaced by
     * empty and bounded by 192. maxCount limits the number of entries, not their length: a
     * 70-entry ally list sends 64.
     */
    private static void writeStrings(FriendlyByteBuf buf, List<String> values, int maxCount) {
        int count = Math.min(values.size(), maxCount);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) buf.m_130072_(safe(values.get(i)), 192);
    }

    /**
     * The counterpart of writeStrings: reads a count, caps it at maxCount, and reads that many
     * strings under the same 192 bound. A zero count gives an empty list.
     */
    private static List<String> readStrings(FriendlyByteBuf buf, int maxCount) {
        int count = Math.min(buf.m_130242_(), maxCount);
        List<String> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) values.add(buf.m_130136_(192));
        return values;
    }

    /**
     * Maps null to the empty string, so the constructor and writeStrings hand a string to every
     * length-limited write.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
