// Stand-in for Minecraft's BlockGetter: block states and block entities by position, and ray clipping through block shapes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);

    // Walks the cells the segment crosses in order and returns the first shape box it enters.
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - Mth.frac(from.x) : Mth.frac(from.x));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - Mth.frac(from.y) : Mth.frac(from.y));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - Mth.frac(from.z) : Mth.frac(from.z));
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            double best = Double.MAX_VALUE;
            AABB hitBox = null;
            // Only the block shape is clipped in this stub; Minecraft also clips the fluid shape
            // the context selects and keeps the nearer hit.
            for (AABB b : ctx.getBlockShape(state, this, pos).toAabbs()) {
                AABB box = b.move(pos);
                double t = box.clipFraction(from, to);
                if (t >= 0 && t < best) { best = t; hitBox = box; }
            }
            if (hitBox != null) {
                if (best == 0 && hitBox.contains(from)) return new BlockHitResult(from, Direction.getNearest(d.x, d.y, d.z).getOpposite(), pos, true);
                return new BlockHitResult(from.lerp(to, best), hitBox.entryFace(from, to), pos, false);
            }
            double next = Math.min(tx, Math.min(ty, tz));
            if (next > 1) break;
            if (next == tx) { x += sx; tx += tdx; } else if (next == ty) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }
}
