/*
 * Carries the server's list of class summaries to the client and opens the class screen there.
 * encode writes a count and then each summary, and decode reads them back in the same order, so
 * both must stay in step with ClassSummary's own encode and decode. handle moves the screen
 * opening onto the main thread with enqueueWork, and DistExecutor runs it only on the client.
 */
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

    /**
     * The list is stored as passed, not copied.
     */
    public OpenClassScreenPacket(List<ClassSummary> classes) {
        this.classes = classes;
    }

    public static void encode(OpenClassScreenPacket message, FriendlyByteBuf buf) {
        // The count goes first so decode knows how many summaries follow.
        buf.m_130130_(message.classes.size());
        for (ClassSummary playerClass : message.classes) {
            playerClass.encode(buf);
        }
    }

    public static OpenClassScreenPacket decode(FriendlyByteBuf buf) {
        // Every entry encode wrote is read; as for the region screen, only the list allocated up
        // front is bounded, at 32.
        int count = buf.m_130242_();
        List<ClassSummary> classes = new ArrayList<>(Math.min(count, 32));
        for (int i = 0; i < count; i++) {
            classes.add(ClassSummary.decode(buf));
        }
        return new OpenClassScreenPacket(classes);
    }

    public static void handle(OpenClassScreenPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.openClassScreen(message.classes)));
        // The packet is marked handled at once, even though the queued work runs later.
        context.setPacketHandled(true);
    }
}
