// Stand-in for Aeronautics' BasePropellerBlockEntity: spinning blades, thrust and airflow scaled by the kinetic speed.
package dev.eriksonn.aeronautics.content.blocks.propeller.small;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.eriksonn.aeronautics.content.blocks.propeller.behaviour.PropellerActorBehaviour;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BasePropellerBlockEntity extends KineticBlockEntity {
    protected PropellerActorBehaviour prop;
    private float angle;
    private float previousAngle;

    public BasePropellerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        prop = createBehavior();
        behaviours.add(prop);
    }

    public PropellerActorBehaviour createBehavior() {
        return new PropellerActorBehaviour(this, this);
    }

    public abstract double getConfigThrust();

    public abstract double getConfigAirflow();

    public abstract float getRadius();

    public abstract float getOffset();

    public Direction getBlockDirection() {
        return getBlockState().getValue(BasePropellerBlock.FACING);
    }

    // Spin about the thrust axis: the facing on Z, its opposite on X and Y (the vectors the subclasses push along).
    // Spinning positively about it blows air along it and pushes the block against it; REVERSED is the subclasses' to read.
    private double getSpin() {
        Direction facing = getBlockDirection();
        return convertToDirection(getSpeed(), facing) * (facing.getAxis() == Direction.Axis.Z ? 1.0 : -1.0);
    }

    public double getScaledThrust() {
        return -getConfigThrust() * getSpin();
    }

    public double getAirflow() {
        return getConfigAirflow() * getSpin();
    }

    public float getAngle() {
        return angle;
    }

    public float getPreviousAngle() {
        return previousAngle;
    }

    // The renderers draw twice the angle, so it advances half of a shaft's 0.3 degrees per rpm and tick.
    @Override
    public void tick() {
        super.tick();
        previousAngle = angle;
        angle += getSpeed() * 0.15f;
        if (Math.abs(angle) >= 360.0f) {
            float wrap = Math.copySign(360.0f, angle);
            angle -= wrap;
            previousAngle -= wrap;
        }
        if (getSpeed() != 0) {
            onActiveTick();
        }
    }

    public void onActiveTick() {
        prop.pushEntities();
    }
}
