// Stand-in for NeoForge's PacketDistributor: encodes a payload through its registered codec, decodes it and hands it to the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    public static final List<CustomPacketPayload> DELIVERED = new ArrayList<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(PayloadRegistrar.TO_SERVER, PacketFlow.SERVERBOUND, serverPlayer(), payload, payloads);
    }

    /**
     * Ignores the target player and hands the payload to the local client player, whereas NeoForge
     * sends it only over that player's connection.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(PayloadRegistrar.TO_CLIENT, PacketFlow.CLIENTBOUND, Minecraft.getInstance().player, payload, payloads);
    }

    /**
     * Ignores the entity and which players track it; the payload is delivered once, to the local
     * player.
     */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(PayloadRegistrar.TO_CLIENT, PacketFlow.CLIENTBOUND, Minecraft.getInstance().player, payload, payloads);
    }

    private static Player serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Player client = Minecraft.getInstance().player;
        if (server == null) return null;
        ServerPlayer same = client == null ? null : server.getPlayerList().getPlayer(client.getUUID());
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        return same != null ? same : players.isEmpty() ? null : players.getFirst();
    }

    private static void send(Map<ResourceLocation, PayloadRegistrar.Registration<?>> handlers, PacketFlow flow, Player receiver,
                             CustomPacketPayload payload, CustomPacketPayload[] more) {
        deliver(handlers, flow, receiver, payload);
        for (CustomPacketPayload next : more) deliver(handlers, flow, receiver, next);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, PayloadRegistrar.Registration<?>> handlers,
                                                                 PacketFlow flow, Player receiver, T payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) handlers.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + flow);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        DELIVERED.add(received);
        if (receiver != null || flow == PacketFlow.SERVERBOUND) registration.handler().handle(received, new Context(receiver, flow));
    }

    private record Context(Player player, PacketFlow flow) implements IPayloadContext {
        /**
         * Runs the work at once on the caller's thread, whereas NeoForge queues it for the main
         * thread.
         */
        @Override public void enqueueWork(Runnable work) { work.run(); }
    }
}
