/*
 * Defines the client render types that the afterburner and HUD drawing code asks a buffer source
 * for. Each type is built once as a static constant, and a plain getter hands out that shared
 * instance. Three types draw untextured coloured quads and two draw textured, lightmapped quads.
 * All of them are two-sided and write colour but not depth, so they never occlude anything through
 * the depth buffer. Subclassing RenderType lets the builders reach its protected shader,
 * transparency, cull, lightmap and write-mask shards.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.AeroEngineering;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class AeroEngineeringRenderTypes extends RenderType {
    private static final ResourceLocation AFTERBURNER_TAIL_TEXTURE =
            AeroEngineering.modloc("textures/effect/afterburner_tail.png");
    private static final ResourceLocation AFTERBURNER_COMBUSTION_CAP_TEXTURE =
            AeroEngineering.modloc("textures/effect/afterburner_combustion_cap.png");

    /**
     * Plain coloured quads with translucent blending. The true sortOnUpload flag sorts the quads
     * before upload, so overlapping translucent layers blend back to front. This matters most
     * where the outer flame shell and the hot core share this buffer.
     */
    private static final RenderType AFTERBURNER_BEAM = RenderType.create("aeroengineering:afterburner_beam",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * The tail and cap types differ only in the bound texture. Their vertex format carries texture
     * and lightmap coordinates, so callers must supply UV and light values as well as colour for
     * every vertex. The texture shard turns off both blur and mipmapping.
     */
    private static final RenderType AFTERBURNER_TEXTURED_TAIL = RenderType.create("aeroengineering:afterburner_textured_tail",
            DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_TEX_LIGHTMAP_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(AFTERBURNER_TAIL_TEXTURE, false, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    private static final RenderType AFTERBURNER_TEXTURED_CAP = RenderType.create("aeroengineering:afterburner_textured_cap",
            DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_TEX_LIGHTMAP_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(AFTERBURNER_COMBUSTION_CAP_TEXTURE, false, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Additive blending only adds light, so the result does not depend on draw order. This is the
     * one type here with sortOnUpload set to false.
     */
    private static final RenderType AFTERBURNER_NOZZLE_GLOW = RenderType.create("aeroengineering:afterburner_nozzle_glow",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Uses the same state as the afterburner beam under a different name. As a distinct RenderType
     * it gets its own buffer, so HUD quads batch apart from flame quads.
     */
    private static final RenderType HUD_DISPLAY = RenderType.create("aeroengineering:hud_display",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    private AeroEngineeringRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static RenderType afterburnerBeam() {
        return AFTERBURNER_BEAM;
    }

    public static RenderType afterburnerTexturedTail() {
        return AFTERBURNER_TEXTURED_TAIL;
    }

    public static RenderType afterburnerTexturedCap() {
        return AFTERBURNER_TEXTURED_CAP;
    }

    public static RenderType afterburnerNozzleGlow() {
        return AFTERBURNER_NOZZLE_GLOW;
    }

    public static RenderType hudDisplay() {
        return HUD_DISPLAY;
    }
}
