/*
 * Client-side entry point for the aeroengineering mod, loaded only on the client dist. The
 * constructor wires up engine sound callbacks, partial models, the Ponder plugin, the config
 * screen factory and a per-tick listener. The annotated static methods run later as mod-bus events
 * arrive. They log setup, register particle providers, the pilot-helmet skull model and texture,
 * and the two missile entity renderers. The tick listener then drives sound and helmet HUD updates
 * on every client tick.
 */
package com.torsavik.aeroengineering;

import com.torsavik.aeroengineering.content.block.PilotHelmetSkullType;
import com.torsavik.aeroengineering.content.client.EngineMonitorHelmetHud;
import com.torsavik.aeroengineering.content.client.EngineSoundManager;
import com.torsavik.aeroengineering.content.engine.EngineSoundHooks;
import com.torsavik.aeroengineering.content.render.AirToAirMissileRenderer;
import com.torsavik.aeroengineering.content.render.MissileThrusterRenderer;
import com.torsavik.aeroengineering.ponder.AeroEngineeringPonderPlugin;
import com.torsavik.aeroengineering.registry.ModEntities;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.torsavik.aeroengineering.registry.ModParticleTypes;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SkullModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "aeroengineering", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "aeroengineering", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class AeroEngineeringClient {
    public AeroEngineeringClient(ModContainer container) {
        // Hands three EngineSoundManager method references to EngineSoundHooks, one each for
        // combustor, afterburner and missile sound ticking.
        EngineSoundHooks.installClientHooks(
                EngineSoundManager::tickCombustor,
                EngineSoundManager::tickAfterburner,
                EngineSoundManager::tickMissile);
        ModPartialModels.init();
        PonderIndex.addPlugin(new AeroEngineeringPonderPlugin());
        // Uses NeoForge's generic ConfigurationScreen, so the mod list offers a config screen
        // built from the mod's registered configs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // clientTick has no @SubscribeEvent, and this class's subscriber annotation targets the
        // mod bus. So it is added here to the game event bus, where ClientTickEvent fires.
        NeoForge.EVENT_BUS.addListener(AeroEngineeringClient::clientTick);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        AeroEngineering.LOGGER.info("HELLO FROM CLIENT SETUP");
        AeroEngineering.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }

    @SubscribeEvent
    static void registerParticleFactories(RegisterParticleProvidersEvent event) {
        ModParticleTypes.registerFactories(event);
    }

    @SubscribeEvent
    static void registerSkullModels(EntityRenderersEvent.CreateSkullModels event) {
        // Reuses the wither skeleton skull layer geometry for the pilot helmet skull type.
        event.registerSkullModel(
                PilotHelmetSkullType.PILOT_HELMET,
                new SkullModel(event.getEntityModelSet().bakeLayer(ModelLayers.WITHER_SKELETON_SKULL)));
        // SkullBlockRenderer looks up skull textures by type in SKIN_BY_TYPE, so the helmet type
        // needs its own entry for its texture to be found.
        SkullBlockRenderer.SKIN_BY_TYPE.put(
                PilotHelmetSkullType.PILOT_HELMET,
                AeroEngineering.modloc("textures/entity/pilot_helmet.png"));
    }

    @SubscribeEvent
    static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.AIR_TO_AIR_MISSILE.get(), AirToAirMissileRenderer::new);
        event.registerEntityRenderer(ModEntities.MISSILE_THRUSTER.get(), MissileThrusterRenderer::new);
    }

    /**
     * Runs after each client tick, updating engine sound state first and then the helmet HUD.
     */
    static void clientTick(ClientTickEvent.Post event) {
        EngineSoundManager.clientTick();
        EngineMonitorHelmetHud.clientTick();
    }
}
