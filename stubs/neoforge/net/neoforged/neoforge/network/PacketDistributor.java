// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.PacketDistributor (plain: encodes, decodes and handles at once; the host connects client players with connect).
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Delivers payloads in the same process instead of over a connection. Each send looks up the
 * registration for its direction, encodes the payload into a new buffer, decodes it straight back
 * and runs the handler at once on the calling thread. A client receives only while it is paired
 * with a server player through connect.
 */
public final class PacketDistributor {
    private static final Map<ServerPlayer, Player> CLIENTS = new ConcurrentHashMap<>();
    /**
     * Until watching is given a predicate, no player watches any chunk, so the tracking sends
     * reach only the entity itself, and only when it is a ServerPlayer; NeoForge uses the server's
     * own chunk and entity tracking.
     */
    private static BiPredicate<ServerPlayer, ChunkPos> watching = (player, chunk) -> false;

    private PacketDistributor() {
    }

    // Stand-in hook: the client player that receives what is sent to this server player (null disconnects).
    public static void connect(ServerPlayer player, @Nullable Player client) {
        if (client == null) {
            CLIENTS.remove(player);
        } else {
            CLIENTS.put(player, client);
        }
    }

    // Stand-in hook: which chunks a server player watches (the host's chunk tracking).
    public static void watching(BiPredicate<ServerPlayer, ChunkPos> chunksWatched) {
        watching = chunksWatched;
    }

    // Sent from Minecraft.getInstance().player; delivered to the server player connected to it, if any.
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = Minecraft.getInstance().player;
        CLIENTS.forEach((server, connected) -> {
            if (connected == client) {
                deliver(PayloadRegistrar.TO_SERVER, server, payload, payloads);
            }
        });
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = CLIENTS.get(player);
        // A server player never passed to connect receives nothing, and no error is raised.
        if (client != null) {
            deliver(PayloadRegistrar.TO_CLIENT, client, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ChunkPos chunk = new ChunkPos(entity.blockPosition());
        Set<ServerPlayer> players = new LinkedHashSet<>();
        ((ServerLevel) entity.level()).players().stream().filter(player -> watching.test(player, chunk)).forEach(players::add);
        if (entity instanceof ServerPlayer self) {
            players.add(self);
        }
        players.forEach(player -> sendToPlayer(player, payload, payloads));
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        level.players().stream().filter(player -> watching.test(player, chunkPos)).forEach(player -> sendToPlayer(player, payload, payloads));
    }

    private static void deliver(Map<?, PayloadRegistrar.Registration<?>> registrations, Player receiver, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(registrations, receiver, payload);
        for (CustomPacketPayload next : payloads) {
            deliver(registrations, receiver, next);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<?, PayloadRegistrar.Registration<?>> registrations, Player receiver, T payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) registrations.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, payload);
        registration.handler().handle(registration.codec().decode(buffer), new IPayloadContext() {
            public Player player() {
                return receiver;
            }

            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task immediately on the calling thread, unlike NeoForge, which queues
                // it for the receiving side's main thread.
                return CompletableFuture.runAsync(task, Runnable::run);
            }
        });
    }
}
