/*
 * Shows a temporary outline around a radar block on the client. highlight stores the position,
 * resets a countdown of HIGHLIGHT_TICKS and draws at once. The post player tick handler counts
 * down and redraws each tick until the countdown reaches zero, after which the outline is no
 * longer refreshed. Drawing reuses one fixed outliner key, so a new highlight replaces the old one
 * rather than adding another.
 */
package com.torsavik.aeroengineering.content.client;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "aeroengineering", value = Dist.CLIENT)
public class RadarLauncherBindingOutlineHandler {
    private static final int RADAR_COLOR = 0x33D9FF;
    /**
     * 80 ticks is four seconds at the normal 20 ticks per second.
     */
    private static final int HIGHLIGHT_TICKS = 80;

    private static BlockPos highlightedRadar;
    private static int remainingTicks;

    public static void highlight(BlockPos radarPos) {
        highlightedRadar = radarPos.immutable();
        remainingTicks = HIGHLIGHT_TICKS;
        drawOutline();
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only the local player's tick counts, so tick events for other players don't speed up the
        // countdown.
        if (player == null || event.getEntity() != player || highlightedRadar == null || remainingTicks <= 0) {
            return;
        }
        remainingTicks--;
        drawOutline();
    }

    private static void drawOutline() {
        Level level = Minecraft.getInstance().level;
        // A missing level or an unloaded position skips drawing, but the countdown in tick still
        // runs.
        if (level == null || highlightedRadar == null || !level.isLoaded(highlightedRadar)) {
            return;
        }

        BlockState state = level.getBlockState(highlightedRadar);
        VoxelShape shape = state.getShape(level, highlightedRadar);
        // Blocks with an empty shape fall back to a full one-block box; otherwise the shape's
        // bounds are moved from local to world coordinates.
        AABB bounds = shape.isEmpty()
            ? new AABB(highlightedRadar)
            : shape.bounds().move(highlightedRadar);
        Outliner.getInstance().showAABB("missile_assembly_station_bound_radar", bounds)
            .colored(RADAR_COLOR)
            .lineWidth(1.0f / 12.0f);
    }
}
