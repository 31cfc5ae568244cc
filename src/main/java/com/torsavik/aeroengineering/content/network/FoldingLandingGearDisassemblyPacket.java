/*
 * Tells a client to disassemble a folding landing gear contraption entity, passing its progress
 * and two directions. The codec serializes the four fields in a fixed order. The handler finds the
 * entity by its id in the client's level and hands the values to that entity.
 */
package com.torsavik.aeroengineering.content.network;

import com.torsavik.aeroengineering.content.contraption.FoldingLandingGearContraptionEntity;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FoldingLandingGearDisassemblyPacket(int entityId, float progress, Direction facing, Direction retractionDirection)
        implements CustomPacketPayload {

    public static final Type<FoldingLandingGearDisassemblyPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroengineering", "folding_landing_gear_disassembly")
    );

    /**
     * Write and read order must match: varint entity id, float progress, then one byte per
     * direction taken from its 3D data value, which Direction.from3DDataValue maps back on read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FoldingLandingGearDisassemblyPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeVarInt(packet.entityId);
                buffer.writeFloat(packet.progress);
                buffer.writeByte(packet.facing.get3DDataValue());
                buffer.writeByte(packet.retractionDirection.get3DDataValue());
            },
            buffer -> new FoldingLandingGearDisassemblyPacket(
                    buffer.readVarInt(),
                    buffer.readFloat(),
                    Direction.from3DDataValue(buffer.readByte()),
                    Direction.from3DDataValue(buffer.readByte())
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FoldingLandingGearDisassemblyPacket packet, IPayloadContext context) {
        // Packets that arrive in any other flow are dropped, so only the receiving client acts on
        // them.
        if (context.flow() != PacketFlow.CLIENTBOUND) {
            return;
        }

        // The entity lookup and disassembly are deferred through enqueueWork instead of running on
        // the network thread.
        context.enqueueWork(() -> {
            var level = context.player().level();
            Entity entity = level.getEntity(packet.entityId());
            // If the id resolves to no entity or to a different entity type, the packet has no
            // effect.
            if (entity instanceof FoldingLandingGearContraptionEntity landingGear) {
                landingGear.disassembleFromPacket(packet.progress(), packet.facing(), packet.retractionDirection());
            }
        });
    }
}
