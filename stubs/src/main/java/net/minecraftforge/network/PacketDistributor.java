// Stand-in for Forge's PacketDistributor: only PLAYER (one player's connection).
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        // The supplier is read here, when the target is made; Forge reads it only when a packet is
        // sent.
        return new PacketTarget((ServerPlayer) input.get());
    }

    public static final class PacketTarget {
        public final ServerPlayer player;

        public PacketTarget(ServerPlayer player) {
            this.player = player;
        }
    }
}
