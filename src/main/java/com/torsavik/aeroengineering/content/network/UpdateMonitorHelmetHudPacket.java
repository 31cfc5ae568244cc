/*
 * Receives a player's HUD settings for an engine monitor helmet and applies them on the server to
 * the helmet worn in the head slot. The codec writes and reads every field in one fixed order. The
 * handler defers its work with enqueueWork, checks the player and the helmet, then passes each
 * field to EngineMonitorHelmetItem.updateTargetHudSettings. When that call reports a bound target
 * at a loaded position, the velocity-invert flag is copied to the airborne radars in the same
 * sub-level as a velocity sensor at that position.
 */
package com.torsavik.aeroengineering.content.network;

import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity;
import com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem;
import com.torsavik.aeroengineering.registry.ModItems;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The order of the components matches the order in which the codec writes and reads them.
 */
public record UpdateMonitorHelmetHudPacket(
        BlockPos pos,
        String name,
        boolean enabled,
        List<String> entryIds,
        boolean invertAttitude,
        boolean invertPitch,
        boolean invertRoll,
        boolean invertVelocity,
        boolean hideLeftHud,
        float flightHudScale,
        boolean dynamicHudEnabled,
        CompoundTag flightHudLayout
) implements CustomPacketPayload {

    public static final Type<UpdateMonitorHelmetHudPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("aeroengineering", "update_monitor_helmet_hud"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateMonitorHelmetHudPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, packet) -> {
                        buffer.writeBlockPos(packet.pos());
                        // The length limits of 48 for the name and 64 for each entry id must match
                        // the readUtf limits in the decoder. Writing a longer string fails, and
                        // changing only one side breaks decoding.
                        buffer.writeUtf(packet.name(), 48);
                        buffer.writeBoolean(packet.enabled());
                        // The count prefix tells the decoder how many entry strings follow. An
                        // empty list writes 0 and no strings.
                        buffer.writeVarInt(packet.entryIds().size());
                        for (String entryId : packet.entryIds()) {
                            buffer.writeUtf(entryId, 64);
                        }
                        buffer.writeBoolean(packet.invertAttitude());
                        buffer.writeBoolean(packet.invertPitch());
                        buffer.writeBoolean(packet.invertRoll());
                        buffer.writeBoolean(packet.invertVelocity());
                        buffer.writeBoolean(packet.hideLeftHud());
                        buffer.writeFloat(packet.flightHudScale());
                        buffer.writeBoolean(packet.dynamicHudEnabled());
                        buffer.writeNbt(packet.flightHudLayout());
                    },
                    buffer -> {
                        // Reads must follow the write order above exactly, because one missing or
                        // swapped read shifts every later field.
                        BlockPos pos = buffer.readBlockPos();
                        String name = buffer.readUtf(48);
                        boolean enabled = buffer.readBoolean();
                        int size = buffer.readVarInt();
                        // The list is filled from the varint count. A count of zero or less reads
                        // no entries.
                        List<String> entries = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            entries.add(buffer.readUtf(64));
                        }
                        boolean invertAttitude = buffer.readBoolean();
                        boolean invertPitch = buffer.readBoolean();
                        boolean invertRoll = buffer.readBoolean();
                        boolean invertVelocity = buffer.readBoolean();
                        boolean hideLeftHud = buffer.readBoolean();
                        float flightHudScale = buffer.readFloat();
                        boolean dynamicHudEnabled = buffer.readBoolean();
                        // readNbt can return null, so the constructor call below replaces null
                        // with an empty tag and the handler always gets a layout.
                        CompoundTag flightHudLayout = buffer.readNbt();
                        return new UpdateMonitorHelmetHudPacket(
                                pos,
                                name,
                                enabled,
                                entries,
                                invertAttitude,
                                invertPitch,
                                invertRoll,
                                invertVelocity,
                                hideLeftHud,
                                flightHudScale,
                                dynamicHudEnabled,
                                flightHudLayout != null ? flightHudLayout : new CompoundTag()
                        );
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UpdateMonitorHelmetHudPacket packet, IPayloadContext context) {
        // The work is deferred through the context so that equipment and block entities are read
        // on the game thread, not the network thread.
        context.enqueueWork(() -> {
            // Packets whose sender is not a server player are ignored.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            ItemStack stack = player.getItemBySlot(EquipmentSlot.HEAD);
            // The settings are dropped unless the head slot holds the engine monitor helmet.
            if (!ModItems.ENGINE_MONITOR_HELMET.isIn(stack)) {
                return;
            }

            boolean boundTarget = EngineMonitorHelmetItem.updateTargetHudSettings(
                    stack,
                    packet.pos(),
                    packet.name(),
                    packet.enabled(),
                    packet.entryIds(),
                    packet.invertAttitude(),
                    packet.invertPitch(),
                    packet.invertRoll(),
                    packet.invertVelocity(),
                    packet.hideLeftHud(),
                    packet.flightHudScale(),
                    packet.dynamicHudEnabled(),
                    packet.flightHudLayout()
            );

            // The radar sync needs a bound target at a loaded position, so it never reads block
            // entities from an unloaded chunk.
            if (boundTarget && player.level().isLoaded(packet.pos())) {
                syncVelocityInvertToRadars(player.level(), packet.pos(), packet.invertVelocity());
            }
        });
    }

    private static void syncVelocityInvertToRadars(Level level, BlockPos velocitySensorPos, boolean invertVelocity) {
        // The sync only runs when the bound position holds a velocity sensor.
        if (!(level.getBlockEntity(velocitySensorPos) instanceof VelocitySensorBlockEntity)) {
            return;
        }

        // A null result means the sensor is not inside a sub-level, so no radar is updated.
        SubLevel subLevel = Sable.HELPER.getContaining(level, velocitySensorPos);
        if (subLevel == null) {
            return;
        }

        // Only the loaded chunks of the sub-level's plot are scanned, so radars in unloaded chunks
        // keep their previous setting. Every radar found gets the same value.
        for (PlotChunkHolder chunkHolder : subLevel.getPlot().getLoadedChunks()) {
            LevelChunk chunk = chunkHolder.getChunk();
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (blockEntity instanceof AirborneRadarBlockEntity radar) {
                    radar.setInvertVelocitySensorForward(invertVelocity);
                }
            }
        }
    }
}
