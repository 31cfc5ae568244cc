// Stand-in for Minecraft's BlockAndTintGetter: block access plus light (no light engine: everything is fully lit).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    default int getBrightness(LightLayer layer, BlockPos pos) { return 15; }
}
