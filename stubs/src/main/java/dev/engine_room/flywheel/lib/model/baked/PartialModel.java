// Stand-in for Flywheel's PartialModel: one per model location; no baked model is loaded.
package dev.engine_room.flywheel.lib.model.baked;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    public static final Map<ResourceLocation, PartialModel> ALL = new ConcurrentHashMap<>();

    private BakedModel bakedModel;

    private PartialModel(ResourceLocation modelLocation) {
    }

    public static PartialModel of(ResourceLocation modelLocation) {
        return ALL.computeIfAbsent(modelLocation, PartialModel::new);
    }

    /**
     * Always null here; Flywheel returns the model baked at load.
     */
    public BakedModel get() { return bakedModel; }
}
