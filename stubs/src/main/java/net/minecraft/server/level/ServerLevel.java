// Stand-in for Minecraft's ServerLevel: a server-side level belonging to a MinecraftServer, with forced chunks and players.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<ChunkPos> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public void tick() {
        if (!server.isTicking()) server.runPendingTasks();
        super.tick();
        dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(this).tick(); // Sable's physics step (its mixin's place)
    }
    public boolean setChunkForced(int x, int z, boolean forced) { return forced ? forcedChunks.add(new ChunkPos(x, z)) : forcedChunks.remove(new ChunkPos(x, z)); }
}
