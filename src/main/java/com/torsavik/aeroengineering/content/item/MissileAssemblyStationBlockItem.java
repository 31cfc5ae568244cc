/*
 * Block item for the missile assembly station that can carry a radar binding in its custom data:
 * the radar's block position and a slot number. writeRadarBinding stores the binding,
 * readRadarBinding returns it as a Binding or null, and the tooltip shows it when present.
 */
package com.torsavik.aeroengineering.content.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

public class MissileAssemblyStationBlockItem extends BlockItem {
    private static final String BOUND_RADAR_TAG = "BoundRadar";
    private static final String BOUND_RADAR_SLOT_TAG = "BoundRadarSlot";

    public MissileAssemblyStationBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Overwrites any earlier binding. slotNumber is stored unchecked, and readRadarBinding treats
     * values below 1 as unbound.
     */
    public static void writeRadarBinding(ItemStack stack, BlockPos radarPos, int slotNumber) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.put(BOUND_RADAR_TAG, NbtUtils.writeBlockPos(radarPos));
        tag.putInt(BOUND_RADAR_SLOT_TAG, slotNumber);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    public static Binding readRadarBinding(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        BlockPos radarPos = NbtUtils.readBlockPos(tag, BOUND_RADAR_TAG).orElse(null);
        // getInt returns 0 when the key is absent, so a stack with no binding fails the slot < 1
        // test.
        int slot = tag.getInt(BOUND_RADAR_SLOT_TAG);
        // Returns null when the position cannot be read or the slot is below 1, for example slot
        // 0.
        return radarPos == null || slot < 1 ? null : new Binding(radarPos, slot);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Binding binding = readRadarBinding(stack);
        if (binding != null) {
            tooltip.add(Component.translatable("tooltip.aeroengineering.missile_assembly_station.bound",
                    binding.slot(), binding.radarPos().getX(), binding.radarPos().getY(), binding.radarPos().getZ())
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Immutable pair of radar position and slot, built only after both values pass validation.
     */
    public record Binding(BlockPos radarPos, int slot) {
    }
}
