// Stand-in for Sable's QueuedForceGroup: records the point forces (plot frame, impulse = force x time step) of one step.
package dev.ryanhcode.sable.api.physics.force;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class QueuedForceGroup {
    public record PointForce(Vector3dc point, Vector3dc force) {
    }

    private final List<PointForce> forces = new ArrayList<>();

    public void applyAndRecordPointForce(Vector3dc point, Vector3dc force) {
        forces.add(new PointForce(new Vector3d(point), new Vector3d(force)));
    }

    public List<PointForce> getRecordedForces() {
        return forces;
    }

    public void clear() {
        forces.clear();
    }
}
