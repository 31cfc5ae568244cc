// Stand-in for Flywheel's SimpleEntityVisualizer: which entity types got a visual.
package dev.engine_room.flywheel.lib.visualization;

import dev.engine_room.flywheel.api.visual.EntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class SimpleEntityVisualizer<T extends Entity> {
    public static final Map<EntityType<?>, SimpleEntityVisualizer<?>> REGISTRY = new HashMap<>();

    public static <T extends Entity> Builder<T> builder(EntityType<T> type) {
        return new Builder<>(type);
    }

    @FunctionalInterface
    public interface Factory<T extends Entity> {
        EntityVisual<? super T> create(VisualizationContext context, T entity, float partialTick);
    }

    public static final class Builder<T extends Entity> {
        private final EntityType<T> type;

        Builder(EntityType<T> type) {
            this.type = type;
        }

        /**
         * The factory is ignored, so no visual is created, unlike Flywheel.
         */
        public Builder<T> factory(Factory<T> factory) {
            return this;
        }

        /**
         * Records into REGISTRY instead of Flywheel's VisualizerRegistry.
         */
        public SimpleEntityVisualizer<T> apply() {
            SimpleEntityVisualizer<T> visualizer = new SimpleEntityVisualizer<>();
            REGISTRY.put(type, visualizer);
            return visualizer;
        }
    }
}
