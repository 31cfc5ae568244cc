// Stand-in for Ponder's TickingInstruction: an instruction that lasts a number of ticks.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public class TickingInstruction extends PonderInstruction {
    private final boolean blocking;
    protected int totalTicks;
    protected int remainingTicks;

    public TickingInstruction(boolean blocking, int ticks) {
        this.blocking = blocking;
        totalTicks = remainingTicks = ticks;
    }

    @Override
    public void reset(PonderScene scene) {
        remainingTicks = totalTicks;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    @Override
    public void tick(PonderScene scene) {
        // No first-tick hook runs here; Ponder's TickingInstruction calls firstTick on the tick
        // where remaining equals total.
        if (remainingTicks > 0)
            remainingTicks--;
    }

    @Override
    public boolean isComplete() {
        return remainingTicks == 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + totalTicks + " ticks)";
    }
}
