// Stand-in for NeoForge's PacketDistributor: one client connected to one server player; each payload crosses as bytes through its registered codec to its handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static ServerPlayer connected;

    private PacketDistributor() {}

    /** The server player that the client plays as. */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Payloads to any player other than the connected one are dropped silently.
        if (player == connected) {
            deliver(PayloadRegistrar.TO_CLIENT, payload, Minecraft.getInstance().player);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        deliver(PayloadRegistrar.TO_SERVER, payload, connected);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Channel<?>> channels,
                                    CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Channel<T> channel = (PayloadRegistrar.Channel<T>) channels.get(payload.type());
        if (channel == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        channel.codec().encode(buf, (T) payload);
        T received = channel.codec().decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left unread by " + payload.type().id());
        }
        channel.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // The task runs at once on the caller's thread, unlike NeoForge, which queues it
                // for the receiving side's main thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
