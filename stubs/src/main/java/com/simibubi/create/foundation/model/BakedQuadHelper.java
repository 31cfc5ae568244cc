// Stand-in for Create's BakedQuadHelper: copies a quad with new vertex data (block vertex format, 8 ints per vertex).
package com.simibubi.create.foundation.model;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.phys.Vec3;

public class BakedQuadHelper {
    public static final int VERTEX_STRIDE = 8;
    public static final int U_OFFSET = 4;
    public static final int V_OFFSET = 5;

    public static BakedQuad cloneWithCustomGeometry(BakedQuad quad, int[] vertexData) {
        return new BakedQuad(vertexData, quad.getTintIndex(), quad.getDirection(), quad.getSprite(), quad.isShade());
    }

    public static Vec3 getXYZ(int[] vertexData, int vertex) {
        int i = vertex * VERTEX_STRIDE;
        return new Vec3(Float.intBitsToFloat(vertexData[i]), Float.intBitsToFloat(vertexData[i + 1]), Float.intBitsToFloat(vertexData[i + 2]));
    }

    public static void setXYZ(int[] vertexData, int vertex, Vec3 xyz) {
        int i = vertex * VERTEX_STRIDE;
        vertexData[i] = Float.floatToRawIntBits((float) xyz.x);
        vertexData[i + 1] = Float.floatToRawIntBits((float) xyz.y);
        vertexData[i + 2] = Float.floatToRawIntBits((float) xyz.z);
    }

    public static float getUV(int[] vertexData, int vertex, int offset) {
        return Float.intBitsToFloat(vertexData[vertex * VERTEX_STRIDE + offset]);
    }

    public static void setUV(int[] vertexData, int vertex, int offset, float value) {
        vertexData[vertex * VERTEX_STRIDE + offset] = Float.floatToRawIntBits(value);
    }
}
