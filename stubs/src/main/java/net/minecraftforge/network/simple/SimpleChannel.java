// Stand-in for Forge's SimpleChannel: packets travel as bytes (varint id, then the packet's encoding).
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** How packets reach the other side; the host may replace it. */
    public interface Transport {
        /** Runs delivery as the target player's client. */
        void toClient(ServerPlayer target, Runnable delivery);

        /** Runs delivery on the server with the sending player. */
        void toServer(Consumer<ServerPlayer> delivery);
    }

    /** Set by the host, which knows each player's client. */
    public static Transport transport;

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> m = new Message<>(index, encoder, decoder, handler);
        if (byId.putIfAbsent(index, m) != null || byType.putIfAbsent(type, m) != null) {
            throw new IllegalStateException(name + ": message " + index + " / " + type.getName() + " registered twice");
        }
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        byte[] bytes = encode(message);
        transport.toClient(target.player, () -> receive(bytes, NetworkDirection.PLAY_TO_CLIENT, null));
    }

    public void sendToServer(Object message) {
        byte[] bytes = encode(message);
        transport.toServer(sender -> receive(bytes, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    @SuppressWarnings("unchecked")
    private byte[] encode(Object message) {
        Message<Object> m = (Message<Object>) byType.get(message.getClass());
        if (m == null) {
            throw new IllegalArgumentException(name + ": unregistered message " + message.getClass().getName());
        }
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        // The id goes out as a varint, so any int index works; Forge writes it as one unsigned
        // byte, which limits indices to 0 to 255.
        buf.m_130130_(m.id());
        m.encoder().accept(message, buf);
        byte[] bytes = new byte[raw.readableBytes()];
        raw.getBytes(raw.readerIndex(), bytes);
        return bytes;
    }

    /** Decodes the bytes and runs the message's handler. */
    @SuppressWarnings("unchecked")
    public void receive(byte[] bytes, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        int id = buf.m_130242_();
        Message<Object> m = (Message<Object>) byId.get(id);
        if (m == null) {
            // An unknown id throws here; Forge logs it and drops the packet.
            throw new IllegalArgumentException(name + ": unknown message id " + id);
        }
        Object message = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler runs at once, on whatever thread runs the delivery; Forge calls it on the
        // network thread.
        m.handler().accept(message, () -> context);
    }
}
