/*
 * Tells the client to highlight a radar block's outline at a given position. The codec sends only
 * the block position. The handler rejects traffic that is not clientbound and queues the highlight
 * call through enqueueWork.
 */
package com.torsavik.aeroengineering.content.network;

import com.torsavik.aeroengineering.content.client.RadarLauncherBindingOutlineHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record HighlightRadarOutlinePacket(BlockPos radarPos) implements CustomPacketPayload {

    public static final Type<HighlightRadarOutlinePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroengineering", "highlight_radar_outline")
    );

    /**
     * The payload is just the BlockPos, written and read with the buffer's block-position helpers.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HighlightRadarOutlinePacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeBlockPos(packet.radarPos),
            buffer -> new HighlightRadarOutlinePacket(buffer.readBlockPos())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HighlightRadarOutlinePacket packet, IPayloadContext context) {
        // Only clientbound delivery is honoured, and the highlight runs inside enqueueWork, so the
        // outline handler is not called from the network thread.
        if (context.flow() != PacketFlow.CLIENTBOUND) {
            return;
        }

        context.enqueueWork(() -> RadarLauncherBindingOutlineHandler.highlight(packet.radarPos()));
    }
}
