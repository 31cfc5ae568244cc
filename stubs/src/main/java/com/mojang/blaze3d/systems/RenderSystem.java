// Stand-in for Minecraft's RenderSystem: inert, nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    /**
     * Empty bodies: unlike Minecraft, no blend, cull or shader state is set.
     */
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void setShader(Supplier<ShaderInstance> shader) {}
}
