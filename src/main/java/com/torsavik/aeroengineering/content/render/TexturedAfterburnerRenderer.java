/*
 * Draws a textured afterburner flame as three rotated, open-ended square tubes along a direction
 * vector, plus one capping square. render normalises the direction, builds two perpendicular unit
 * vectors, and derives the animation frame, length, width and alpha from time, seed and signal
 * strength. It then passes these to renderCuboid and renderCombustionCap. Both methods emit
 * corners through vertex, which maps (distance, localX, localY) into world space. The tail
 * vertices go to one render type and the cap to another.
 */
package com.torsavik.aeroengineering.content.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class TexturedAfterburnerRenderer {
    /**
     * The texture is split into this many equal vertical bands, one per animation frame; both V
     * calculations divide by it.
     */
    private static final int FRAME_COUNT = 11;
    private static final float FRAMES_PER_SECOND = 9.0F;
    private static final float MIN_LENGTH = 11.5F;
    private static final float MAX_LENGTH = 13.5F;
    /**
     * Dividing the current length by this gives axialScale, so a full-strength flame has an axial
     * scale near 1.
     */
    private static final float MODEL_LENGTH = 13.5F;

    /**
     * Each entry is start and end distance along the axis, half width, roll in degrees, U range, V
     * range and an alpha multiplier.
     */
    private static final FlameCuboid[] CUBOIDS = new FlameCuboid[] {
            new FlameCuboid(-0.12F, 8.4F, 0.92F, 45.0F, 0.0F, 64.0F, 0.0F, 16.0F, 0.96F),
            new FlameCuboid(0.0F, 9.0F, 0.69F, 135.0F, 0.0F, 64.0F, 10.0F, 22.0F, 0.90F),
            new FlameCuboid(7.55F, 13.5F, 0.575F, -135.0F, 25.0F, 67.0F, 14.0F, 24.0F, 0.82F)
    };

    private TexturedAfterburnerRenderer() {
    }

    static void render(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 start, Vec3 direction, long gameTime, float partialTick, int seed, float signalStrength) {
        double directionLengthSqr = direction.lengthSqr();
        // A near-zero direction would make inverseLength huge or infinite, so nothing is drawn
        // below a length of 1e-4.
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
        // Choosing the seed vector by how vertical the axis is keeps basisLength away from zero.
        // Below 0.9 the value x²+z² exceeds 0.19. Otherwise y²+z² is at least 0.81. For direction
        // (0,0,1) this gives basisA = (-1,0,0).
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

        // basisB = axis × basisA, which completes a right-handed frame. For axis (0,0,1) and
        // basisA (-1,0,0) it is (0,-1,0).
        double basisBX = axisY * basisAZ - axisZ * basisAY;
        double basisBY = axisZ * basisAX - axisX * basisAZ;
        double basisBZ = axisX * basisAY - axisY * basisAX;
        float time = gameTime + partialTick;
        float strength = Mth.clamp(signalStrength, 0.0F, 1.0F);
        // Up to 65535 × 0.00041 ≈ 26.9 radians, so blocks with different seeds wobble out of step.
        float phase = (seed & 65535) * 0.00041F;
        // Game time runs at 20 ticks per second, so this advances FRAMES_PER_SECOND frames each
        // second, offset by 0–7 frames from the seed. At time 40 with seed&7 = 3 it gives floor(18
        // + 3) = 21, and 21 % 11 = 10.
        int frame = Mth.floor(time * FRAMES_PER_SECOND / 20.0F + (seed & 7)) % FRAME_COUNT;
        // Strength 0.5 gives 12.5 before the ±1.2% wobble, so axialScale ≈ 0.926.
        float length = Mth.lerp(strength, MIN_LENGTH, MAX_LENGTH) * (1.0F + Mth.sin(time * 0.67F + phase) * 0.012F);
        float axialScale = length / MODEL_LENGTH;
        float radialScale = 0.985F + strength * 0.015F + Mth.sin(time * 0.83F - phase) * 0.008F;
        // The sine keeps the value between 193 and 217, inside the 185–220 clamp.
        int baseAlpha = Mth.clamp(Math.round(205.0F + Mth.sin(time * 1.19F + phase) * 12.0F), 185, 220);

        Matrix4f matrix = poseStack.last().pose();
        VertexConsumer consumer = bufferSource.getBuffer(AeroEngineeringRenderTypes.afterburnerTexturedTail());
        for (FlameCuboid cuboid : CUBOIDS) {
            renderCuboid(matrix, consumer, start, axisX, axisY, axisZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, cuboid, axialScale, radialScale, frame, baseAlpha);
        }

        VertexConsumer capConsumer = bufferSource.getBuffer(AeroEngineeringRenderTypes.afterburnerTexturedCap());
        // The cap reuses the first cuboid's width, roll and start distance. Its alpha is lifted by
        // 25, giving 218–242 for the base range above.
        renderCombustionCap(matrix, capConsumer, start, axisX, axisY, axisZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, CUBOIDS[0], axialScale, radialScale, frame, Mth.clamp(baseAlpha + 25, 210, 245));
    }


    /**
     * Emits one square facing along the axis. It uses the full U width and the current frame's V
     * band.
     */
    private static void renderCombustionCap(Matrix4f matrix, VertexConsumer consumer, Vec3 start, double axisX, double axisY, double axisZ, double basisAX, double basisAY, double basisAZ, double basisBX, double basisBY, double basisBZ, FlameCuboid cuboid, float axialScale, float radialScale, int frame, int alpha) {
        float rotation = cuboid.rotationDegrees * Mth.DEG_TO_RAD;
        float cos = Mth.cos(rotation);
        float sin = Mth.sin(rotation);
        float halfWidth = cuboid.halfWidth * radialScale;
        // The small backward offset keeps the cap from lying exactly in the first tube's starting
        // plane.
        float distance = cuboid.startDistance * axialScale - 0.006F;
        float frameV0 = frame / (float) FRAME_COUNT;
        float frameV1 = (frame + 1) / (float) FRAME_COUNT;

        float[] localX = {-halfWidth, -halfWidth, halfWidth, halfWidth};
        float[] localY = {-halfWidth, halfWidth, halfWidth, -halfWidth};
        float[] u = {0.0F, 0.0F, 1.0F, 1.0F};
        float[] v = {frameV0, frameV1, frameV1, frameV0};

        for (int corner = 0; corner < 4; corner++) {
            float rotatedX = localX[corner] * cos - localY[corner] * sin;
            float rotatedY = localX[corner] * sin + localY[corner] * cos;
            vertex(matrix, consumer, start, axisX, axisY, axisZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, distance, rotatedX, rotatedY, u[corner], v[corner], 255, alpha);
        }
    }

    /**
     * Emits the four side faces of one rotated square tube between startDistance and endDistance.
     * The ends are left open.
     */
    private static void renderCuboid(Matrix4f matrix, VertexConsumer consumer, Vec3 start, double axisX, double axisY, double axisZ, double basisAX, double basisAY, double basisAZ, double basisBX, double basisBY, double basisBZ, FlameCuboid cuboid, float axialScale, float radialScale, int frame, int baseAlpha) {
        float rotation = cuboid.rotationDegrees * Mth.DEG_TO_RAD;
        float cos = Mth.cos(rotation);
        float sin = Mth.sin(rotation);
        float halfWidth = cuboid.halfWidth * radialScale;
        float startDistance = cuboid.startDistance * axialScale;
        float endDistance = cuboid.endDistance * axialScale;
        float u0 = cuboid.u0 / 96.0F;
        float u1 = cuboid.u1 / 96.0F;
        float frameBase = frame / (float) FRAME_COUNT;
        // The cuboid's V values are offsets inside the frame's band. For v0 = 0 and v1 = 16 the
        // face spans 16/1056 of the texture height.
        float v0 = frameBase + cuboid.v0 / 1056.0F;
        float v1 = frameBase + cuboid.v1 / 1056.0F;
        int alpha = Math.round(baseAlpha * cuboid.alphaScale);

        float[] localX = {-halfWidth, halfWidth, halfWidth, -halfWidth};
        float[] localY = {-halfWidth, -halfWidth, halfWidth, halfWidth};
        for (int side = 0; side < 4; side++) {
            // The & 3 wraps side 3 back to corner 0, which closes the loop of faces.
            int next = (side + 1) & 3;
            float firstX = localX[side] * cos - localY[side] * sin;
            float firstY = localX[side] * sin + localY[side] * cos;
            float secondX = localX[next] * cos - localY[next] * sin;
            float secondY = localX[next] * sin + localY[next] * cos;

            // Neighbouring faces alternate between full and slightly dimmed grey so the edges read
            // as separate faces.
            int shade = (side & 1) == 0 ? 255 : 238;
            // Each quad runs start-first, start-second, end-second, end-first, so U follows the
            // axis and V crosses the face.
            vertex(matrix, consumer, start, axisX, axisY, axisZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, startDistance, firstX, firstY, u0, v0, shade, alpha);
            vertex(matrix, consumer, start, axisX, axisY, axisZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, startDistance, secondX, secondY, u0, v1, shade, alpha);
            vertex(matrix, consumer, start, axisX, axisY, axisZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, endDistance, secondX, secondY, u1, v1, shade, alpha);
            vertex(matrix, consumer, start, axisX, axisY, axisZ, basisAX, basisAY, basisAZ, basisBX, basisBY, basisBZ, endDistance, firstX, firstY, u1, v0, shade, alpha);
        }
    }

    /**
     * The world position is start + axis·distance + basisA·localX + basisB·localY. Every vertex is
     * full-bright, so world light does not dim the flame.
     */
    private static void vertex(Matrix4f matrix, VertexConsumer consumer, Vec3 start, double axisX, double axisY, double axisZ, double basisAX, double basisAY, double basisAZ, double basisBX, double basisBY, double basisBZ, float distance, float localX, float localY, float u, float v, int shade, int alpha) {
        consumer.addVertex(matrix,
                        (float) (start.x + axisX * distance + basisAX * localX + basisBX * localY),
                        (float) (start.y + axisY * distance + basisAY * localX + basisBY * localY),
                        (float) (start.z + axisZ * distance + basisAZ * localX + basisBZ * localY))
                .setColor(shade, shade, shade, alpha)
                .setUv(u, v)
                .setLight(LightTexture.FULL_BRIGHT);
    }

    private record FlameCuboid(float startDistance, float endDistance, float halfWidth, float rotationDegrees, float u0, float u1, float v0, float v1, float alphaScale) {
    }
}
