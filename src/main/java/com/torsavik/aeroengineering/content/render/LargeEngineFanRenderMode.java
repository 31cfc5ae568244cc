package com.torsavik.aeroengineering.content.render;

public final class LargeEngineFanRenderMode {
    // Set -Daeroengineering.largeEngineFanFallbackRenderer=true to draw large fans with the block entity renderer
    // instead of the instanced visual.
    private static final boolean FALLBACK_RENDERER = Boolean.getBoolean("aeroengineering.largeEngineFanFallbackRenderer");

    private LargeEngineFanRenderMode() {}

    public static boolean useFallbackRenderer() {
        return FALLBACK_RENDERER;
    }
}
