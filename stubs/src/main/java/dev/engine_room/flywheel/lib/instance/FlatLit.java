// Stand-in for Flywheel's FlatLit: an instance lit by one packed light value.
package dev.engine_room.flywheel.lib.instance;

public interface FlatLit {
    FlatLit light(int packedLight);
}
