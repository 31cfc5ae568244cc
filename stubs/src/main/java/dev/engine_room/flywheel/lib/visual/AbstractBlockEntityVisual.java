// Stand-in for Flywheel's AbstractBlockEntityVisual: block entity, state, position relative to the render origin, relighting.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.FlatLit;
import java.util.function.Consumer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractBlockEntityVisual<T extends BlockEntity> extends AbstractVisual implements BlockEntityVisual<T> {
    protected final T blockEntity;
    protected final BlockPos pos;
    protected final BlockPos visualPos;
    protected final BlockState blockState;

    public AbstractBlockEntityVisual(VisualizationContext context, T blockEntity, float partialTick) {
        super(context, blockEntity.getLevel(), partialTick);
        this.blockEntity = blockEntity;
        this.pos = blockEntity.getBlockPos();
        this.blockState = blockEntity.getBlockState();
        this.visualPos = pos.subtract(context.renderOrigin());
    }

    public BlockPos getVisualPosition() {
        return visualPos;
    }

    public void updateLight(float partialTick) {}

    public void collectCrumblingInstances(Consumer<Instance> consumer) {}

    protected void relight(BlockPos pos, FlatLit... instances) {
        // Raw block and sky light; Flywheel uses LevelRenderer.getLightColor, which also counts
        // the block's own emission.
        int light = LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
        for (FlatLit instance : instances) {
            if (instance == null) continue;
            instance.light(light);
            if (instance instanceof Instance i) i.setChanged();
        }
    }
}
