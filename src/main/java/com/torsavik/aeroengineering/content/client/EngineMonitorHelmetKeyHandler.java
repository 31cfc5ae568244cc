/*
 * Binds an in-game key, H by default, that opens the engine monitor helmet HUD screen. The nested
 * class registers the key on the mod bus, and each post player tick drains queued presses, opening
 * the screen only for the local player wearing the helmet with no screen open.
 */
package com.torsavik.aeroengineering.content.client;

import com.torsavik.aeroengineering.registry.ModItems;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "aeroengineering", value = Dist.CLIENT)
public class EngineMonitorHelmetKeyHandler {

    private static final KeyMapping OPEN_HUD_MANAGER = new KeyMapping(
            "key.aeroengineering.monitor_helmet_hud",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "key.categories.aeroengineering"
    );

    @EventBusSubscriber(modid = "aeroengineering", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(OPEN_HUD_MANAGER);
        }
    }

    @SubscribeEvent
    public static void clientTick(PlayerTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Player tick events also fire for other player entities, so this check handles presses
        // once per tick and only for the local player.
        if (event.getEntity() != minecraft.player) {
            return;
        }

        // Each consumeClick takes one queued press, so the loop handles every press from this
        // tick.
        while (OPEN_HUD_MANAGER.consumeClick()) {
            if (minecraft.screen != null) {
                return;
            }

            LocalPlayer player = minecraft.player;
            if (player == null) {
                return;
            }

            ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
            if (!ModItems.ENGINE_MONITOR_HELMET.isIn(helmet)) {
                return;
            }

            // After this, the next queued press sees a screen open and returns, so at most one
            // screen opens per tick.
            minecraft.setScreen(new EngineMonitorHelmetHudScreen(helmet));
        }
    }
}
