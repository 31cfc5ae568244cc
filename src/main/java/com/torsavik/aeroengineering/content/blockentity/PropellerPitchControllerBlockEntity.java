package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.EngineFanBlock;
import com.torsavik.aeroengineering.content.block.PropellerPitchControllerBlock;
import com.torsavik.aeroengineering.content.engine.EngineKineticConnections;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mirrors the controller's powered state onto adjacent engine propellers along the controller axis.
 */
public class PropellerPitchControllerBlockEntity extends KineticBlockEntity {
    /**
     * Creates the controller block entity for its registered kinetic type.
     */
    public PropellerPitchControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Keeps the controller connection conditions identical to the engine block connection matrix.
     */
    @Override
    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        return EngineKineticConnections.canConnect(state, worldPosition, otherState, other.getBlockPos());
    }

    /**
     * Allows rotation propagation only across the controller's declared engine connections.
     */
    @Override
    public float propagateRotationTo(
        KineticBlockEntity target,
        BlockState stateFrom,
        BlockState stateTo,
        BlockPos diff,
        boolean connectedViaAxes,
        boolean connectedViaCogs
    ) {
        return EngineKineticConnections.canConnect(
            stateFrom,
            worldPosition,
            stateTo,
            target.getBlockPos()
        ) ? 1 : 0;
    }

    /**
     * Applies the controller's current powered flag to adjacent propellers whenever loaded.
     */
    @Override
    public void tick() {
        super.tick();
        // Block state is changed only on the server; clients receive it through the block update.
        if (level == null || level.isClientSide) {
            return;
        }

        // A powered controller sets REVERSED on the propellers; an unpowered one clears it.
        boolean reversePitch = getBlockState().getValue(PropellerPitchControllerBlock.POWERED);
        Direction.Axis axis = getBlockState().getValue(PropellerPitchControllerBlock.AXIS);
        for (Direction direction : Direction.values()) {
            // Only the two neighbours along the controller's AXIS are affected.
            if (direction.getAxis() != axis) {
                continue;
            }

            BlockPos propellerPos = worldPosition.relative(direction);
            BlockState propellerState = level.getBlockState(propellerPos);
            // Propellers already matching are skipped, so setBlock runs only when the flag
            // actually changes rather than every tick.
            if (!propellerState.is(ModBlocks.ENGINE_PROPELLER.get())
                || propellerState.getValue(EngineFanBlock.REVERSED) == reversePitch) {
                continue;
            }

            // UPDATE_ALL notifies neighbours and sends the change to clients.
            level.setBlock(
                propellerPos,
                propellerState.setValue(EngineFanBlock.REVERSED, reversePitch),
                Block.UPDATE_ALL
            );
        }
    }
}
