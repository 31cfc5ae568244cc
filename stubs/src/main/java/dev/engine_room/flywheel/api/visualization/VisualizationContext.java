// Stand-in for Flywheel's VisualizationContext: its instancers record every instance created, with type and model.
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.model.Model;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Vec3i;

public class VisualizationContext implements InstancerProvider {
    public record Created(InstanceType<?> type, Model model, Instance instance) {}

    public final List<Created> created = new ArrayList<>();
    private final Vec3i renderOrigin;

    public VisualizationContext() {
        this(Vec3i.ZERO);
    }

    public VisualizationContext(Vec3i renderOrigin) {
        this.renderOrigin = renderOrigin;
    }

    public InstancerProvider instancerProvider() {
        return this;
    }

    public Vec3i renderOrigin() {
        return renderOrigin;
    }

    @Override
    public <I extends Instance> Instancer<I> instancer(InstanceType<I> type, Model model) {
        // Each call gives a fresh instancer that only records what it makes, whereas Flywheel's
        // instancers hand instances to its renderer for drawing.
        return () -> {
            I instance = type.create();
            created.add(new Created(type, model, instance));
            return instance;
        };
    }
}
