// Stand-in for Create's ValueBoxTransform: where a value box sits on a block (inert, nothing is drawn).
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.world.phys.Vec3;

public abstract class ValueBoxTransform {
    public abstract static class Sided extends ValueBoxTransform {
        protected abstract Vec3 getSouthLocation();
    }
}
