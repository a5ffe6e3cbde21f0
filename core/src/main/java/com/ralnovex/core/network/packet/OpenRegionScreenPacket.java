/*
 * Sends a list of RegionSummary entries to the client and passes them to
 * ClientPacketHandler.openRegionScreen. encode writes the count first and then has each summary
 * encode itself. decode reads the count and calls RegionSummary.decode that many times, so both
 * sides depend on RegionSummary's own format staying in step. handle runs only on the client dist.
 */
package com.ralnovex.core.network.packet;

import com.ralnovex.core.client.ClientPacketHandler;
import com.ralnovex.core.network.RegionSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class OpenRegionScreenPacket {
    private final List<RegionSummary> regions;

    /**
     * The list is kept as passed in, and regions() returns that same instance, so later changes
     * the caller makes to it are seen through the packet.
     */
    public OpenRegionScreenPacket(List<RegionSummary> regions) {
        this.regions = regions;
    }

    public List<RegionSummary> regions() {
        return regions;
    }

    public static void encode(OpenRegionScreenPacket message, FriendlyByteBuf buf) {
        buf.m_130130_(message.regions.size());
        for (RegionSummary region : message.regions) {
            region.encode(buf);
        }
    }

    public static OpenRegionScreenPacket decode(FriendlyByteBuf buf) {
        // Every entry encode wrote is read. Only the list allocated up front is bounded, at 32.
        int count = buf.m_130242_();
        List<RegionSummary> regions = new ArrayList<>(Math.min(count, 32));
        for (int i = 0; i < count; i++) {
            regions.add(RegionSummary.decode(buf));
        }
        return new OpenRegionScreenPacket(regions);
    }

    public static void handle(OpenRegionScreenPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.openRegionScreen(message.regions)));
        context.setPacketHandled(true);
    }
}
