// Stand-in for Sable's ServerSubLevelContainer: the container of a server level, holding ServerSubLevels.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    ServerSubLevelContainer(ServerLevel level) {
        super(level);
    }

    @Override
    public ServerSubLevel allocateSubLevel(BlockPos worldAnchor) {
        return (ServerSubLevel) super.allocateSubLevel(worldAnchor);
    }

    @Override
    protected SubLevel create(UUID id, LevelPlot plot) {
        return new ServerSubLevel((ServerLevel) level, id, plot);
    }
}
