// Stand-in for Minecraft's MinecraftServer: its levels, players and block loot tables; tick() runs the queued tasks, then ticks the levels.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final List<TickTask> pendingTasks = new ArrayList<>();
    public final Map<Block, LootTable> blockLoot = new HashMap<>();
    private int tickCount;
    private boolean ticking;

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public int getTickCount() { return tickCount; }

    public void tell(TickTask task) { pendingTasks.add(task); }
    public void execute(Runnable runnable) { tell(new TickTask(tickCount, runnable)); }

    public boolean isTicking() { return ticking; }
    public void runPendingTasks() {
        List<TickTask> due = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        due.forEach(TickTask::run);
    }
    public void tick() {
        tickCount++;
        ticking = true;
        runPendingTasks();
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        ticking = false;
    }
}
