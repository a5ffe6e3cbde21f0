/*
 * Owns the mod's one network channel. It registers every packet type with its encoder, decoder and
 * handler, and it offers helpers that build screen data on the server and send it to a single
 * player, plus a send from the client to the server. register must run before any packet is sent,
 * because the channel can only handle the types listed there. The open methods gather data from
 * the region and class registries, the house service or MainMenuSummary and wrap it in the
 * matching open-screen packet.
 */
package com.ralnovex.core.network;

import com.ralnovex.core.config.ClassManager;
import com.ralnovex.core.config.RegionManager;
import com.ralnovex.core.house.HouseService;
import com.ralnovex.core.network.packet.BountyActionPacket;
import com.ralnovex.core.network.packet.ChooseClassPacket;
import com.ralnovex.core.network.packet.ChooseRegionPacket;
import com.ralnovex.core.network.packet.ClassProgressSyncPacket;
import com.ralnovex.core.network.packet.ClassSelectionResultPacket;
import com.ralnovex.core.network.packet.EconomyActionPacket;
import com.ralnovex.core.network.packet.FaithActionPacket;
import com.ralnovex.core.network.packet.FleetActionPacket;
import com.ralnovex.core.network.packet.HeraldryActionPacket;
import com.ralnovex.core.network.packet.MedicineActionPacket;
import com.ralnovex.core.network.packet.MilitaryActionPacket;
import com.ralnovex.core.network.packet.OpenClassScreenPacket;
import com.ralnovex.core.network.packet.OpenHouseScreenPacket;
import com.ralnovex.core.network.packet.OpenMainMenuPacket;
import com.ralnovex.core.network.packet.OpenRegionScreenPacket;
import com.ralnovex.core.network.packet.RequestMainMenuPacket;
import com.ralnovex.core.network.packet.SelectionResultPacket;
import com.ralnovex.core.network.packet.SmithActionPacket;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {
    /**
     * The client and server predicates both accept only this exact string, so a peer built with a
     * different value is rejected. A change to any packet's wire layout should come with a new
     * value, so that mismatched builds cannot connect and misread each other's bytes.
     */
    private static final String PROTOCOL_VERSION = "20";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("westeros_core", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Each registerMessage call takes the current value and then advances it, so ids follow
     * registration order starting at 0.
     */
    private static int id = 0;

    private NetworkHandler() {}

    /**
     * Ids are assigned by position, so client and server must run this same list in the same
     * order. Inserting a packet in the middle shifts the id of every packet after it and breaks
     * compatibility with builds that lack the change.
     */
    public static void register() {
        CHANNEL.registerMessage(id++, OpenRegionScreenPacket.class, OpenRegionScreenPacket::encode,
                OpenRegionScreenPacket::decode, OpenRegionScreenPacket::handle);
        CHANNEL.registerMessage(id++, ChooseRegionPacket.class, ChooseRegionPacket::encode,
                ChooseRegionPacket::decode, ChooseRegionPacket::handle);
        CHANNEL.registerMessage(id++, SelectionResultPacket.class, SelectionResultPacket::encode,
                SelectionResultPacket::decode, SelectionResultPacket::handle);
        CHANNEL.registerMessage(id++, OpenClassScreenPacket.class, OpenClassScreenPacket::encode,
                OpenClassScreenPacket::decode, OpenClassScreenPacket::handle);
        CHANNEL.registerMessage(id++, ChooseClassPacket.class, ChooseClassPacket::encode,
                ChooseClassPacket::decode, ChooseClassPacket::handle);
        CHANNEL.registerMessage(id++, ClassSelectionResultPacket.class, ClassSelectionResultPacket::encode,
                ClassSelectionResultPacket::decode, ClassSelectionResultPacket::handle);
        CHANNEL.registerMessage(id++, ClassProgressSyncPacket.class, ClassProgressSyncPacket::encode,
                ClassProgressSyncPacket::decode, ClassProgressSyncPacket::handle);
        CHANNEL.registerMessage(id++, OpenHouseScreenPacket.class, OpenHouseScreenPacket::encode,
                OpenHouseScreenPacket::decode, OpenHouseScreenPacket::handle);
        CHANNEL.registerMessage(id++, RequestMainMenuPacket.class, RequestMainMenuPacket::encode,
                RequestMainMenuPacket::decode, RequestMainMenuPacket::handle);
        CHANNEL.registerMessage(id++, OpenMainMenuPacket.class, OpenMainMenuPacket::encode,
                OpenMainMenuPacket::decode, OpenMainMenuPacket::handle);
        CHANNEL.registerMessage(id++, MilitaryActionPacket.class, MilitaryActionPacket::encode,
                MilitaryActionPacket::decode, MilitaryActionPacket::handle);
        CHANNEL.registerMessage(id++, MedicineActionPacket.class, MedicineActionPacket::encode,
                MedicineActionPacket::decode, MedicineActionPacket::handle);
        CHANNEL.registerMessage(id++, SmithActionPacket.class, SmithActionPacket::encode,
                SmithActionPacket::decode, SmithActionPacket::handle);
        CHANNEL.registerMessage(id++, EconomyActionPacket.class, EconomyActionPacket::encode,
                EconomyActionPacket::decode, EconomyActionPacket::handle);
        CHANNEL.registerMessage(id++, BountyActionPacket.class, BountyActionPacket::encode,
                BountyActionPacket::decode, BountyActionPacket::handle);
        CHANNEL.registerMessage(id++, HeraldryActionPacket.class, HeraldryActionPacket::encode,
                HeraldryActionPacket::decode, HeraldryActionPacket::handle);
        CHANNEL.registerMessage(id++, FleetActionPacket.class, FleetActionPacket::encode,
                FleetActionPacket::decode, FleetActionPacket::handle);
        CHANNEL.registerMessage(id++, FaithActionPacket.class, FaithActionPacket::encode,
                FaithActionPacket::decode, FaithActionPacket::handle);
    }

    /**
     * Sends every configured region, each reduced to its id, name, subtitle and buff and debuff
     * labels, so the client can show the region choice.
     */
    public static void openRegionSelection(ServerPlayer player) {
        List<RegionSummary> regions = RegionManager.all().stream()
                .map(RegionSummary::from)
                .toList();
        sendToPlayer(player, new OpenRegionScreenPacket(regions));
    }

    /**
     * Works like region selection, but converts each configured class through ClassSummary.
     */
    public static void openClassSelection(ServerPlayer player) {
        List<ClassSummary> classes = ClassManager.all().stream()
                .map(ClassSummary::from)
                .toList();
        sendToPlayer(player, new OpenClassScreenPacket(classes));
    }

    public static void openHouseScreen(ServerPlayer player) {
        sendToPlayer(player, new OpenHouseScreenPacket(HouseService.summary(player)));
    }

    /**
     * The summary is rebuilt from the player's current state on each call, so the menu shows
     * values as they are when it opens.
     */
    public static void openMainMenu(ServerPlayer player) {
        sendToPlayer(player, new OpenMainMenuPacket(MainMenuSummary.from(player)));
    }

    /**
     * Delivers the packet to this player's connection only; the packet must be one of the types
     * registered above.
     */
    public static void sendToPlayer(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * Sends from the client to the server over the same channel; the packet must be a registered
     * type.
     */
    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }
}
