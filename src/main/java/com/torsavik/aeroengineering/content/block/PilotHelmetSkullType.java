/*
 * Defines a single skull type and adds it to the shared SkullBlock.Type.TYPES map under its name
 * when the constant is constructed.
 */
package com.torsavik.aeroengineering.content.block;

import net.minecraft.world.level.block.SkullBlock;

public enum PilotHelmetSkullType implements SkullBlock.Type {
    PILOT_HELMET("pilot_helmet");

    private final String name;

    PilotHelmetSkullType(String name) {
        this.name = name;
        SkullBlock.Type.TYPES.put(name, this);
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
