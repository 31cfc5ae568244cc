// Stand-in for Flywheel's AbstractInstance: counts changes and records deletion.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.Instance;

public abstract class AbstractInstance implements Instance {
    public int changes;
    public boolean deleted;

    @Override
    public void setChanged() {
        changes++;
    }

    @Override
    public void delete() {
        deleted = true;
    }
}
