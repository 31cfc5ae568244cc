// Stand-in for Flywheel's ColoredLitInstance: an instance that takes a packed light.
package dev.engine_room.flywheel.lib.instance;

public abstract class ColoredLitInstance extends AbstractInstance implements FlatLit {
    @Override
    public ColoredLitInstance light(int packedLight) {
        return this;
    }
}
