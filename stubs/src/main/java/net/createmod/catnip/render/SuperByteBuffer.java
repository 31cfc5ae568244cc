// Stand-in for Catnip's SuperByteBuffer: a cached cube model whose transforms apply on render, then reset.
package net.createmod.catnip.render;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

public class SuperByteBuffer {
    // Cube faces as four corners each (x, y, z), with the game's directional shade.
    private static final float[][] FACES = {
            {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1}, {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0}, {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
            {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}};
    private static final float[] SHADE = {0.5f, 1, 0.8f, 0.8f, 0.6f, 0.6f};
    private final Matrix4f template;
    private final Matrix4f transforms = new Matrix4f();
    private int light;
    private int r = 255, g = 255, b = 255, a = 255;
    private boolean diffuse = true;

    public SuperByteBuffer(Matrix4f template) {
        this.template = template;
    }

    public SuperByteBuffer translate(double x, double y, double z) {
        transforms.translate((float) x, (float) y, (float) z);
        return this;
    }

    public SuperByteBuffer translateY(double y) {
        return translate(0, y, 0);
    }

    public SuperByteBuffer rotate(Quaternionfc rotation) {
        transforms.rotate(rotation);
        return this;
    }

    public SuperByteBuffer rotateAround(Quaternionfc rotation, double x, double y, double z) {
        return translate(x, y, z).rotate(rotation).translate(-x, -y, -z);
    }

    public SuperByteBuffer rotateCentered(Quaternionfc rotation) {
        return rotateAround(rotation, .5, .5, .5);
    }

    public SuperByteBuffer rotateCentered(float radians, Direction axis) {
        return rotateCentered(new Quaternionf().rotationAxis(radians, axis.step()));
    }

    public SuperByteBuffer rotateCentered(float radians, Direction.Axis axis) {
        return rotateCentered(new Quaternionf().rotationAxis(radians,
                new Vector3f(axis == Direction.Axis.X ? 1 : 0, axis == Direction.Axis.Y ? 1 : 0, axis == Direction.Axis.Z ? 1 : 0)));
    }

    public SuperByteBuffer transform(PoseStack stack) {
        transforms.mul(stack.last().pose());
        return this;
    }

    public SuperByteBuffer light(int packedLight) {
        light = packedLight;
        return this;
    }

    public SuperByteBuffer color(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    public SuperByteBuffer disableDiffuse() {
        diffuse = false;
        return this;
    }

    /**
     * Draws only this unit cube, with corner UVs and no overlay or normal, unlike Catnip, which
     * replays the model's own vertices.
     */
    public void renderInto(PoseStack stack, VertexConsumer consumer) {
        Matrix4f matrix = new Matrix4f(stack.last().pose()).mul(transforms).mul(template);
        Vector3f pos = new Vector3f();
        for (int f = 0; f < FACES.length; f++) {
            float shade = diffuse ? SHADE[f] : 1;
            for (int v = 0; v < 4; v++) {
                matrix.transformPosition(FACES[f][v * 3], FACES[f][v * 3 + 1], FACES[f][v * 3 + 2], pos);
                consumer.addVertex(pos.x, pos.y, pos.z)
                        .setColor((int) (r * shade), (int) (g * shade), (int) (b * shade), a)
                        .setUv(v == 1 || v == 2 ? 1 : 0, v >= 2 ? 1 : 0)
                        .setLight(light);
            }
        }
        transforms.identity();
        light = 0;
        r = g = b = a = 255;
        diffuse = true;
    }
}
