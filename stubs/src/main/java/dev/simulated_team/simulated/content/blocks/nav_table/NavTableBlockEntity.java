// Stand-in for Simulated's NavTableBlockEntity: holds a target item and resolves it through its NavigationTarget.
package dev.simulated_team.simulated.content.blocks.nav_table;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.ryanhcode.sable.Sable;
import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;
import dev.simulated_team.simulated.index.SimDataComponents;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class NavTableBlockEntity extends SmartBlockEntity {
    private ItemStack heldItem = ItemStack.EMPTY;

    public NavTableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public void setHeldItem(ItemStack stack) {
        heldItem = stack;
        setChanged();
    }

    public Vec3 getProjectedSelfPos() {
        return Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(worldPosition));
    }

    // The held item's target; beyond the target's declared range it counts only when ignoreRange.
    public @Nullable Vec3 getTargetPosition(boolean ignoreRange) {
        NavigationTarget target = heldItem.get(SimDataComponents.TARGET);
        Vec3 pos = target == null ? null : target.getTarget(this, heldItem);
        if (pos == null || ignoreRange || target.getMaxRange() <= 0) {
            return pos;
        }
        return pos.distanceTo(getProjectedSelfPos()) <= target.getMaxRange() ? pos : null;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (!heldItem.isEmpty()) {
            tag.put("HeldItem", heldItem.save(registries));
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        heldItem = ItemStack.parseOptional(registries, tag.getCompound("HeldItem"));
    }
}
