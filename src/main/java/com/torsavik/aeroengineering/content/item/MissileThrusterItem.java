/*
 * Item that, used on a missile pylon with no missile, spawns a thruster entity under that pylon
 * and attaches it there. Any other target passes.
 */
package com.torsavik.aeroengineering.content.item;

import com.torsavik.aeroengineering.content.blockentity.AirToAirMissilePylonBlockEntity;
import com.torsavik.aeroengineering.content.entity.MissileThrusterEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class MissileThrusterItem extends Item {
    public MissileThrusterItem(Properties properties) {
        super(properties);
    }

    // Used on an empty missile pylon, mounts a thruster entity below it.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // PASS lets other handlers act on ordinary blocks and on pylons that already hold a
        // missile.
        if (!(level.getBlockEntity(pos) instanceof AirToAirMissilePylonBlockEntity pylon) || pylon.hasMissile()) {
            return InteractionResult.PASS;
        }

        // Spawning and using up the item happen only on the server; the client still returns
        // SUCCESS so the hand swings.
        if (!level.isClientSide) {
            // Centred on the block in x and z, a quarter block below its bottom face.
            MissileThrusterEntity thruster = new MissileThrusterEntity(level, pos.getX() + 0.5D, pos.getY() - 0.25D,
                    pos.getZ() + 0.5D);
            level.addFreshEntity(thruster);
            // The entity is already in the level when the pylon takes it.
            pylon.attachMountedThruster(thruster);
            Player player = context.getPlayer();
            // A null player, such as an automated user, counts as non-creative and uses up an
            // item.
            if (player == null || !player.isCreative()) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
