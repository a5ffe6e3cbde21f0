/*
 * Drives House commands through a scripted Host and checks what each player sees. Each test builds
 * its Houses with Houses.world, switches the acting player with Houses.as, and passes an assertion
 * only when every expected fragment appears somewhere in the output. Order matters: a bare
 * host.run line acts as whichever player was selected last, so each one inherits the speaker of
 * the line before it. The tests cover ranks and invitations, disbanding, fealty between Houses of
 * one region, war costs between realm roots, alliance costs and rivalries, heraldry and
 * succession.
 */
package com.ralnovex.core.house;

import static com.ralnovex.core.house.Houses.as;
import static com.ralnovex.core.house.Houses.has;
import static com.ralnovex.core.house.Houses.world;

import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.network.packet.HeraldryActionPacket;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The rules of membership, disbanding, fealty, alliances, war and the staff tools. */
class HouseRulesTest {
    @Test
    void invitationsAndRanksDecideWhoMayJoinKickAndLeave() {
        // Only Alice gets a region and a House; Bob and Carl join later with no region, which is
        // why Bob cannot found a House below.
        Host host = world("Alice", "Stark");
        host.run("join Bob");
        host.run("join Carl");
        has(as(host, "Bob", "/westeros house create Bolton"), "error: Choose a region before creating a House.");
        // This bare run still acts as Bob, who has not been invited yet.
        has(host.run("/westeros house accept"), "error: You have no pending House invitation.");
        as(host, "Alice", "/westeros house invite Bob");
        has(as(host, "Bob", "/westeros house decline"), "House invitation declined.");
        // A decline uses up the invitation, so accepting straight afterwards finds nothing
        // pending.
        has(host.run("/westeros house accept"), "error: You have no pending House invitation.");
        as(host, "Alice", "/westeros house invite Bob");
        // Acts as Alice, who issued the invitation on the line before.
        host.run("/westeros house invite Carl");
        as(host, "Bob", "/westeros house accept");
        has(as(host, "Carl", "/westeros house accept"), "You joined House Stark.");
        // Acts as Carl, who has just joined; a plain Member can neither kick nor invite.
        has(host.run("/westeros house kick Bob"), "error: Your House rank cannot kick members.");
        has(host.run("/westeros house invite Bob"), "error: Your House rank cannot invite members.");
        has(as(host, "Alice", "/westeros house promote Bob"), "Promoted Bob to Steward.");
        // Carl is also raised to Steward so that Bob's kick below meets a peer rather than a
        // Member.
        host.run("/westeros house promote Carl");
        has(as(host, "Bob", "/westeros house kick Alice"), "error: The House Lord cannot be kicked.");
        // Two Stewards: a Steward may only remove plain Members.
        has(host.run("/westeros house kick Carl"), "error: A Steward can only kick regular members.");
        has(host.run("/westeros house promote Carl"), "error: Only the House Lord can change ranks.");
        // Once demoted, Carl is a plain Member again, so the Steward's next kick succeeds.
        has(as(host, "Alice", "/westeros house demote Carl"), "Demoted Carl to Member.");
        has(as(host, "Bob", "/westeros house kick Carl"), "Removed Carl from House Stark.");
        has(as(host, "Alice", "/westeros house leave"), "error: The Lord cannot leave their own House.");
        has(as(host, "Bob", "/westeros house leave"), "You left House Stark.");
        // Bob left and Carl was kicked, so only the Lord is counted.
        has(as(host, "Alice", "/westeros house info"), "Members: 1");
    }

    @Test
    void aHouseAtWarCannotDisbandAndDisbandingFreesItsLand() {
        // Both Lords are placed in the north, so the two Houses can interact.
        Host host = world("Alice", "Stark", "Bob", "Lannister");
        // War alone costs 30, as a later test shows; the 45 is set before both founding and
        // declaring so that neither step fails for lack of Influence.
        as(host, "Staff", "/westeros house influence set Alice 45");
        as(host, "Alice", "/westeros house settlement found Winterfell");
        // Acts as Alice, who founded Winterfell on the line before.
        host.run("/westeros house war declare Lannister");
        has(host.run("/westeros house disband"), "error: You cannot disband a House while its realm is at war.");
        // Peace needs an offer from one side and an acceptance from the other; only after that
        // does disbanding go through.
        as(host, "Bob", "/westeros house war peace offer Stark");
        as(host, "Alice", "/westeros house war peace accept Lannister");
        has(host.run("/westeros house disband"), "House Stark has been disbanded.");
        // The settlement was founded where Alice stands, in chunk 0, 0, so that claim must be
        // released by the disband.
        has(host.run("/westeros house claim info"), "Chunk 0, 0 is unclaimed.");
        has(host.run("/westeros house settlement info Winterfell"), "Winterfell | Owner: Unclaimed");
        // Lannister's war count falls back to 0 because peace ended the only war.
        has(as(host, "Bob", "/westeros house info"), "Wars: 0");
    }

    @Test
    void fealtyRefusesCyclesOtherRegionsAndChangesAtWar() {
        Host host = world("Alice", "Stark", "Bob", "Lannister", "Carl", "Tully");
        // Dora joins without a region, and staff places her in dorne so that Martell sits outside
        // the north.
        host.run("join Dora");
        as(host, "Staff", "/westeros region set Dora dorne");
        as(host, "Dora", "/westeros house create Martell");
        // Acts as Dora: Martell and Stark lie in different regions.
        has(host.run("/westeros house fealty offer Stark"),
                "error: For now, a House can only swear fealty to another House in the same region.");
        // Lannister becomes Stark's vassal through an offer followed by an accept.
        as(host, "Bob", "/westeros house fealty offer Stark");
        as(host, "Alice", "/westeros house fealty accept Lannister");
        // Acts as Alice: Stark swearing to its own vassal would close a loop.
        has(host.run("/westeros house fealty offer Lannister"), "error: That fealty would create a circular liege-vassal chain.");
        has(as(host, "Bob", "/westeros house fealty offer Tully"), "error: House Lannister already has a liege. Break fealty first.");
        // Acts as Bob; Lannister has no Influence, so the cost check fails first.
        has(host.run("/westeros house fealty break"), "error: Breaking fealty costs 20 House Influence. Your House has 0.");
        // Exactly 30 is set, the price of a war declaration.
        as(host, "Staff", "/westeros house influence set Carl 30");
        // Tully attacks Lannister, which pulls Lannister's whole realm, Stark included, into the
        // war; both ends of the fealty link then freeze.
        as(host, "Carl", "/westeros house war declare Lannister");
        has(as(host, "Bob", "/westeros house fealty break"), "error: You cannot break fealty while your realm is at war.");
        has(as(host, "Alice", "/westeros house fealty release Lannister"), "error: You cannot release vassals while your realm is at war.");
    }

    @Test
    void warIsDeclaredBetweenRealmRootsAndOnlyWhenAffordable() {
        Host host = world("Alice", "Stark", "Bob", "Lannister", "Carl", "Tully");
        // Tully becomes Lannister's vassal, so Lannister is the root of Tully's realm.
        as(host, "Carl", "/westeros house fealty offer Lannister");
        as(host, "Bob", "/westeros house fealty accept Tully");
        // Alice is left one short of the 30-point war cost, while Carl has enough, so Carl's
        // refusal below can only come from his vassal status.
        as(host, "Staff", "/westeros house influence set Alice 29");
        host.run("/westeros house influence set Carl 30");
        has(as(host, "Carl", "/westeros house war declare Stark"),
                "error: Your House is a vassal. Only your independent liege House can declare a realm war.");
        has(as(host, "Alice", "/westeros house war declare Tully"), "error: Declaring war costs 30 House Influence. House Stark has 29.");
        as(host, "Staff", "/westeros house influence add Alice 1");
        // Naming the vassal Tully targets its realm root Lannister; 30 − 30 leaves 0.
        has(as(host, "Alice", "/westeros house war declare Tully"), "Declared war on the realm of House Lannister.", "0 remaining.");
        // Acts as Alice; Lannister already belongs to the realm she is fighting.
        has(host.run("/westeros house war declare Lannister"), "error: Your realms are already at war.");
        // Carl's Tully is inside Lannister's realm, so it counts as being at war with Stark.
        has(as(host, "Carl", "/westeros house ally offer Stark"), "error: You cannot offer an alliance to a House your realm is at war with.");
        // Acts as Carl: the vassal's info also shows the realm's war.
        has(host.run("/westeros house info"), "Wars: 1");
        has(as(host, "Carl", "/westeros house war peace offer Stark"), "error: Only your independent liege House can negotiate realm peace.");
    }

    @Test
    void alliancesCostFiveEachOnAcceptAndRivalriesBlockThem() {
        Host host = world("Alice", "Stark", "Bob", "Lannister");
        // Offering an alliance already requires 5 Influence.
        has(as(host, "Alice", "/westeros house ally offer Lannister"),
                "error: Your House needs at least 5 Influence to form an alliance. Current: 0.");
        as(host, "Staff", "/westeros house influence set Alice 5");
        as(host, "Alice", "/westeros house ally offer Lannister");
        // The acceptor is checked again at accept time.
        has(as(host, "Bob", "/westeros house ally accept Stark"), "error: House Lannister needs 5 Influence to accept this alliance. Current: 0.");
        as(host, "Staff", "/westeros house influence set Bob 5");
        // On acceptance each side is charged 5, so both fall to 0 (Bob's info at the end shows 0).
        has(as(host, "Bob", "/westeros house ally accept Stark"), "Alliance formed with House Stark.");
        // Acts as Bob: an ally cannot also be marked as a rival.
        has(host.run("/westeros house rival set Stark"), "error: End your alliance with House Stark before marking them as a rival.");
        has(as(host, "Alice", "/westeros house war declare Lannister"), "error: End the alliance with House Lannister before declaring war.");
        // Acts as Alice, who broke the alliance.
        host.run("/westeros house ally break Lannister");
        as(host, "Bob", "/westeros house rival set Stark");
        // Alice paid 5 on the accept, so she is refilled to 5; the refusal then comes from the
        // rivalry and not from the Influence check.
        as(host, "Staff", "/westeros house influence set Alice 5");
        has(as(host, "Alice", "/westeros house ally offer Lannister"), "error: Clear the rivalry between these Houses before forming an alliance.");
        // Bob still shows 0 Influence from paying on the accept, no allies after the break, and
        // the one rivalry he set.
        has(as(host, "Bob", "/westeros house info"), "Influence: 0", "Allies: 0", "Rivals: 1");
    }

    @Test
    void onlyTheLordChangesHeraldryAndSuccessionNeedsAMember() {
        Host host = world("Alice", "Stark");
        host.run("join Bob");
        // Bob has joined the server but not a House, so succession cannot go to him.
        has(as(host, "Staff", "/westeros admin house succession Bob"), "error: Bob is not a member of a House.");
        as(host, "Alice", "/westeros house invite Bob");
        as(host, "Bob", "/westeros house accept");
        // Acts as Bob, now a plain member of Stark, who is given a banner to act on.
        host.run("give minecraft:white_banner");
        // The packet is handled for the current player, and its reply is only collected by the
        // next run, whose output lists pending lines first.
        NetworkHandler.sendToServer(HeraldryActionPacket.setHeld());
        // An empty line only flushes the pending chat from the packet.
        has(host.run(""), "chat: Only the House Lord can change the official heraldry.");
        has(host.run("/westeros house motto set Ours is the Fury"), "error: Only the House Lord can set the House motto.");
        // Switching to Alice, the Lord, moves the refusal from rank to the lack of any heraldry.
        host.run("as Alice");
        NetworkHandler.sendToServer(HeraldryActionPacket.clear());
        has(host.run(""), "chat: Your House has no official heraldry to clear.");
    }
}
