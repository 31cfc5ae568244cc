/*
 * Places a skull block of the pilot helmet skull type that creates its own block entity instead of
 * the vanilla skull one.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.PilotHelmetSkullBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PilotHelmetSkullBlock extends SkullBlock {
    public PilotHelmetSkullBlock(Properties properties) {
        super(PilotHelmetSkullType.PILOT_HELMET, properties);
    }

    /**
     * Gives each placed helmet a PilotHelmetSkullBlockEntity built from the same position and
     * state.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PilotHelmetSkullBlockEntity(pos, state);
    }
}
