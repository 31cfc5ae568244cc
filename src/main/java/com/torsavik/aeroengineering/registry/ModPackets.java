/*
 * Registers four network payloads with NeoForge under one protocol version. Two go from client to
 * server (coordinate form and monitor helmet HUD updates) and two from server to client (radar
 * outline highlight and folding landing gear disassembly). Each entry pairs a payload type with
 * its stream codec and handler.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.content.network.FoldingLandingGearDisassemblyPacket;
import com.torsavik.aeroengineering.content.network.HighlightRadarOutlinePacket;
import com.torsavik.aeroengineering.content.network.UpdateCoordinateFormPacket;
import com.torsavik.aeroengineering.content.network.UpdateMonitorHelmetHudPacket;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModPackets {
    /**
     * Client and server must register the same version string.
     */
    private static final String PROTOCOL_VERSION = "1";

    private ModPackets() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Must run from the RegisterPayloadHandlersEvent. Each direction is fixed here, so a
        // payload sent the other way has no handler.
        event.registrar(PROTOCOL_VERSION)
                .playToServer(UpdateCoordinateFormPacket.TYPE, UpdateCoordinateFormPacket.STREAM_CODEC,
                        UpdateCoordinateFormPacket::handle)
                .playToServer(UpdateMonitorHelmetHudPacket.TYPE, UpdateMonitorHelmetHudPacket.STREAM_CODEC,
                        UpdateMonitorHelmetHudPacket::handle)
                .playToClient(HighlightRadarOutlinePacket.TYPE, HighlightRadarOutlinePacket.STREAM_CODEC,
                        HighlightRadarOutlinePacket::handle)
                .playToClient(FoldingLandingGearDisassemblyPacket.TYPE, FoldingLandingGearDisassemblyPacket.STREAM_CODEC,
                        FoldingLandingGearDisassemblyPacket::handle);
    }
}
