// Stand-in for Create's CreateAdvancement: records where it was awarded.
package com.simibubi.create.foundation.advancement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class CreateAdvancement {
    public final List<BlockPos> awardedAt = new ArrayList<>();
}
