/*
 * Carries a class id, class XP and influence to ClientPacketHandler.classProgressSync. encode
 * writes the id and then the two numbers, and decode reads them back in that order through the
 * constructor. handle queues the call, and DistExecutor runs it only on the client dist.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClassProgressSyncPacket {
    private final String classId;
    private final int classXp;
    private final int influence;

    /**
     * Negative XP or influence is raised to 0 and a null id becomes empty, both when building a
     * packet to send and when decoding one, so -3 XP arrives as 0.
     */
    public ClassProgressSyncPacket(String classId, int classXp, int influence) {
        this.classId = classId == null ? "" : classId;
        this.classXp = Math.max(0, classXp);
        this.influence = Math.max(0, influence);
    }

    public static void encode(ClassProgressSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.classId, 64);
        buf.m_130130_(packet.classXp);
        buf.m_130130_(packet.influence);
    }

    public static ClassProgressSyncPacket decode(FriendlyByteBuf buf) {
        return new ClassProgressSyncPacket(buf.m_130136_(64), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ClassProgressSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Nesting the suppliers keeps the reference to ClientPacketHandler inside code that is
        // only run on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.classProgressSync(packet.classId, packet.classXp, packet.influence)));
        context.setPacketHandled(true);
    }
}
