// Stand-in for Ponder's PonderInstruction: an instruction ticked while a scene plays.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public abstract class PonderInstruction {
    public abstract boolean isBlocking();

    public abstract void tick(PonderScene scene);

    public abstract boolean isComplete();

    public void reset(PonderScene scene) {
    }
}
