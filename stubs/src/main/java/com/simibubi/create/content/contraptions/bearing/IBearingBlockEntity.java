// Stand-in for Create's IBearingBlockEntity: only what Aero Engineering calls.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.content.contraptions.IControlContraption;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.world.phys.Vec3;

public interface IBearingBlockEntity extends IControlContraption {
    float getInterpolatedAngle(float partialTicks);

    boolean isWoodenTop();

    void setAngle(float forcedAngle);

    default ValueBoxTransform getMovementModeSlot() {
        return new ValueBoxTransform.Sided() {
            @Override
            protected Vec3 getSouthLocation() {
                return VecHelper.voxelSpace(8, 8, 15.5);
            }
        };
    }
}
