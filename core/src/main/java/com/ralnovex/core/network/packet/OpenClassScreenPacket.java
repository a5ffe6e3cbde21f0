package com.ralnovex.core.network.packet;

import com.ralnovex.core.client.ClientPacketHandler;
import com.ralnovex.core.network.ClassSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client list of class summaries that opens the class screen.
 */
public class OpenClassScreenPacket {
    private final List<ClassSummary> classes;

    public OpenClassScreenPacket(List<ClassSummary> classes) {
        this.classes = classes;
    }

    public static void encode(OpenClassScreenPacket message, FriendlyByteBuf buf) {
        buf.m_130130_(message.classes.size());
        for (ClassSummary playerClass : message.classes) {
            playerClass.encode(buf);
        }
    }

    public static OpenClassScreenPacket decode(FriendlyByteBuf buf) {
        // At most 32 entries are read, as for the region screen.
        int count = Math.min(buf.m_130242_(), 32);
        List<ClassSummary> classes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            classes.add(ClassSummary.decode(buf));
        }
        return new OpenClassScreenPacket(classes);
    }

    public static void handle(OpenClassScreenPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.openClassScreen(message.classes)));
        context.setPacketHandled(true);
    }
}
