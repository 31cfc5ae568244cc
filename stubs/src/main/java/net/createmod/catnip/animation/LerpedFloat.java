// Stand-in for Catnip's LerpedFloat: a value that chases a target each tick and interpolates between ticks.
package net.createmod.catnip.animation;

import net.createmod.catnip.math.AngleHelper;

public class LerpedFloat {
    private final boolean angular;
    private float previousValue;
    private float value;
    private float chaseTarget;
    private float chaseSpeed;
    private Chaser chaser;

    protected LerpedFloat(boolean angular) {
        this.angular = angular;
    }

    public static LerpedFloat linear() {
        return new LerpedFloat(false);
    }

    public static LerpedFloat angular() {
        return new LerpedFloat(true);
    }

    public LerpedFloat startWithValue(double value) {
        previousValue = this.value = chaseTarget = (float) value;
        return this;
    }

    public LerpedFloat chase(double target, double speed, Chaser chaser) {
        // Target kept as given, unlike Catnip, where an angular LerpedFloat shifts it by the
        // shortest angle: chasing 350 to 10 falls 340 degrees here, not rises 20.
        chaseTarget = (float) target;
        chaseSpeed = (float) speed;
        this.chaser = chaser;
        return this;
    }

    public void tickChaser() {
        previousValue = value;
        if (chaser == null) return;
        value = Math.abs(value - chaseTarget) < 1e-5f ? chaseTarget : (float) chaser.chase(value, chaseSpeed, chaseTarget);
    }

    public float getValue() {
        return value;
    }

    public float getValue(float partialTicks) {
        return angular ? AngleHelper.angleLerp(partialTicks, previousValue, value)
                : previousValue + (value - previousValue) * partialTicks;
    }

    @FunctionalInterface
    public interface Chaser {
        double chase(double current, double speed, double target);

        static Chaser exp(double maxEffectiveSpeed) {
            return (c, s, t) -> c + Math.max(-maxEffectiveSpeed, Math.min(maxEffectiveSpeed, (t - c) * s));
        }
    }
}
