// Stand-in for Minecraft's TickTask: a runnable queued for a server tick.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    /**
     * The tick is dropped here; Minecraft's TickTask keeps it for getTick.
     */
    public TickTask(int tick, Runnable runnable) { this.runnable = runnable; }

    @Override public void run() { runnable.run(); }
}
