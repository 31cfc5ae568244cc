// Stand-in for Minecraft's MeshData: the vertices a BufferBuilder was given.
package com.mojang.blaze3d.vertex;

import java.util.List;
import org.joml.Vector3f;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<Vector3f> positions) {}
