// Stand-in for Ponder's ParrotPose: the pose a scene parrot takes.
package net.createmod.ponder.api.element;

public abstract class ParrotPose {
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static class FlappyPose extends ParrotPose {
    }
}
