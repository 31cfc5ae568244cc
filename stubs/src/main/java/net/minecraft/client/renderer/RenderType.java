// Stand-in for Minecraft's RenderType: distinct named objects, inert.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;

public class RenderType extends RenderStateShard {
    private static final RenderType SOLID = new RenderType("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 4194304, true, false, () -> {}, () -> {});
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 4194304, true, false, () -> {}, () -> {});
    private static final RenderType TRANSLUCENT = new RenderType("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 786432, true, true, () -> {}, () -> {});

    public final VertexFormat format;
    public final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType solid() { return SOLID; }
    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }
    public static RenderType translucent() { return TRANSLUCENT; }

    /**
     * state is ignored here and a plain RenderType is returned; Minecraft keeps the composite
     * state in the type it makes.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
    }

    public record CompositeState(List<RenderStateShard> states, boolean outline) {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private final List<RenderStateShard> states = new ArrayList<>();

            /**
             * A setter called twice adds both shards here, where Minecraft keeps the last one, and
             * kinds never set are absent rather than given Minecraft's defaults.
             */
            private Builder add(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public Builder setShaderState(ShaderStateShard state) { return add(state); }
            public Builder setTextureState(TextureStateShard state) { return add(state); }
            public Builder setTransparencyState(TransparencyStateShard state) { return add(state); }
            public Builder setCullState(CullStateShard state) { return add(state); }
            public Builder setLightmapState(LightmapStateShard state) { return add(state); }
            public Builder setWriteMaskState(WriteMaskStateShard state) { return add(state); }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(states), outline);
            }
        }
    }
}
