// Stand-in for Flywheel's ColoredLitInstance: records its light.
package dev.engine_room.flywheel.lib.instance;

public abstract class ColoredLitInstance extends AbstractInstance implements FlatLit {
    public int light;

    @Override
    public ColoredLitInstance light(int packedLight) {
        light = packedLight;
        return this;
    }
}
