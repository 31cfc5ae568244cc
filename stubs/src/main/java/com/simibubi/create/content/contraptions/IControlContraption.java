// Stand-in for Create's IControlContraption: only what Aero Engineering calls.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;

public interface IControlContraption {
    boolean isAttachedTo(AbstractContraptionEntity contraption);

    void attach(ControlledContraptionEntity contraption);

    void onStall();

    boolean isValid();

    BlockPos getBlockPosition();
}
