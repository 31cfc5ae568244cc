// Stand-in for Flywheel's Models: one model per partial model, a model per block state.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.state.BlockState;

public final class Models {
    private static final Map<PartialModel, Model> PARTIALS = new ConcurrentHashMap<>();

    public record Partial(PartialModel partial) implements Model {}

    public record Block(BlockState state) implements Model {}

    private Models() {}

    public static Model block(BlockState state) {
        // A new model each call, whereas Flywheel caches one per block state.
        return new Block(state);
    }

    public static Model partial(PartialModel partial) {
        return PARTIALS.computeIfAbsent(partial, Partial::new);
    }
}
