// Stand-in for Minecraft's MultiBufferSource; its BufferSource records each vertex instead of drawing it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        public final List<Vertex> vertices = new ArrayList<>();

        /**
         * Each call returns a new consumer that draws nothing, and every vertex goes into the one
         * shared list.
         */
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                private Vertex current;

                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    current = new Vertex(type, pose.pose().transformPosition(new Vector3f(x, y, z)));
                    vertices.add(current);
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    current.u = u;
                    current.v = v;
                    return this;
                }

                @Override
                public VertexConsumer setLight(int light) {
                    current.light = light;
                    return this;
                }

                // Colour, overlay and normal are dropped, so a recorded vertex keeps only its
                // type, position, uv and light.
                @Override
                public VertexConsumer setColor(int argb) { return this; }

                @Override
                public VertexConsumer setOverlay(int overlay) { return this; }

                @Override
                public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
            };
        }
    }

    /** One recorded vertex: its render type, position after the pose, uv and light. */
    final class Vertex {
        public final RenderType type;
        public final Vector3f position;
        public float u, v;
        public int light;

        Vertex(RenderType type, Vector3f position) {
            this.type = type;
            this.position = position;
        }
    }
}
