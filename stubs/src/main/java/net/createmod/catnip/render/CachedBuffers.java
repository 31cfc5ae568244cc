// Stand-in for Catnip's CachedBuffers: one cached SuperByteBuffer per model and state (and facing).
package net.createmod.catnip.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.createmod.catnip.math.AngleHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CachedBuffers {
    private static final Map<List<Object>, SuperByteBuffer> CACHE = new HashMap<>();

    public static SuperByteBuffer block(BlockState state) {
        return CACHE.computeIfAbsent(List.of(state), k -> new SuperByteBuffer(new Matrix4f()));
    }

    /**
     * Any model gives the same unit cube here; Catnip buffers the partial's baked geometry.
     */
    public static SuperByteBuffer partial(PartialModel partial, BlockState state) {
        return CACHE.computeIfAbsent(List.of(partial, state), k -> new SuperByteBuffer(new Matrix4f()));
    }

    public static SuperByteBuffer partialFacing(PartialModel partial, BlockState state) {
        return partialFacing(partial, state, state.getValue(BlockStateProperties.FACING));
    }

    public static SuperByteBuffer partialFacing(PartialModel partial, BlockState state, Direction facing) {
        return CACHE.computeIfAbsent(List.of(partial, state, facing), k -> new SuperByteBuffer(new Matrix4f()
                .translate(.5f, .5f, .5f)
                .rotateY(AngleHelper.rad(AngleHelper.horizontalAngle(facing)))
                .rotateX(AngleHelper.rad(AngleHelper.verticalAngle(facing)))
                .translate(-.5f, -.5f, -.5f)));
    }
}
