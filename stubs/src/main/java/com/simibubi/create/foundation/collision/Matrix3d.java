// Stand-in for Create's Matrix3d: a 3x3 double matrix for contraption rotations.
package com.simibubi.create.foundation.collision;

public class Matrix3d {
    double m00, m01, m02;
    double m10, m11, m12;
    double m20, m21, m22;

    public Matrix3d asIdentity() {
        m00 = m11 = m22 = 1;
        m01 = m02 = m10 = m12 = m20 = m21 = 0;
        return this;
    }

    public Matrix3d asXRotation(float radians) {
        asIdentity();
        double s = Math.sin(radians), c = Math.cos(radians);
        m11 = c;
        m12 = -s;
        m21 = s;
        m22 = c;
        return this;
    }

    public Matrix3d asYRotation(float radians) {
        asIdentity();
        double s = Math.sin(radians), c = Math.cos(radians);
        m00 = c;
        m02 = s;
        m20 = -s;
        m22 = c;
        return this;
    }

    public Matrix3d asZRotation(float radians) {
        asIdentity();
        double s = Math.sin(radians), c = Math.cos(radians);
        m00 = c;
        m01 = -s;
        m10 = s;
        m11 = c;
        return this;
    }

    public Matrix3d multiply(Matrix3d m) {
        double n00 = m00 * m.m00 + m01 * m.m10 + m02 * m.m20, n01 = m00 * m.m01 + m01 * m.m11 + m02 * m.m21, n02 = m00 * m.m02 + m01 * m.m12 + m02 * m.m22;
        double n10 = m10 * m.m00 + m11 * m.m10 + m12 * m.m20, n11 = m10 * m.m01 + m11 * m.m11 + m12 * m.m21, n12 = m10 * m.m02 + m11 * m.m12 + m12 * m.m22;
        double n20 = m20 * m.m00 + m21 * m.m10 + m22 * m.m20, n21 = m20 * m.m01 + m21 * m.m11 + m22 * m.m21, n22 = m20 * m.m02 + m21 * m.m12 + m22 * m.m22;
        m00 = n00; m01 = n01; m02 = n02;
        m10 = n10; m11 = n11; m12 = n12;
        m20 = n20; m21 = n21; m22 = n22;
        return this;
    }
}
