/*
 * Supplies the instanced visual for the engine compressor block entity: the inherited single-axis
 * rotating visual spins the compressor rotor partial model, and Create's base class handles all
 * speed and axis work.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.blockentity.EngineCompressorBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.simibubi.create.content.kinetics.base.SingleAxisRotatingVisual;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.Models;

public class EngineCompressorVisual extends SingleAxisRotatingVisual<EngineCompressorBlockEntity> {
    public EngineCompressorVisual(VisualizationContext context, EngineCompressorBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick, Models.partial(ModPartialModels.ENGINE_COMPRESSOR_ROTOR));
    }
}
