/*
 * Gives the engine compressor block a place in Create's rotation network, where links to
 * neighbours are decided only by EngineKineticConnections.canConnect. It also reports the block's
 * FACING value, mapped through EngineGoggleTooltips, to both the goggle tooltip and the engine
 * monitor.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.EngineCompressorBlock;
import com.torsavik.aeroengineering.content.engine.EngineGoggleTooltips;
import com.torsavik.aeroengineering.content.engine.EngineKineticConnections;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class EngineCompressorBlockEntity extends KineticBlockEntity implements IEngineMonitorable {

    public EngineCompressorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        // Uses the same check as propagateRotationTo, so a neighbour counts as linked exactly when
        // rotation can pass to it.
        return EngineKineticConnections.canConnect(state, worldPosition, otherState, other.getBlockPos());
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // The inherited kinetic lines come first, then the facing line is appended; returning true
        // shows the tooltip whatever super returned.
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        EngineGoggleTooltips.addCompressorEngineFacing(
                tooltip,
                getBlockState().getValue(EngineCompressorBlock.FACING)
        );
        return true;
    }

    @Override
    public List<EngineMonitorEntry> getMonitorEntries(boolean isPlayerSneaking) {
        // Gives one entry keyed "facing" and ignores the sneaking flag.
        return List.of(EngineMonitorEntry.of(
                "facing",
                Component.translatable("tooltip.aeroengineering.label.facing"),
                EngineGoggleTooltips.facingValue(EngineGoggleTooltips.compressorEngineFacing(getBlockState().getValue(EngineCompressorBlock.FACING)))
        ));
    }

    @Override
    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff, boolean connectedViaAxes, boolean connectedViaCogs) {
        // A ratio of 1.0 passes speed on unchanged; 0 blocks propagation to that neighbour.
        return EngineKineticConnections.canConnect(stateFrom, worldPosition, stateTo, target.getBlockPos()) ? 1.0F : 0.0F;
    }

}
