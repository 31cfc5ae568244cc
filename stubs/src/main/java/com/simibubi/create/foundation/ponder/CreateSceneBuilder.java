// Stand-in for Create's CreateSceneBuilder: Ponder's recording scene builder plus Create's kinetic instructions.
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;

public class CreateSceneBuilder extends SceneBuilder {
    private final WorldInstructions world = new WorldInstructions(this);

    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        super(baseSceneBuilder.getScene());
    }

    public WorldInstructions world() {
        return world;
    }

    public static class WorldInstructions extends SceneBuilder.WorldInstructions {
        public WorldInstructions(SceneBuilder builder) {
            super(builder);
        }

        public void setKineticSpeed(Selection selection, float speed) {
            builder.record("setKineticSpeed", s -> selection.forEach(pos -> {
                if (s.getWorld().getBlockEntity(pos) instanceof KineticBlockEntity kbe)
                    kbe.setSpeed(speed);
            }), selection, speed);
        }
    }
}
