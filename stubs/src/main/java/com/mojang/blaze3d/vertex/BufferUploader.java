// Stand-in for Minecraft's BufferUploader: records the meshes drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    public static final List<MeshData> DRAWN = new ArrayList<>();

    /**
     * Records; never draws.
     */
    public static void drawWithShader(MeshData mesh) {
        DRAWN.add(mesh);
    }
}
