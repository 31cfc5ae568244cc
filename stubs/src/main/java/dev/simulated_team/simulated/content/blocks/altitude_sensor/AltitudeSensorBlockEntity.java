// Stand-in for Simulated's AltitudeSensorBlockEntity: the world height of the sensor, through its sub-level's pose.
package dev.simulated_team.simulated.content.blocks.altitude_sensor;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.ryanhcode.sable.Sable;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AltitudeSensorBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    public AltitudeSensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public double getWorldHeight() {
        return Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(worldPosition)).y;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("simulated.altitude_sensor.height", String.format("%.1f", getWorldHeight())));
        return true;
    }
}
