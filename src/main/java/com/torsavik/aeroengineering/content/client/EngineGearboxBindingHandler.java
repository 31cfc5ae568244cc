/*
 * Outlines, on the client, the engine combustor that a held engine gearbox item is bound to. Each
 * post player tick checks the main-hand item, its bound position, that the position is loaded, and
 * that an engine combustor with a non-empty shape stands there. Only when every check passes does
 * it refresh one keyed Outliner box around that block.
 */
package com.torsavik.aeroengineering.content.client;

import com.torsavik.aeroengineering.content.item.EngineGearboxItem;
import com.torsavik.aeroengineering.registry.ModBlocks;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "aeroengineering", value = Dist.CLIENT)
public class EngineGearboxBindingHandler {
    private static final int BOUND_COLOR = 0x00DDAA44;

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // The tick event fires for each player entity, so ticks of players other than the local
        // player are ignored.
        if (player == null || event.getEntity() != player) {
            return;
        }

        drawBoundCombustor(player.getMainHandItem());
    }

    private static void drawBoundCombustor(ItemStack stack) {
        if (!(stack.getItem() instanceof EngineGearboxItem)) {
            return;
        }

        BlockPos pos = EngineGearboxItem.getBoundCombustor(stack);
        if (pos == null) {
            return;
        }

        Level level = Minecraft.getInstance().level;
        // The block state is read only at positions the client level reports as loaded.
        if (level == null || !level.isLoaded(pos)) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.ENGINE_COMBUSTOR.get())) {
            return;
        }

        VoxelShape shape = state.getShape(level, pos);
        // VoxelShape.bounds() throws on an empty shape, so empty shapes are skipped.
        if (shape.isEmpty()) {
            return;
        }

        // The shape bounds are block-local, so they are moved by pos. The fixed key makes each
        // tick update the same outline instead of adding a new one.
        Outliner.getInstance()
                .showAABB("engine_gearbox_bound_combustor", shape.bounds().move(pos))
                .colored(BOUND_COLOR)
                .lineWidth(0.0625f);
    }
}
