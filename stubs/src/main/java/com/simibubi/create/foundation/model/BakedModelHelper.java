// Stand-in for Create's BakedModelHelper: crops a quad's vertices to a box (UVs follow the face) and moves them.
package com.simibubi.create.foundation.model;

import static com.simibubi.create.foundation.model.BakedQuadHelper.U_OFFSET;
import static com.simibubi.create.foundation.model.BakedQuadHelper.V_OFFSET;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BakedModelHelper {
    /**
     * The sprite argument is never read in this stub, unlike Create's, which uses it to place the
     * cropped UVs on the sprite.
     */
    public static int[] cropAndMove(int[] vertexData, TextureAtlasSprite sprite, AABB crop, Vec3 move) {
        int[] data = vertexData.clone();
        Vec3 p0 = BakedQuadHelper.getXYZ(data, 0);
        Vec3 e1 = BakedQuadHelper.getXYZ(data, 1).subtract(p0);
        Vec3 e2 = BakedQuadHelper.getXYZ(data, 3).subtract(p0);
        Vec3 gu = gradient(e1, e2, uvDelta(data, 1, U_OFFSET), uvDelta(data, 3, U_OFFSET));
        Vec3 gv = gradient(e1, e2, uvDelta(data, 1, V_OFFSET), uvDelta(data, 3, V_OFFSET));
        for (int vertex = 0; vertex < 4; vertex++) {
            Vec3 p = BakedQuadHelper.getXYZ(data, vertex);
            Vec3 q = new Vec3(Mth.clamp(p.x, crop.minX, crop.maxX), Mth.clamp(p.y, crop.minY, crop.maxY), Mth.clamp(p.z, crop.minZ, crop.maxZ));
            Vec3 d = q.subtract(p);
            BakedQuadHelper.setUV(data, vertex, U_OFFSET, (float) (BakedQuadHelper.getUV(data, vertex, U_OFFSET) + gu.dot(d)));
            BakedQuadHelper.setUV(data, vertex, V_OFFSET, (float) (BakedQuadHelper.getUV(data, vertex, V_OFFSET) + gv.dot(d)));
            BakedQuadHelper.setXYZ(data, vertex, q.add(move));
        }
        return data;
    }

    private static double uvDelta(int[] data, int vertex, int offset) {
        return BakedQuadHelper.getUV(data, vertex, offset) - BakedQuadHelper.getUV(data, 0, offset);
    }

    // The in-plane vector g with g.e1 = d1 and g.e2 = d2: how a UV coordinate changes per unit of position.
    private static Vec3 gradient(Vec3 e1, Vec3 e2, double d1, double d2) {
        double a = e1.dot(e1), b = e1.dot(e2), c = e2.dot(e2);
        double det = a * c - b * b;
        if (Math.abs(det) < 1e-12)
            return Vec3.ZERO;
        double alpha = (d1 * c - d2 * b) / det;
        double beta = (d2 * a - d1 * b) / det;
        return e1.scale(alpha).add(e2.scale(beta));
    }
}
