// Stand-in for Flywheel's DynamicVisual: a visual updated each frame.
package dev.engine_room.flywheel.api.visual;

public interface DynamicVisual extends Visual {
    @FunctionalInterface
    interface Context {
        float partialTick();
    }
}
