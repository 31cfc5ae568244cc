// Stand-in for Sable's Pose3dc: a read-only pose mapping plot (local) coordinates to world coordinates.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3dc rotationPoint();

    default Vector3d transformPosition(Vector3d v) {
        return orientation().transform(v.sub(rotationPoint())).add(position());
    }

    default Vector3d transformPosition(Vector3dc v, Vector3d dest) {
        return transformPosition(dest.set(v));
    }

    default Vector3d transformPositionInverse(Vector3d v) {
        return orientation().transformInverse(v.sub(position())).add(rotationPoint());
    }

    default Vector3d transformNormal(Vector3d v) {
        return orientation().transform(v);
    }

    default Vector3d transformNormalInverse(Vector3d v) {
        return orientation().transformInverse(v);
    }

    default Vec3 transformPosition(Vec3 v) {
        return JOMLConversion.toMojang(transformPosition(JOMLConversion.toJOML(v)));
    }

    default Vec3 transformPositionInverse(Vec3 v) {
        return JOMLConversion.toMojang(transformPositionInverse(JOMLConversion.toJOML(v)));
    }

    default Vec3 transformNormal(Vec3 v) {
        return JOMLConversion.toMojang(transformNormal(JOMLConversion.toJOML(v)));
    }

    default Vec3 transformNormalInverse(Vec3 v) {
        return JOMLConversion.toMojang(transformNormalInverse(JOMLConversion.toJOML(v)));
    }
}
