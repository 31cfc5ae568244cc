// Stand-in for Create's ContraptionVisual: one transformed instance per contraption block, moved each frame.
package com.simibubi.create.content.contraptions.render;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.api.visual.EntityVisual;
import dev.engine_room.flywheel.lib.visual.AbstractVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class ContraptionVisual<E extends AbstractContraptionEntity> extends AbstractVisual implements EntityVisual<E>, SimpleDynamicVisual {
    protected final E entity;
    private final List<TransformedInstance> instances = new ArrayList<>();
    private final List<BlockPos> positions = new ArrayList<>();

    public ContraptionVisual(VisualizationContext context, E entity, float partialTick) {
        super(context, entity.level(), partialTick);
        this.entity = entity;
        if (entity.getContraption() != null)
            for (StructureBlockInfo info : entity.getContraption().getBlocks().values()) {
                // Each block gets its own model instance, and block entities and actors get none.
                // Create's visual builds one model of the whole contraption in an embedded
                // environment and also visualises those block entities and actors.
                instances.add(instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.block(info.state())).createInstance());
                positions.add(info.pos());
            }
        beginFrame(null);
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        float partialTick = context == null ? 1 : context.partialTick();
        for (int i = 0; i < instances.size(); i++) {
            PoseStack pose = new PoseStack();
            pose.translate(entity.getX(), entity.getY(), entity.getZ());
            entity.applyLocalTransforms(pose, partialTick);
            BlockPos pos = positions.get(i);
            pose.translate(pos.getX(), pos.getY(), pos.getZ());
            instances.get(i).setTransform(pose).setChanged();
        }
    }

    @Override
    protected void _delete() {
        instances.forEach(Instance::delete);
    }
}
