/*
 * Describes what an engine monitor reads from an object: a display name and a list of entries.
 */
package com.torsavik.aeroengineering.content.engine;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface IEngineMonitorable {
    default Component getMonitorDisplayName() {
        // Block entities default to their block's name; any other implementer gets an empty
        // component.
        if (this instanceof BlockEntity blockEntity) {
            return blockEntity.getBlockState().getBlock().getName();
        }
        return Component.empty();
    }

    List<EngineMonitorEntry> getMonitorEntries(boolean extended);
}
