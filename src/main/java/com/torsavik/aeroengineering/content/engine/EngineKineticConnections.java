/*
 * Decides whether two engine blocks sitting side by side link kinetically. The allowed links form
 * two chains: turbine to combustor to compressor to fan, and compressor to pitch controller to
 * propeller. canConnect works out which way the pair is arranged, puts the parts in chain order,
 * and hands them to one private helper per link type. Each helper checks the block facings or axes
 * against that direction, using the expected facings that EngineStructure supplies.
 */
package com.torsavik.aeroengineering.content.engine;

import com.torsavik.aeroengineering.content.block.EngineCombustorBlock;
import com.torsavik.aeroengineering.content.block.EngineCompressorBlock;
import com.torsavik.aeroengineering.content.block.EngineFanBlock;
import com.torsavik.aeroengineering.content.block.EngineTurbineBlock;
import com.torsavik.aeroengineering.content.block.PropellerPitchControllerBlock;
import com.torsavik.aeroengineering.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class EngineKineticConnections {
    public static final float SPEED_MODIFIER = 1.0f;

    /**
     * Takes the two parts in either order. For a reversed pair the arguments are swapped and the
     * direction is flipped, so each helper always gets the direction from its first part toward
     * its second. Any pair not listed returns false.
     */
    public static boolean canConnect(BlockState source, BlockPos sourcePos, BlockState target, BlockPos targetPos) {
        BlockPos step = targetPos.subtract(sourcePos);
        // Only a single step along one axis counts. Same position gives distance 0, and a diagonal
        // step such as (1,0,1) gives 2, so both are rejected.
        if (step.distManhattan(BlockPos.ZERO) != 1) {
            return false;
        }

        // Since the step is a unit vector, this gives the exact direction. For example, (0,0,0) to
        // (0,0,1) gives step (0,0,1), which is SOUTH.
        Direction direction = Direction.getNearest(step.getX(), step.getY(), step.getZ());
        if (source.is(ModBlocks.ENGINE_TURBINE.get()) && target.is(ModBlocks.ENGINE_COMBUSTOR.get())) {
            return turbineToCombustor(source, direction, target);
        }
        if (source.is(ModBlocks.ENGINE_COMBUSTOR.get()) && target.is(ModBlocks.ENGINE_TURBINE.get())) {
            return turbineToCombustor(target, direction.getOpposite(), source);
        }
        if (source.is(ModBlocks.ENGINE_COMBUSTOR.get()) && target.is(ModBlocks.ENGINE_COMPRESSOR.get())) {
            return combustorToCompressor(source, direction, target);
        }
        if (source.is(ModBlocks.ENGINE_COMPRESSOR.get()) && target.is(ModBlocks.ENGINE_COMBUSTOR.get())) {
            return combustorToCompressor(target, direction.getOpposite(), source);
        }
        // Both fan sizes are accepted here, and compressorToFan reads the facing of each through
        // EngineFanBlock.FACING.
        if (source.is(ModBlocks.ENGINE_COMPRESSOR.get()) && (target.is(ModBlocks.ENGINE_FAN.get()) || target.is(ModBlocks.LARGE_ENGINE_FAN.get()))) {
            return compressorToFan(source, direction, target);
        }
        if ((source.is(ModBlocks.ENGINE_FAN.get()) || source.is(ModBlocks.LARGE_ENGINE_FAN.get())) && target.is(ModBlocks.ENGINE_COMPRESSOR.get())) {
            return compressorToFan(target, direction.getOpposite(), source);
        }
        if (source.is(ModBlocks.ENGINE_COMPRESSOR.get()) && target.is(ModBlocks.PROPELLER_PITCH_CONTROLLER.get())) {
            return compressorToPitchController(source, direction, target);
        }
        if (source.is(ModBlocks.PROPELLER_PITCH_CONTROLLER.get()) && target.is(ModBlocks.ENGINE_COMPRESSOR.get())) {
            return compressorToPitchController(target, direction.getOpposite(), source);
        }
        if (source.is(ModBlocks.PROPELLER_PITCH_CONTROLLER.get()) && target.is(ModBlocks.ENGINE_PROPELLER.get())) {
            return pitchControllerToPropeller(source, direction, target);
        }
        if (source.is(ModBlocks.ENGINE_PROPELLER.get()) && target.is(ModBlocks.PROPELLER_PITCH_CONTROLLER.get())) {
            return pitchControllerToPropeller(target, direction.getOpposite(), source);
        }
        return false;
    }

    private static boolean turbineToCombustor(BlockState turbine, Direction turbineToCombustor, BlockState combustor) {
        Direction front = turbineToCombustor;
        // Both facings are compared with EngineStructure values derived from the same
        // turbine-to-combustor direction, so the two blocks must agree with each other as well as
        // with where they sit.
        return turbine.getValue(EngineTurbineBlock.FACING) == EngineStructure.expectedTurbineFacing(front)
            && combustor.getValue(EngineCombustorBlock.FACING) == EngineStructure.expectedCombustorFacing(front);
    }

    private static boolean combustorToCompressor(BlockState combustor, Direction combustorToCompressor, BlockState compressor) {
        Direction front = combustorToCompressor;
        return combustor.getValue(EngineCombustorBlock.FACING) == EngineStructure.expectedCombustorFacing(front)
            && compressor.getValue(EngineCompressorBlock.FACING) == EngineStructure.expectedCompressorFacing(front);
    }

    private static boolean compressorToFan(BlockState compressor, Direction compressorToFan, BlockState fan) {
        Direction front = compressorToFan;
        // The fan must face exactly along the compressor-to-fan step, so a fan facing the opposite
        // way fails.
        return compressor.getValue(EngineCompressorBlock.FACING) == EngineStructure.expectedCompressorFacing(front)
            && fan.getValue(EngineFanBlock.FACING) == compressorToFan;
    }

    private static boolean compressorToPitchController(BlockState compressor, Direction compressorToController, BlockState controller) {
        Direction front = compressorToController;
        // The controller stores only an axis, so either sign passes. A front of NORTH or SOUTH
        // both match a Z-axis controller.
        return compressor.getValue(EngineCompressorBlock.FACING) == EngineStructure.expectedCompressorFacing(front)
            && controller.getValue(PropellerPitchControllerBlock.AXIS) == front.getAxis();
    }

    private static boolean pitchControllerToPropeller(BlockState controller, Direction controllerToPropeller, BlockState propeller) {
        // The propeller's facing is read through EngineFanBlock.FACING and must point away from
        // the controller along the step.
        return controller.getValue(PropellerPitchControllerBlock.AXIS) == controllerToPropeller.getAxis()
            && propeller.getValue(EngineFanBlock.FACING) == controllerToPropeller;
    }
}
