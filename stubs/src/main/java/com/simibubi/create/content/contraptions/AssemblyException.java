// Stand-in for Create's AssemblyException: only what Aero Engineering calls.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class AssemblyException extends Exception {
    public final Component component;

    public AssemblyException(Component component) {
        super(component.getString());
        this.component = component;
    }

    public AssemblyException(String langKey, Object... objects) {
        this(Component.translatable("create.gui.assembly.exception." + langKey, objects));
    }

    /**
     * Stores only the message's plain text, which read turns back into a literal component, so
     * translation and styling are lost; Create saves the whole serialized component instead.
     */
    public static void write(CompoundTag tag, HolderLookup.Provider registries, AssemblyException exception) {
        if (exception != null)
            tag.putString("LastException", exception.component.getString());
    }

    public static AssemblyException read(CompoundTag tag, HolderLookup.Provider registries) {
        return tag.contains("LastException") ? new AssemblyException(Component.literal(tag.getString("LastException"))) : null;
    }

    public static AssemblyException unloadedChunk(BlockPos pos) {
        return new AssemblyException("chunkNotLoaded", pos.getX(), pos.getY(), pos.getZ());
    }

    public static AssemblyException structureTooLarge() {
        return new AssemblyException("structureTooLarge", Contraption.MAX_BLOCKS);
    }
}
