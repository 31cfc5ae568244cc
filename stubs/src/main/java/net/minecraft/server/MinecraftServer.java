// Stand-in for Minecraft's MinecraftServer: its players, its block loot tables, and the tasks queued for the next level tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final List<TickTask> pendingTasks = new ArrayList<>();
    public final Map<Block, LootTable> blockLoot = new HashMap<>();
    private int tickCount;
    private boolean ticking;

    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }

    public void tell(TickTask task) { pendingTasks.add(task); }

    public boolean isTicking() { return ticking; }
    public void runPendingTasks() {
        List<TickTask> due = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        // Runs all queued tasks at once; the game may hold a TickTask until its tick is due.
        due.forEach(TickTask::run);
    }
}
