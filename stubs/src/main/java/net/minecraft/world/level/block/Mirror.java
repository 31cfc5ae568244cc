// Stand-in for Minecraft's Mirror: reflections across the X or Z axis with the game's tables.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    private boolean flips(Direction d) {
        return this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z || this == FRONT_BACK && d.getAxis() == Direction.Axis.X;
    }
    public Direction mirror(Direction d) { return flips(d) ? d.getOpposite() : d; }
    public Rotation getRotation(Direction d) { return flips(d) ? Rotation.CLOCKWISE_180 : Rotation.NONE; }
}
