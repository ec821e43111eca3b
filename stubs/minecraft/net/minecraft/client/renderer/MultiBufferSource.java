// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.MultiBufferSource (plain: BufferSource records what each RenderType drew).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        public final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();

        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, key -> new BufferBuilder());
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(pending.keySet())) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = pending.remove(type);
            if (builder != null) {
                // Vertices only move into drawn, adding to earlier batches of the same type, where
                // Minecraft's BufferSource uploads and draws them.
                drawn.computeIfAbsent(type, key -> new ArrayList<>()).addAll(builder.vertices);
            }
        }
    }
}
