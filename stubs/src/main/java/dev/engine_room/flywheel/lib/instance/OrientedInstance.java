// Stand-in for Flywheel's OrientedInstance: records position and rotation.
package dev.engine_room.flywheel.lib.instance;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3fc;

public class OrientedInstance extends ColoredLitInstance {
    public float posX;
    public float posY;
    public float posZ;
    public final Quaternionf rotation = new Quaternionf();

    public OrientedInstance position(Vector3fc position) {
        posX = position.x();
        posY = position.y();
        posZ = position.z();
        return this;
    }

    public OrientedInstance rotation(Quaternionfc rotation) {
        this.rotation.set(rotation);
        return this;
    }

    public OrientedInstance identityRotation() {
        rotation.identity();
        return this;
    }

    public OrientedInstance rotate(Quaternionfc rotation) {
        this.rotation.mul(rotation);
        return this;
    }

    public OrientedInstance rotate(float radians, float axisX, float axisY, float axisZ) {
        rotation.rotateAxis(radians, axisX, axisY, axisZ);
        return this;
    }
}
