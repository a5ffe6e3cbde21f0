/*
 * Asks the server to prepare a medicine of the named type for the sending player. There is no
 * action field, so every packet goes to MedicineService.prepare, which decides what an unknown or
 * empty type means. The sender then gets the result message, and the main menu reopens whether or
 * not the preparation succeeded.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.medicine.MedicineService;
import com.ralnovex.core.network.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MedicineActionPacket {
    private final String medicineType;

    public MedicineActionPacket(String medicineType) {
        // Null becomes an empty type, so encode never gets null to pass along with its 32.
        this.medicineType = medicineType == null ? "" : medicineType;
    }

    public static MedicineActionPacket prepare(String medicineType) {
        return new MedicineActionPacket(medicineType);
    }

    public static void encode(MedicineActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.medicineType, 32);
    }

    public static MedicineActionPacket decode(FriendlyByteBuf buf) {
        return new MedicineActionPacket(buf.m_130136_(32));
    }

    public static void handle(MedicineActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender == null) {
                return;
            }
            MedicineService.Result result = MedicineService.prepare(sender, packet.medicineType);
            sender.m_213846_(Component.m_237113_(result.message()));
            NetworkHandler.openMainMenu(sender);
        });
        context.setPacketHandled(true);
    }
}
