/*
 * Adds two things to the missile pylon block. On placement it copies any radar binding stored on
 * the item into the pylon block entity. On a wrench click it reports that binding to the player
 * and highlights the radar. Neighbour updates are ignored here, which leaves the redstone signal
 * to the block entity.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.AirToAirMissilePylonBlockEntity;
import com.torsavik.aeroengineering.content.item.MissileAssemblyStationBlockItem;
import com.torsavik.aeroengineering.content.network.HighlightRadarOutlinePacket;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

// A pylon that assembles the glued missile below it while powered, bound to the radar that launches it.
public class MissileAssemblyStationBlock extends AirToAirMissilePylonBlock implements IWrenchable {
    public MissileAssemblyStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Null when the placed item carries no binding, in which case the pylon is left without a
        // radar.
        MissileAssemblyStationBlockItem.Binding binding = MissileAssemblyStationBlockItem.readRadarBinding(stack);
        if (binding != null && level.getBlockEntity(pos) instanceof AirToAirMissilePylonBlockEntity pylon) {
            pylon.bindRadar(binding.radarPos(), binding.slot());
        }
    }

    // The block entity's tick reads the signal for assembly; a launch on the same edge would consume it.
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // Client side, a player who is not a server player, or a missing pylon entity all end here
        // with SUCCESS and no message. The inherited onWrenched is never called from this method.
        if (context.getLevel().isClientSide || !(context.getPlayer() instanceof ServerPlayer player)
                || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof AirToAirMissilePylonBlockEntity pylon)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos radarPos = pylon.getBoundRadarPos();
        if (radarPos == null) {
            player.displayClientMessage(Component.translatable("message.aeroengineering.radar_launcher_binding.none"), true);
            return InteractionResult.SUCCESS;
        }

        // Shown in the action bar, with the radar slot followed by the radar's x, y and z as the
        // arguments.
        player.displayClientMessage(Component.translatable("message.aeroengineering.radar_launcher_binding.highlight",
                pylon.getBoundRadarSlot(), radarPos.getX(), radarPos.getY(), radarPos.getZ()), true);
        // Sent only to the wrenching player, so only that player's client draws the radar outline.
        PacketDistributor.sendToPlayer(player, new HighlightRadarOutlinePacket(radarPos));
        return InteractionResult.SUCCESS;
    }
}
