// Stand-in for Flywheel's AbstractInstance: counts changes.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.Instance;

public abstract class AbstractInstance implements Instance {
    public int changes;

    @Override
    public void setChanged() {
        changes++;
    }

    @Override
    public void delete() {
    }
}
