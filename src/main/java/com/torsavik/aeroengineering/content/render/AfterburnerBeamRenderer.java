/*
 * Builds an afterburner flame and a glowing nozzle ring as coloured quad meshes around an
 * arbitrary direction vector. The entry point first normalises the direction and derives two unit
 * vectors perpendicular to it. It also animates length and width with small sine-based factors
 * taken from game time. Every helper then places each vertex at the origin, plus a distance along
 * the axis, plus a cosine/sine offset in the perpendicular plane. The flame is two nested surfaces
 * of revolution swept through distance, radius and colour profiles in the translucent beam type.
 * The nozzle is two tapered bands plus a thick ring in the additive glow type, and all angles come
 * from shared precomputed cosine and sine tables.
 */
package com.torsavik.aeroengineering.content.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class AfterburnerBeamRenderer {
    /**
     * Number of quads around the circumference of each flame band; it also sets the size of the
     * flame trig tables.
     */
    private static final int FLAME_SEGMENTS = 12;
    private static final int NOZZLE_GLOW_SEGMENTS = 24;
    /**
     * The nozzle stations sit at least this far behind the origin, on the side opposite the
     * flame's direction.
     */
    private static final float INWARD_OFFSET = 0.75F;
    /**
     * Half the ring's axial thickness, so the ring's front and back faces are 0.07 apart.
     */
    private static final float NOZZLE_HALF_THICKNESS = 0.035F;
    /**
     * Each table holds segments + 1 entries, so index segments repeats the angle 2π and the loops
     * can read [next] without wrapping.
     */
    private static final float[] FLAME_COS = createTrigTable(FLAME_SEGMENTS, true);
    private static final float[] FLAME_SIN = createTrigTable(FLAME_SEGMENTS, false);
    private static final float[] NOZZLE_COS = createTrigTable(NOZZLE_GLOW_SEGMENTS, true);
    private static final float[] NOZZLE_SIN = createTrigTable(NOZZLE_GLOW_SEGMENTS, false);
    /**
     * Outer flame shell. Each entry gives a distance along the axis, a radius and an RGBA colour
     * in 0–255. Each pair of consecutive entries forms one band, so eight points give seven bands
     * of 12 quads, 84 quads in all. The radius narrows and alpha falls to zero at the tip.
     */
    private static final FlamePoint[] FLAME_PROFILE = {
            new FlamePoint(0.0F, 1.12F, 76, 68, 238, 62),
            new FlamePoint(0.7F, 1.04F, 126, 96, 244, 60),
            new FlamePoint(1.45F, 0.94F, 255, 142, 72, 52),
            new FlamePoint(3.2F, 0.72F, 255, 184, 112, 47),
            new FlamePoint(4.85F, 0.5F, 255, 218, 174, 32),
            new FlamePoint(5.8F, 0.34F, 255, 232, 198, 12),
            new FlamePoint(6.2F, 0.24F, 255, 238, 214, 3),
            new FlamePoint(7.2F, 0.05F, 255, 242, 224, 0)
    };
    /**
     * Inner core drawn inside the shell: at most 0.58 wide and 2.25 long, it fades out well before
     * the shell's 7.2-long tip. Its five points give four bands, 48 quads in all.
     */
    private static final FlamePoint[] HOT_CORE_PROFILE = {
            new FlamePoint(0.0F, 0.58F, 210, 204, 255, 44),
            new FlamePoint(0.55F, 0.54F, 255, 244, 224, 50),
            new FlamePoint(1.25F, 0.4F, 255, 232, 196, 40),
            new FlamePoint(1.85F, 0.26F, 255, 218, 174, 19),
            new FlamePoint(2.25F, 0.04F, 255, 224, 190, 0)
    };
    /**
     * Radii at the three nozzle stations. Index 1 is slightly wider, so the first band flares
     * outward and the second narrows back to the ring's outer radius.
     */
    private static final float[] NOZZLE_WIDTHS = {0.75F, 0.765F, 0.75F};
    /**
     * Vertex colours at the three nozzle stations, paired with NOZZLE_WIDTHS by index.
     */
    private static final Color[] NOZZLE_COLORS = {
            new Color(86, 46, 255, 42),
            new Color(146, 86, 255, 58),
            new Color(255, 142, 54, 38)
    };
    /**
     * Ring colours from the outer rim to the inner edge. The middle colour is shared by both
     * annulus bands, so colour grades continuously across the face.
     */
    private static final Color NOZZLE_OUTER_COLOR = new Color(70, 54, 255, 52);
    private static final Color NOZZLE_MIDDLE_COLOR = new Color(170, 72, 255, 58);
    private static final Color NOZZLE_INNER_COLOR = new Color(255, 142, 54, 48);

    private AfterburnerBeamRenderer() {
    }

    /**
     * Public entry point that always draws both the flame and the nozzle glow. nozzleRingDistance
     * stretches the first nozzle band backward, while gameTime plus partialTicks drive the
     * animation.
     */
    static void render(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 origin, Vec3 direction,
            int nozzleRingDistance, long gameTime, float partialTicks) {
        render(poseStack, bufferSource, origin, direction, nozzleRingDistance, gameTime, partialTicks, true);
    }

    private static void render(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 origin, Vec3 direction,
            int nozzleRingDistance, long gameTime, float partialTicks, boolean renderFlame) {
        // A direction shorter than 1e-4 (squared length below 1e-8) draws nothing, which keeps the
        // normalisation below from dividing by zero.
        double directionLengthSqr = direction.lengthSqr();
        if (directionLengthSqr < 1.0E-8D) {
            return;
        }

        double inverseLength = 1.0D / Math.sqrt(directionLengthSqr);
        double axisX = direction.x * inverseLength;
        double axisY = direction.y * inverseLength;
        double axisZ = direction.z * inverseLength;

        double basisAX;
        double basisAY;
        double basisAZ;
        // Builds a unit vector perpendicular to the axis. Away from vertical, (-z, 0, x) is
        // horizontal and perpendicular; a unit axis with |y| < 0.9 has x² + z² > 0.19, so its
        // length is never tiny. Near vertical, (0, z, -y) is used instead, and its length is at
        // least 0.9. Example: axis (0, 0, 1) gives basisA (-1, 0, 0).
        if (Math.abs(axisY) < 0.9D) {
            double basisLength = Math.sqrt(axisX * axisX + axisZ * axisZ);
            basisAX = -axisZ / basisLength;
            basisAY = 0.0D;
            basisAZ = axisX / basisLength;
        } else {
            double basisLength = Math.sqrt(axisY * axisY + axisZ * axisZ);
            basisAX = 0.0D;
            basisAY = axisZ / basisLength;
            basisAZ = -axisY / basisLength;
        }

        // basisB is axis × basisA, which is unit length and perpendicular to both because those
        // two are orthonormal. For axis (0, 0, 1) and basisA (-1, 0, 0) it is (0, -1, 0). Together
        // the two basis vectors supply the cosine and sine directions of every circle drawn.
        double basisBX = axisY * basisAZ - axisZ * basisAY;
        double basisBY = axisZ * basisAX - axisX * basisAZ;
        double basisBZ = axisX * basisAY - axisY * basisAX;

        // pulse scales flame lengths within 0.96–1.00, and flicker scales radii within 0.97–1.00.
        // The two sines run at different rates and phases, so length and width do not change in
        // lockstep.
        float time = gameTime + partialTicks;
        float pulse = 0.98F + 0.02F * Mth.sin(time * 0.76F);
        float flicker = 0.985F + 0.015F * Mth.sin(time * 1.13F + 1.7F);

        // Every vertex position is transformed by this pose matrix, so origin must be expressed in
        // the space the current pose expects.
        Matrix4f matrix = poseStack.last().pose();
        if (renderFlame) {
            // Both flame profiles go into one translucent buffer, so shell and core quads are
            // sorted together before upload.
            VertexConsumer consumer = bufferSource.getBuffer(AeroEngineeringRenderTypes.afterburnerBeam());
            renderFlameSurface(matrix, consumer, origin.x, origin.y, origin.z, axisX, axisY, axisZ,
                    basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, FLAME_PROFILE, pulse, flicker);
            renderFlameSurface(matrix, consumer, origin.x, origin.y, origin.z, axisX, axisY, axisZ,
                    basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, HOT_CORE_PROFILE, pulse, flicker);
        }

        // The glow uses the additive type, so its quads only brighten whatever lies behind them.
        VertexConsumer nozzleConsumer = bufferSource.getBuffer(AeroEngineeringRenderTypes.afterburnerNozzleGlow());
        renderNozzleGlow(matrix, nozzleConsumer, origin.x, origin.y, origin.z, axisX, axisY, axisZ,
                basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, nozzleRingDistance, flicker);
    }

    /**
     * Sweeps a profile into a tube. For each pair of adjacent profile points it emits
     * FLAME_SEGMENTS quads that join the circle at the first point to the circle at the second.
     * Distances are scaled by pulse and radii by flicker. Every vertex on a circle takes that
     * point's colour, so colour and alpha grade smoothly along the flame.
     */
    private static void renderFlameSurface(Matrix4f matrix, VertexConsumer consumer, double originX, double originY,
            double originZ, double axisX, double axisY, double axisZ, double basisAX, double basisAY,
            double basisAZ, double basisBX, double basisBY, double basisBZ, FlamePoint[] profile, float pulse,
            float flicker) {
        for (int i = 0; i < profile.length - 1; i++) {
            FlamePoint start = profile[i];
            FlamePoint end = profile[i + 1];
            float startDistance = start.distance * pulse;
            float endDistance = end.distance * pulse;
            float startWidth = start.halfWidth * flicker;
            float endWidth = end.halfWidth * flicker;
            double startX = originX + axisX * startDistance;
            double startY = originY + axisY * startDistance;
            double startZ = originZ + axisZ * startDistance;
            double endX = originX + axisX * endDistance;
            double endY = originY + axisY * endDistance;
            double endZ = originZ + axisZ * endDistance;

            // The vertex order start-this, start-next, end-next, end-this walks each quad's
            // outline. The last segment reads table index FLAME_SEGMENTS, which closes the tube.
            for (int segment = 0; segment < FLAME_SEGMENTS; segment++) {
                int next = segment + 1;
                vertexAtRadius(matrix, consumer, startX, startY, startZ, basisAX, basisAY, basisAZ, basisBX,
                        basisBY, basisBZ, FLAME_COS[segment], FLAME_SIN[segment], startWidth, start);
                vertexAtRadius(matrix, consumer, startX, startY, startZ, basisAX, basisAY, basisAZ, basisBX,
                        basisBY, basisBZ, FLAME_COS[next], FLAME_SIN[next], startWidth, start);
                vertexAtRadius(matrix, consumer, endX, endY, endZ, basisAX, basisAY, basisAZ, basisBX,
                        basisBY, basisBZ, FLAME_COS[next], FLAME_SIN[next], endWidth, end);
                vertexAtRadius(matrix, consumer, endX, endY, endZ, basisAX, basisAY, basisAZ, basisBX,
                        basisBY, basisBZ, FLAME_COS[segment], FLAME_SIN[segment], endWidth, end);
            }
        }
    }

    /**
     * Places three stations behind the origin; with nozzleRingDistance 2 they fall at -2.91, -0.75
     * and -0.59. A long band joins the first station to the second, and a short band joins the
     * second to the third. The ring sits at the third station, and its outer radius equals the
     * short band's end width, so the ring meets that band flush.
     */
    private static void renderNozzleGlow(Matrix4f matrix, VertexConsumer consumer, double originX, double originY,
            double originZ, double axisX, double axisY, double axisZ, double basisAX, double basisAY,
            double basisAZ, double basisBX, double basisBY, double basisBZ, int nozzleRingDistance, float flicker) {
        float firstDistance = -nozzleRingDistance - 0.16F - INWARD_OFFSET;
        float secondDistance = -INWARD_OFFSET;
        float thirdDistance = -INWARD_OFFSET + 0.16F;
        renderNozzleBand(matrix, consumer, originX, originY, originZ, axisX, axisY, axisZ, basisAX, basisAY,
                basisAZ, basisBX, basisBY, basisBZ, firstDistance, secondDistance,
                NOZZLE_WIDTHS[0] * flicker, NOZZLE_WIDTHS[1] * flicker,
                NOZZLE_COLORS[0], NOZZLE_COLORS[1]);
        renderNozzleBand(matrix, consumer, originX, originY, originZ, axisX, axisY, axisZ, basisAX, basisAY,
                basisAZ, basisBX, basisBY, basisBZ, secondDistance, thirdDistance,
                NOZZLE_WIDTHS[1] * flicker, NOZZLE_WIDTHS[2] * flicker,
                NOZZLE_COLORS[1], NOZZLE_COLORS[2]);

        double centerX = originX + axisX * thirdDistance;
        double centerY = originY + axisY * thirdDistance;
        double centerZ = originZ + axisZ * thirdDistance;
        renderNozzleGlowRing(matrix, consumer, centerX, centerY, centerZ, axisX, axisY, axisZ, basisAX, basisAY,
                basisAZ, basisBX, basisBY, basisBZ, NOZZLE_WIDTHS[2] * flicker, 0.54F * flicker);
    }

    /**
     * Emits a tapered tube between two axis distances, with width and colour changing from start
     * to end. It uses the same vertex order as the flame bands, but with NOZZLE_GLOW_SEGMENTS
     * quads and explicit colours.
     */
    private static void renderNozzleBand(Matrix4f matrix, VertexConsumer consumer, double originX, double originY,
            double originZ, double axisX, double axisY, double axisZ, double basisAX, double basisAY,
            double basisAZ, double basisBX, double basisBY, double basisBZ, float startDistance, float endDistance,
            float startWidth, float endWidth, Color startColor, Color endColor) {
        double startX = originX + axisX * startDistance;
        double startY = originY + axisY * startDistance;
        double startZ = originZ + axisZ * startDistance;
        double endX = originX + axisX * endDistance;
        double endY = originY + axisY * endDistance;
        double endZ = originZ + axisZ * endDistance;

        for (int segment = 0; segment < NOZZLE_GLOW_SEGMENTS; segment++) {
            int next = segment + 1;
            coloredVertexAtRadius(matrix, consumer, startX, startY, startZ, basisAX, basisAY, basisAZ, basisBX,
                    basisBY, basisBZ, NOZZLE_COS[segment], NOZZLE_SIN[segment], startWidth, startColor);
            coloredVertexAtRadius(matrix, consumer, startX, startY, startZ, basisAX, basisAY, basisAZ, basisBX,
                    basisBY, basisBZ, NOZZLE_COS[next], NOZZLE_SIN[next], startWidth, startColor);
            coloredVertexAtRadius(matrix, consumer, endX, endY, endZ, basisAX, basisAY, basisAZ, basisBX, basisBY,
                    basisBZ, NOZZLE_COS[next], NOZZLE_SIN[next], endWidth, endColor);
            coloredVertexAtRadius(matrix, consumer, endX, endY, endZ, basisAX, basisAY, basisAZ, basisBX, basisBY,
                    basisBZ, NOZZLE_COS[segment], NOZZLE_SIN[segment], endWidth, endColor);
        }
    }

    /**
     * Builds a thick annulus from two flat faces 2 × NOZZLE_HALF_THICKNESS apart. Each face is
     * split into an outer and an inner band at middleRadius. Cylindrical walls at the outer and
     * inner radius join the two faces, giving six quads per segment and 144 in all.
     */
    private static void renderNozzleGlowRing(Matrix4f matrix, VertexConsumer consumer, double centerX, double centerY,
            double centerZ, double axisX, double axisY, double axisZ, double basisAX, double basisAY,
            double basisAZ, double basisBX, double basisBY, double basisBZ, float outerRadius, float innerRadius) {
        // middleRadius lies 52% of the way from the inner to the outer radius; at flicker 1 that
        // is 0.54 + 0.52 × 0.21 ≈ 0.649.
        float middleRadius = Mth.lerp(0.52F, innerRadius, outerRadius);
        double frontX = centerX + axisX * NOZZLE_HALF_THICKNESS;
        double frontY = centerY + axisY * NOZZLE_HALF_THICKNESS;
        double frontZ = centerZ + axisZ * NOZZLE_HALF_THICKNESS;
        double backX = centerX - axisX * NOZZLE_HALF_THICKNESS;
        double backY = centerY - axisY * NOZZLE_HALF_THICKNESS;
        double backZ = centerZ - axisZ * NOZZLE_HALF_THICKNESS;

        for (int segment = 0; segment < NOZZLE_GLOW_SEGMENTS; segment++) {
            int next = segment + 1;
            renderRingBand(matrix, consumer, frontX, frontY, frontZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ,
                    segment, next, outerRadius, middleRadius, NOZZLE_OUTER_COLOR, NOZZLE_MIDDLE_COLOR);
            renderRingBand(matrix, consumer, frontX, frontY, frontZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ,
                    segment, next, middleRadius, innerRadius, NOZZLE_MIDDLE_COLOR, NOZZLE_INNER_COLOR);
            // The back faces pass next and segment swapped, which reverses their vertex order
            // relative to the front faces.
            renderRingBand(matrix, consumer, backX, backY, backZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ,
                    next, segment, outerRadius, middleRadius, NOZZLE_OUTER_COLOR, NOZZLE_MIDDLE_COLOR);
            renderRingBand(matrix, consumer, backX, backY, backZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ,
                    next, segment, middleRadius, innerRadius, NOZZLE_MIDDLE_COLOR, NOZZLE_INNER_COLOR);
            // The outer wall runs front to back and the inner wall back to front, so the two walls
            // also wind in opposite directions.
            renderAxialBand(matrix, consumer, frontX, frontY, frontZ, backX, backY, backZ, basisAX, basisAY, basisAZ,
                    basisBX, basisBY, basisBZ, segment, next, outerRadius, NOZZLE_OUTER_COLOR);
            renderAxialBand(matrix, consumer, backX, backY, backZ, frontX, frontY, frontZ, basisAX, basisAY, basisAZ,
                    basisBX, basisBY, basisBZ, segment, next, innerRadius, NOZZLE_INNER_COLOR);
        }
    }

    /**
     * Emits one flat quad of an annulus in the plane through the centre. It traces the outer arc
     * from first to second, then the inner arc back, with a separate colour at each radius.
     */
    private static void renderRingBand(Matrix4f matrix, VertexConsumer consumer, double centerX, double centerY,
            double centerZ, double basisAX, double basisAY, double basisAZ, double basisBX, double basisBY,
            double basisBZ, int first, int second, float outerRadius, float innerRadius, Color outerColor,
            Color innerColor) {
        coloredVertexAtRadius(matrix, consumer, centerX, centerY, centerZ, basisAX, basisAY, basisAZ,
                basisBX, basisBY, basisBZ, NOZZLE_COS[first], NOZZLE_SIN[first], outerRadius, outerColor);
        coloredVertexAtRadius(matrix, consumer, centerX, centerY, centerZ, basisAX, basisAY, basisAZ,
                basisBX, basisBY, basisBZ, NOZZLE_COS[second], NOZZLE_SIN[second], outerRadius, outerColor);
        coloredVertexAtRadius(matrix, consumer, centerX, centerY, centerZ, basisAX, basisAY, basisAZ,
                basisBX, basisBY, basisBZ, NOZZLE_COS[second], NOZZLE_SIN[second], innerRadius, innerColor);
        coloredVertexAtRadius(matrix, consumer, centerX, centerY, centerZ, basisAX, basisAY, basisAZ,
                basisBX, basisBY, basisBZ, NOZZLE_COS[first], NOZZLE_SIN[first], innerRadius, innerColor);
    }

    /**
     * Emits one quad of a cylinder wall at a fixed radius. It spans the arc from first to second
     * on the front circle and back again on the back circle.
     */
    private static void renderAxialBand(Matrix4f matrix, VertexConsumer consumer, double frontX, double frontY,
            double frontZ, double backX, double backY, double backZ, double basisAX, double basisAY, double basisAZ,
            double basisBX, double basisBY, double basisBZ, int first, int second, float radius, Color color) {
        coloredVertexAtRadius(matrix, consumer, frontX, frontY, frontZ, basisAX, basisAY, basisAZ, basisBX, basisBY,
                basisBZ, NOZZLE_COS[first], NOZZLE_SIN[first], radius, color);
        coloredVertexAtRadius(matrix, consumer, frontX, frontY, frontZ, basisAX, basisAY, basisAZ, basisBX, basisBY,
                basisBZ, NOZZLE_COS[second], NOZZLE_SIN[second], radius, color);
        coloredVertexAtRadius(matrix, consumer, backX, backY, backZ, basisAX, basisAY, basisAZ, basisBX, basisBY,
                basisBZ, NOZZLE_COS[second], NOZZLE_SIN[second], radius, color);
        coloredVertexAtRadius(matrix, consumer, backX, backY, backZ, basisAX, basisAY, basisAZ, basisBX, basisBY,
                basisBZ, NOZZLE_COS[first], NOZZLE_SIN[first], radius, color);
    }

    /**
     * Places a point at center + basisA·cos·r + basisB·sin·r, on the circle of radius r around the
     * axis. Coordinates narrow to float only when the vertex is added, so world-scale values keep
     * double precision until then.
     */
    private static void vertexAtRadius(Matrix4f matrix, VertexConsumer consumer, double centerX, double centerY,
            double centerZ, double basisAX, double basisAY, double basisAZ, double basisBX, double basisBY,
            double basisBZ, float cos, float sin, float radius, FlamePoint point) {
        double radialA = cos * radius;
        double radialB = sin * radius;
        consumer.addVertex(matrix, (float) (centerX + basisAX * radialA + basisBX * radialB),
                        (float) (centerY + basisAY * radialA + basisBY * radialB),
                        (float) (centerZ + basisAZ * radialA + basisBZ * radialB))
                .setColor(point.red, point.green, point.blue, point.alpha);
    }

    /**
     * Places vertices the same way as vertexAtRadius, but takes the colour from a Color instead of
     * a profile point.
     */
    private static void coloredVertexAtRadius(Matrix4f matrix, VertexConsumer consumer, double centerX, double centerY,
            double centerZ, double basisAX, double basisAY, double basisAZ, double basisBX, double basisBY,
            double basisBZ, float cos, float sin, float radius, Color color) {
        double radialA = cos * radius;
        double radialB = sin * radius;
        consumer.addVertex(matrix, (float) (centerX + basisAX * radialA + basisBX * radialB),
                        (float) (centerY + basisAY * radialA + basisBY * radialB),
                        (float) (centerZ + basisAZ * radialA + basisBZ * radialB))
                .setColor(color.red, color.green, color.blue, color.alpha);
    }

    /**
     * Returns segments + 1 samples of cos or sin at the angles 2π·k/segments, for k from 0 to
     * segments. With 12 segments, index 3 is a quarter turn and index 12 matches index 0 up to
     * float rounding.
     */
    private static float[] createTrigTable(int segments, boolean cosine) {
        float[] values = new float[segments + 1];
        for (int segment = 0; segment <= segments; segment++) {
            double angle = Math.PI * 2.0D * segment / segments;
            values[segment] = (float) (cosine ? Math.cos(angle) : Math.sin(angle));
        }
        return values;
    }

    /**
     * One profile station: its distance along the axis before pulse scaling, its radius before
     * flicker scaling, and an RGBA colour in 0–255.
     */
    private record FlamePoint(float distance, float halfWidth, int red, int green, int blue, int alpha) {
    }

    private record Color(int red, int green, int blue, int alpha) {
    }
}
