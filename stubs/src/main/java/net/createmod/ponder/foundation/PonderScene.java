// Stand-in for Ponder's PonderScene: the recorded instructions of one scene and the level they play on.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class PonderScene {
    public final List<SceneBuilder.Step> instructions = new ArrayList<>();
    private final PonderLevel world;
    private final List<PonderInstruction> running = new ArrayList<>();
    private final Map<BlockPos, BlockState> original = new HashMap<>();

    public PonderScene(PonderLevel world) {
        this.world = world;
    }

    public PonderLevel getWorld() {
        return world;
    }

    public void play() {
        for (SceneBuilder.Step step : instructions)
            if (step.action() != null)
                step.action().accept(this);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            running.removeIf(instruction -> {
                instruction.tick(this);
                return instruction.isComplete();
            });
            world.tick();
        }
    }

    public void start(PonderInstruction instruction) {
        instruction.reset(this);
        running.add(instruction);
        while (instruction.isBlocking() && !instruction.isComplete())
            tick(1);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        original.putIfAbsent(pos, world.getBlockState(pos));
        world.setBlock(pos, state, 3);
    }

    public void restoreBlock(BlockPos pos) {
        BlockState state = original.remove(pos);
        if (state != null)
            world.setBlock(pos, state, 3);
    }
}
