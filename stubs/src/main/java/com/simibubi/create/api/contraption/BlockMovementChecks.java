// Stand-in for Create's BlockMovementChecks: registered attached checks decide attachment; only what Aero Engineering calls.
package com.simibubi.create.api.contraption;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockMovementChecks {
    private static final List<AttachedCheck> ATTACHED_CHECKS = new ArrayList<>();

    private BlockMovementChecks() {
    }

    public static void registerAttachedCheck(AttachedCheck check) {
        ATTACHED_CHECKS.add(check);
    }

    public static boolean isMovementNecessary(BlockState state, Level level, BlockPos pos) {
        // Only air is skipped; Create also runs registered checks and skips replaceable blocks.
        return !state.isAir();
    }

    public static boolean isBlockAttachedTowards(BlockState state, Level level, BlockPos pos, Direction direction) {
        for (AttachedCheck check : ATTACHED_CHECKS) {
            CheckResult result = check.isBlockAttachedTowards(state, level, pos, direction);
            if (result != CheckResult.PASS)
                return result == CheckResult.SUCCESS;
        }
        // Create applies built-in rules here; this stub returns false.
        return false;
    }

    @FunctionalInterface
    public interface AttachedCheck {
        CheckResult isBlockAttachedTowards(BlockState state, Level level, BlockPos pos, Direction direction);
    }

    public enum CheckResult {
        SUCCESS, FAIL, PASS;

        public static CheckResult of(boolean b) {
            return b ? SUCCESS : FAIL;
        }
    }
}
