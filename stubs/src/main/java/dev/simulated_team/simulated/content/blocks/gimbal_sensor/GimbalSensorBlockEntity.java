// Stand-in for Simulated's GimbalSensorBlockEntity: tilt of its sub-level about the world X and Z axes, in radians.
package dev.simulated_team.simulated.content.blocks.gimbal_sensor;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3d;

public class GimbalSensorBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    public GimbalSensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    // World down seen in the sub-level's frame; a rotation by a about X turns it to (0, -cos a, sin a).
    private Vector3d localDown() {
        Vector3d down = new Vector3d(0.0, -1.0, 0.0);
        SubLevel subLevel = Sable.HELPER.getContaining(level, worldPosition);
        return subLevel == null ? down : subLevel.logicalPose().orientation().transformInverse(down);
    }

    public double getXAngle() {
        Vector3d down = localDown();
        return Math.atan2(down.z, -down.y);
    }

    public double getZAngle() {
        Vector3d down = localDown();
        return Math.atan2(-down.x, -down.y);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("simulated.gimbal_sensor.angles",
                String.format("%.1f", Math.toDegrees(getXAngle())), String.format("%.1f", Math.toDegrees(getZAngle()))));
        return true;
    }
}
