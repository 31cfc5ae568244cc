// Stand-in for Flywheel's Model: what an instancer draws.
package dev.engine_room.flywheel.api.model;

public interface Model {
}
