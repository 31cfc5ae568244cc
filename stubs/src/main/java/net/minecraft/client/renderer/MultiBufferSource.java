// Stand-in for Minecraft's MultiBufferSource: a BufferSource hands out one counting buffer per RenderType.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Each render type keeps its own builder and nothing is ever drawn or flushed, whereas
            // Minecraft's BufferSource ends a batch when the shared buffer switches type.
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder(type.mode, type.format));
        }

        public int vertexCount(RenderType renderType) {
            BufferBuilder buffer = buffers.get(renderType);
            return buffer == null ? 0 : buffer.vertexCount();
        }
    }
}
