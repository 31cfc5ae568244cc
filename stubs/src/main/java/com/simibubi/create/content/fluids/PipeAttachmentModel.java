// Stand-in for Create's PipeAttachmentModel: wraps the pipe's model unchanged.
package com.simibubi.create.content.fluids;

import net.minecraft.client.resources.model.BakedModel;
import net.neoforged.neoforge.client.model.BakedModelWrapper;

/**
 * Adds no rim or attachment quads; Create's model adds them from the pipe's connection data.
 */
public class PipeAttachmentModel extends BakedModelWrapper<BakedModel> {
    private final boolean ambientOcclusion;

    public PipeAttachmentModel(BakedModel template, boolean ambientOcclusion) {
        super(template);
        this.ambientOcclusion = ambientOcclusion;
    }

    public static PipeAttachmentModel withAO(BakedModel template) {
        return new PipeAttachmentModel(template, true);
    }

    @Override
    public boolean useAmbientOcclusion() {
        return ambientOcclusion;
    }
}
