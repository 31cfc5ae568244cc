/*
 * Sends coordinates and a heading from a client to the server, where they are written onto the
 * coordinate form item held in the named hand. The codec encodes the hand, three doubles and the
 * heading in a fixed order. The handler checks in turn that the sender is a server player, that
 * the coordinates are finite and in bounds, and that the held item is a coordinate form. It then
 * stores the values on the stack.
 */
package com.torsavik.aeroengineering.content.network;

import com.torsavik.aeroengineering.content.item.CoordinateFormItem;
import com.torsavik.aeroengineering.registry.ModItems;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateCoordinateFormPacket(
        InteractionHand hand,
        double x, double y, double z,
        int headingDegrees
        ) implements CustomPacketPayload {
    public static final Type<UpdateCoordinateFormPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("aeroengineering", "update_coordinate_form"));

    /**
     * The hand is written as an enum, the coordinates as doubles and the heading as a varint, and
     * decoding reads them back in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateCoordinateFormPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeEnum(packet.hand());
                buffer.writeDouble(packet.x());
                buffer.writeDouble(packet.y());
                buffer.writeDouble(packet.z());
                buffer.writeVarInt(packet.headingDegrees());
            },
            buffer -> new UpdateCoordinateFormPacket(
                    buffer.readEnum(InteractionHand.class),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readVarInt()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UpdateCoordinateFormPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side player can have its held item updated, and in any other case the
            // queued work returns at once.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // NaN and infinite values are rejected, and x and z are limited to 30,000,000 and y to
            // 4096 in absolute value; for example, x = 30,000,001 fails and nothing is stored.
            if (!Double.isFinite(packet.x) || !Double.isFinite(packet.y) || !Double.isFinite(packet.z)
                    || Math.abs(packet.x) > 30_000_000.0D || Math.abs(packet.z) > 30_000_000.0D || Math.abs(packet.y) > 4096.0D) {
                return;
            }

            // The hand comes from the packet, so the check applies to whatever the player holds
            // there when the work runs.
            ItemStack stack = player.getItemInHand(packet.hand());
            if (!ModItems.COORDINATE_FORM.isIn(stack)) {
                return;
            }

            CoordinateFormItem.setData(stack, packet.x(), packet.y(), packet.z(), packet.headingDegrees());
        });
    }
}
