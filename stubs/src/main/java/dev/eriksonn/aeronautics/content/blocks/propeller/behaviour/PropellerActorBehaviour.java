// Stand-in for Aeronautics' PropellerActorBehaviour: the propeller's airflow, its layers, and pushing entities in it.
package dev.eriksonn.aeronautics.content.blocks.propeller.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.eriksonn.aeronautics.content.blocks.propeller.small.BasePropellerBlockEntity;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.DoubleSupplier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class PropellerActorBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<PropellerActorBehaviour> TYPE = new BehaviourType<>();

    public record PropellerLayer(double offset, double innerRadiusSquared, double outerRadiusSquared) {
    }

    private final BasePropellerBlockEntity propeller;
    private final List<PropellerLayer> layers = new ArrayList<>();
    private Vector3d thrustDirection;

    public PropellerActorBehaviour(SmartBlockEntity be, BasePropellerBlockEntity propeller) {
        super(be);
        this.propeller = propeller;
        this.thrustDirection = JOMLConversion.toJOML(Vec3.atLowerCornerOf(propeller.getBlockDirection().getNormal()));
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public void setThrustDirection(Vector3d direction) {
        thrustDirection = new Vector3d(direction);
    }

    public void setParticleAmountUpdater(DoubleSupplier updater) {
    }

    public void setParticleCountProperties(int count, double spread) {
    }

    public void setParticlePositionUpdater(BiConsumer<Vector3d, RandomSource> updater) {
    }

    public void addSimpleLayer(float offset, float radius) {
        layers.add(new PropellerLayer(offset, 0.0, (double) radius * radius));
    }

    public List<PropellerLayer> getLayers() {
        return layers;
    }

    public double getAirflowTickSpeed() {
        return propeller.getAirflow() / 20.0;
    }

    public double getParticleRange() {
        return Math.abs(getAirflowTickSpeed()) * 2.0;
    }

    public float getParticleSpeed() {
        return (float) getAirflowTickSpeed();
    }

    // Entities within the propeller's radius, up to getParticleRange() downstream of the disc, are blown along the flow
    // (weaker farther away and in thin air).
    public void pushEntities() {
        Level level = propeller.getLevel();
        double flow = getAirflowTickSpeed();
        double range = getParticleRange();
        if (level == null || flow == 0.0 || range <= 0.0 || thrustDirection.lengthSquared() == 0.0) {
            return;
        }
        Vector3d origin = JOMLConversion.atCenterOf(propeller.getBlockPos())
                .add(JOMLConversion.toJOML(Vec3.atLowerCornerOf(propeller.getBlockDirection().getNormal())).mul(propeller.getOffset()));
        Vector3d direction = new Vector3d(thrustDirection).normalize().mul(Math.signum(flow));
        SubLevel subLevel = Sable.HELPER.getContaining(level, propeller.getBlockPos());
        if (subLevel != null) {
            subLevel.logicalPose().transformPosition(origin);
            subLevel.logicalPose().transformNormal(direction);
        }
        double radius = propeller.getRadius();
        double pressure = Math.min(1.0, DimensionPhysicsData.getAirPressure(level, origin));
        Vec3 start = JOMLConversion.toMojang(origin);
        Vec3 flowDirection = JOMLConversion.toMojang(direction);
        AABB box = new AABB(start, start.add(flowDirection.scale(range))).inflate(radius);
        for (Entity entity : level.getEntities((Entity) null, box, entity -> !entity.isSpectator())) {
            Vec3 relative = entity.getBoundingBox().getCenter().subtract(start);
            double along = relative.dot(flowDirection);
            if (along <= 0.0 || along > range || relative.subtract(flowDirection.scale(along)).lengthSqr() >= radius * radius) {
                continue;
            }
            double push = Math.abs(flow) * (1.0 - along / range) * (entity.isShiftKeyDown() ? 0.125 : 1.0) * pressure;
            entity.setDeltaMovement(entity.getDeltaMovement().add(flowDirection.scale(push / 8.0)));
            entity.fallDistance = 0.0f;
        }
    }
}
