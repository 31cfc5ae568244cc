// Stand-in for NeoForge's EntityRenderersEvent: client registration of entity/block-entity renderers and skull models, kept in maps.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.SkullModelBase;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Renderers and skull models land in static maps shared by every event and never cleared, not in
 * the game's renderer registries; a repeated key replaces the earlier entry.
 */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        public static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
        public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            ENTITY_RENDERERS.put(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            BLOCK_ENTITY_RENDERERS.put(type, provider);
        }
    }

    public static class CreateSkullModels extends EntityRenderersEvent {
        public static final Map<SkullBlock.Type, SkullModelBase> SKULL_MODELS = new LinkedHashMap<>();
        private final EntityModelSet entityModelSet;

        public CreateSkullModels(EntityModelSet entityModelSet) { this.entityModelSet = entityModelSet; }

        public EntityModelSet getEntityModelSet() { return entityModelSet; }

        public void registerSkullModel(SkullBlock.Type type, SkullModelBase model) { SKULL_MODELS.put(type, model); }
    }
}
