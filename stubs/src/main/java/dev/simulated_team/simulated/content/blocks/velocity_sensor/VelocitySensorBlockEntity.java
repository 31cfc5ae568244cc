// Stand-in for Simulated's VelocitySensorBlockEntity: the sub-level's velocity along the sensor's axis, in m/s.
package dev.simulated_team.simulated.content.blocks.velocity_sensor;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.util.AbstractDirectionalAxisBlock;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class VelocitySensorBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    private ScrollValueBehaviour maxSpeed;

    public VelocitySensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        maxSpeed = new ScrollValueBehaviour(Component.translatable("simulated.velocity_sensor.max_speed"), this, new ValueBoxTransform.Sided() {
            @Override
            protected Vec3 getSouthLocation() {
                return new Vec3(0.5, 0.5, 1.0);
            }
        });
        maxSpeed.between(-256, 256);
        maxSpeed.value = 16;
        behaviours.add(maxSpeed);
    }

    // Speed at which the sensor's signal is full; negative values measure against the axis.
    public ScrollValueBehaviour getMaxSpeed() {
        return maxSpeed;
    }

    public double getAdjustedVelocity() {
        Direction direction = AbstractDirectionalAxisBlock.getDirectionOfAxis(getBlockState());
        if (direction == null) {
            return 0.0;
        }
        Vector3d axis = new Vector3d(direction.getStepX(), direction.getStepY(), direction.getStepZ());
        SubLevel subLevel = Sable.HELPER.getContaining(level, worldPosition);
        if (subLevel != null) {
            subLevel.logicalPose().transformNormal(axis);
        }
        return Sable.HELPER.getVelocity(level, JOMLConversion.atCenterOf(worldPosition), new Vector3d()).dot(axis);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("simulated.velocity_sensor.velocity", String.format("%.2f", getAdjustedVelocity())));
        return true;
    }
}
