/*
 * Drives an engine fan block entity built on a propeller block entity. It turns configuration, the
 * evaluated engine structure and the combustor's redstone strength into thrust and airflow. The
 * thrust is applied as a point force on the physics sub-level that contains the block, and on each
 * active tick the fan pushes entities and, on the client, spawns plume particles. The structure
 * result is cached and re-evaluated every 20 game ticks or after markStructureDirty. Facing,
 * thrust direction, neighbour lookups and airflow bounds sit in separate caches that are cleared
 * in cascades. Gas turbine and turboshaft types produce no thrust, airflow or plume. The nested
 * ParticleProfile picks the amount, speed, shape and colour of the particles for each visual mode.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.content.block.EngineFanBlock;
import com.torsavik.aeroengineering.content.engine.EngineGoggleTooltips;
import com.torsavik.aeroengineering.content.engine.EngineKineticConnections;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.torsavik.aeroengineering.content.particle.EngineAirFlowParticle;
import com.torsavik.aeroengineering.content.particle.EngineAirFlowParticleData;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.equipment.armor.DivingBootsItem;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.fan.AirCurrent;

import dev.eriksonn.aeronautics.content.blocks.propeller.behaviour.PropellerActorBehaviour;
import dev.eriksonn.aeronautics.content.blocks.propeller.small.BasePropellerBlockEntity;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Reports to engine monitors through getMonitorEntries. Much of its state is lazily cached, so any
 * code that changes facing or neighbours must go through the invalidation methods below.
 */
public class EngineFanBlockEntity extends BasePropellerBlockEntity implements IEngineMonitorable {
    /**
     * Scales the behaviour's base particle range. The X-axis entity push also reads that range as
     * its push distance, so this factor widens the pushed region too.
     */
    private static final double PARTICLE_RANGE_MULTIPLIER = 3.0;
    /**
     * Reverse thrust keeps 30% of forward thrust in getConfigThrust; for example, 120 thrust
     * becomes 36.
     */
    private static final double REVERSE_THRUST_MULTIPLIER = 0.30;
    /**
     * Lower and upper ends of the redstone-driven airflow factor for the variable-airflow type,
     * interpolated over combustor strength 0 to 15.
     */
    private static final double VARIABLE_AIRFLOW_MIN_MULTIPLIER = 0.65;
    private static final double VARIABLE_AIRFLOW_MAX_MULTIPLIER = 1.35;
    /**
     * Applied on top of the variable-airflow factor while the afterburner is engaged, so full
     * strength gives 1.35 × 1.30 = 1.755.
     */
    private static final double VARIABLE_AIRFLOW_AFTERBURNER_MULTIPLIER = 1.30;
    private static final float PARTICLE_SPEED_MULTIPLIER = 5.0F;
    /**
     * Base plume particle speed before throttle and profile scaling.
     */
    private static final double ENGINE_PLUME_VELOCITY = 3.2;
    /**
     * Squared distance, so a sub-level point that moved more than 0.1 blocks in a tick gets its
     * particles scattered along the swept path.
     */
    private static final double PARTICLE_SWEEP_THRESHOLD_SQR = 0.01;
    /**
     * Caps the length of sub-level movement that a particle inherits as extra velocity.
     */
    private static final double MAX_INHERITED_PARTICLE_MOVEMENT_PER_TICK = 3.0;
    /**
     * Both offsets are multiplied by the facing normal, so negative values put the airflow origin
     * 3.5 blocks and the particle origin 4 blocks toward the rear of the fan.
     */
    private static final float ENGINE_AIRFLOW_LAYER_OFFSET = -3.5f;
    private static final float ENGINE_PARTICLE_LAYER_OFFSET = -4.0f;
    /**
     * Looked up in the Sable force group registry on every applyForces call;
     * getPropulsionForceGroup throws if it is not registered.
     */
    private static final ResourceLocation PROPULSION_FORCE_GROUP_ID = ResourceLocation.fromNamespaceAndPath("sable", "propulsion");
    /**
     * Measured in game ticks between structure re-evaluations in getCachedStructure.
     */
    private static final int STRUCTURE_REFRESH_INTERVAL = 20;
    /**
     * Reference axes for building a plume cross-section basis; perpendicularA picks X for vertical
     * facings and Y otherwise, so the chosen axis is never parallel to the facing.
     */
    private static final Vec3 PERPENDICULAR_X = new Vec3(1.0, 0.0, 0.0);
    private static final Vec3 PERPENDICULAR_Y = new Vec3(0.0, 1.0, 0.0);
    /**
     * Indexed by Direction.get3DDataValue, built once so lookups need no allocation.
     */
    private static final Vec3[] OUTPUT_DIRECTION_VECTORS = createOutputDirectionVectors();
    /**
     * Entities that the X-axis airflow push skips: removed entities, spectators, contraption
     * entities, creative-flying players and entities wearing diving boots.
     */
    private static final Predicate<Entity> AIRFLOW_ENTITY_PREDICATE = entity -> !entity.isRemoved()
            && !entity.isSpectator()
            && !(entity instanceof AbstractContraptionEntity)
            && !AirCurrent.isPlayerCreativeFlying(entity)
            && !DivingBootsItem.isWornBy(entity);

    /**
     * Placeholder result with nothing complete and type NONE; getCachedStructure returns it as-is
     * while level is null.
     */
    private EngineStructure.Result cachedStructure = new EngineStructure.Result(false, false, false, EngineStructure.EngineType.NONE);
    /**
     * Game tick of the last structure evaluation; structureDirty starts true, so the first call
     * with a level evaluates no matter what this holds.
     */
    private long cachedStructureRefreshTime = Long.MIN_VALUE;
    private boolean structureDirty = true;
    /**
     * Airflow factor chosen by engine type during each structure evaluation and read by
     * getConfigAirflow.
     */
    private double cachedAirflowMultiplier = 1.0;
    /**
     * Per-tick memo key for getStructureMultiplier; Long.MIN_VALUE marks the memo as empty.
     */
    private long cachedStructureGameTime = Long.MIN_VALUE;
    private double cachedStructureMultiplier;
    /**
     * Null until the first getCachedFacing call; any change from this value resets every cache
     * that depends on facing.
     */
    private Direction cachedFacing;
    /**
     * Unrotated output direction for the facing, while cachedThrustDirection adds bearing rotation
     * and reversal on top of it.
     */
    private Vec3 cachedBaseThrustDirection = Vec3.ZERO;
    private Vec3 cachedThrustDirection = Vec3.ZERO;
    /**
     * Block-local airflow origin. getCachedFacing and updateAirflowGeometry set it, and
     * applyForces also uses it as the thrust point.
     */
    private Vec3 cachedAirflowOrigin = Vec3.ZERO;
    private Vec3 cachedAirflowDirection = Vec3.ZERO;
    /**
     * Airflow bounds plus the range, radius and sign they were built for. NaN never compares
     * equal, so a cleared key always forces a rebuild.
     */
    private AABB cachedAirflowBounds;
    private double cachedAirflowRange = Double.NaN;
    private double cachedAirflowRadius = Double.NaN;
    private double cachedAirflowSign = Double.NaN;
    /**
     * The resolved flags tell "looked up and found nothing" apart from "not looked up yet", so a
     * missing neighbour is not re-queried on every call.
     */
    private VectorBearingBlockEntity cachedVectorBearing;
    private boolean vectorBearingResolved;
    private EngineExhaustConeBlockEntity cachedExhaustCone;
    private boolean exhaustConeResolved;
    /**
     * Last thrust-direction revision read from the vector bearing; a different revision makes
     * refreshThrustDirectionCache recompute.
     */
    private long cachedBearingRevision = Long.MIN_VALUE;
    /**
     * Set by facing changes, structure re-evaluation and markStructureDirty; cleared only after
     * refreshThrustDirectionCache recomputes.
     */
    private boolean thrustDirectionDirty = true;

    public EngineFanBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
        super(typeIn, pos, state);
    }

    /**
     * Clears every runtime cache after base initialisation. Because thrustDirectionDirty is then
     * true, the following update always recomputes and pushes the direction to the behaviour when
     * one exists.
     */
    @Override
    public void initialize() {
        super.initialize();
        invalidateRuntimeCaches();
        updatePropellerThrustDirection();
    }

    @Override
    public PropellerActorBehaviour createBehavior() {
        PropellerActorBehaviour behaviour = new PropellerActorBehaviour(this, this) {
            @Override
            public double getParticleRange() {
                return super.getParticleRange() * PARTICLE_RANGE_MULTIPLIER
                        * getAfterburnerParticleMultiplier(1.0, 1.65);
            }

            @Override
            public float getParticleSpeed() {
                return Mth.clamp((float) (this.getAirflowTickSpeed() * PARTICLE_SPEED_MULTIPLIER
                        * getAfterburnerParticleMultiplier(1.0, 1.45)), -50.0F, 50.0F);
            }
        };
        // Seeds the behaviour with the raw facing direction; updatePropellerThrustDirection later
        // replaces it with the rotated or reversed direction once the caches are computed.
        behaviour.setThrustDirection(JOMLConversion.toJOML(getOutputDirectionVector(getBlockDirection())));
        // Particle amount is 16 × min(speed magnitude / 30, 1), times 1.8 with afterburner
        // visuals. For example, a magnitude of 15 gives 8, or 14.4 with afterburner.
        behaviour.setParticleAmountUpdater(() -> 16.0 * Math.min(getPerformanceSpeedMagnitude() / 30.0, 1.0)
                * getAfterburnerParticleMultiplier(1.0, 1.80));
        behaviour.setParticleCountProperties(5, 2.0);
        // Uses the configured radius at creation time only; a later config change does not resize
        // this layer.
        behaviour.addSimpleLayer(ENGINE_PARTICLE_LAYER_OFFSET, getRadius());
        // Picks a random layer, then takes the square root of a value interpolated between the
        // squared inner and outer radii, which spreads points evenly by area over the ring. The
        // point is then rotated from the local layout into the block's direction.
        behaviour.setParticlePositionUpdater((position, random) -> {
            PropellerActorBehaviour.PropellerLayer layer = behaviour.getLayers().get(random.nextInt(behaviour.getLayers().size()));
            double radius = Math.sqrt(Mth.lerp(random.nextFloat(), layer.innerRadiusSquared(), layer.outerRadiusSquared()));
            double angle = 2 * Math.PI * random.nextFloat();
            position.set(Math.cos(angle) * radius, layer.offset(), Math.sin(angle) * radius);
            this.getBlockDirection().getRotation().transform(position);
        });
        return behaviour;
    }

    @Override
    public void onActiveTick() {
        updatePropellerThrustDirection();
        if (isEngineStartModeActive() && !isShaftPowerEngine()) {
            if (this.getBlockDirection().getAxis() == Direction.Axis.X) {
                pushEntitiesFromFixedAirflowOrigin();
            } else {
                this.prop.pushEntities();
            }
            spawnEngineAirFlowParticles();
        }
    }

    @Override
    public double getConfigThrust() {
        if (!isCombustorProducingPower() || isShaftPowerEngine()) {
            return 0.0;
        }
        double thrust = ModConfigs.SERVER.engineFanThrust.getAsDouble()
                * ModConfigs.SERVER.completeEngineThrustMultiplier.getAsDouble()
                * getStructureMultiplier()
                * getPerformanceSpeedScale();
        return isReverseThrustActive(getCachedStructure()) ? thrust * REVERSE_THRUST_MULTIPLIER : thrust;
    }

    @Override
    public double getConfigAirflow() {
        if (!isEngineStartModeActive() || !isCombustorProducingPower()) {
            return 0.0;
        }
        EngineStructure.Result structure = getCachedStructure();
        if (isShaftPowerEngineType(structure.engineType())) {
            return 0.0;
        }
        return ModConfigs.SERVER.engineFanAirflow.getAsDouble()
                * this.cachedAirflowMultiplier
                * getPerformanceSpeedScale()
                * getVariableAirflowSpeedMultiplier(structure);
    }

    @Override
    public float getRadius() {
        return (float) ModConfigs.SERVER.engineFanRadius.getAsDouble();
    }

    @Override
    public float getOffset() {
        return ENGINE_AIRFLOW_LAYER_OFFSET;
    }

    /**
     * Overridable hook for where the custom plume particles start along the engine axis.
     */
    protected float getParticleLayerOffset() {
        return ENGINE_PARTICLE_LAYER_OFFSET;
    }

    /**
     * Overridable hook that scales the radius of every plume particle.
     */
    protected float getParticleRadiusMultiplier() {
        return 1.0f;
    }

    /**
     * Runs on the client only. It spawns the custom plume when the core is complete, the engine is
     * started, the combustor is powered and the type is not shaft power.
     */
    private void spawnEngineAirFlowParticles() {
        if (this.level == null || !this.level.isClientSide) {
            return;
        }
        EngineStructure.Result structure = getCachedStructure();
        if (!structure.coreComplete() || isShaftPowerEngineType(structure.engineType()) || !isEngineStartModeActive() || !isCombustorProducingPower()) {
            return;
        }
        boolean afterburning = isAfterburnerProducingThrust(structure);
        // When the afterburner is producing thrust and the client config turns the particle
        // afterburner off, this method spawns no plume at all.
        if (afterburning && !ModConfigs.CLIENT.usesParticleAfterburner()) {
            return;
        }
        ParticleProfile profile = ParticleProfile.from(structure, afterburning, getCombustorRedstoneStrength());
        RandomSource random = this.level.getRandom();
        int particleCount = particleCount(profile.baseAmount(), random);
        if (particleCount <= 0) {
            return;
        }

        // Brings cachedThrustDirection up to date, because the particles travel along it.
        refreshThrustDirectionCache();
        Direction direction = getCachedFacing();
        Vec3 axial = this.cachedThrustDirection;
        // basisA is perpendicular to the facing axis, and crossing the base thrust direction with
        // it gives basisB, a second perpendicular. Both axes of the cross-section are therefore
        // taken from the base direction rather than the reversed one.
        Vec3 basisA = perpendicularA(direction);
        Vec3 basisB = this.cachedBaseThrustDirection.cross(basisA).normalize();
        Vec3 origin = getEngineAxisPosition(this.worldPosition, direction, getParticleLayerOffset());
        // With a running vector bearing, the cross-section axes are rotated the same way the
        // bearing rotates the thrust direction, so the plume circle stays perpendicular to the
        // deflected axis.
        if (structure.engineType() == EngineStructure.EngineType.VECTORING_TURBOFAN) {
            VectorBearingBlockEntity bearing = getVectorBearing();
            if (bearing != null && bearing.isRunning()) {
                basisA = bearing.rotateVector(basisA).normalize();
                basisB = bearing.rotateVector(basisB).normalize();
            }
        }
        double throttle = Math.min(getPerformanceSpeedMagnitude() / 30.0, 1.0);
        // A zero airflow sign falls back to forward so the plume still has a direction.
        double flowSign = Math.signum(getAirflow());
        if (flowSign == 0.0) {
            flowSign = 1.0;
        }
        // Speed runs from 45% of the plume velocity at zero throttle to 100% at full throttle,
        // times the profile factor. A turbofan (0.9) at full throttle gets 3.2 × 0.9 = 2.88, and
        // at idle 1.296.
        double speed = flowSign * ENGINE_PLUME_VELOCITY * (0.45 + throttle * 0.55) * profile.speedMultiplier();
        SubLevel subLevel = Sable.HELPER.getContaining(this.level, this.worldPosition);
        // Scratch vectors are allocated once per call and reused for every particle; they stay
        // null when the fan is not inside a sub-level.
        Vector3d transformedStart = subLevel == null ? null : new Vector3d();
        Vector3d previousWorldStart = subLevel == null ? null : new Vector3d();
        Vector3d transformedVelocity = subLevel == null ? null : new Vector3d();
        for (int i = 0; i < particleCount; i++) {
            // Stratified sampling: particle i lands in slot [i/n, (i+1)/n), so the particles cover
            // the whole beam length evenly.
            double beamFraction = (i + random.nextDouble()) / particleCount;
            double radiusRatio = profile.radiusRatio(random, beamFraction);
            // The final radius is the random ratio times the profile's taper at this point along
            // the beam, times the overridable radius multiplier.
            double radius = radiusRatio * profile.radiusAt(beamFraction) * getParticleRadiusMultiplier();
            double angle = 2 * Math.PI * random.nextDouble();
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);
            double radialA = cos * radius;
            double radialB = sin * radius;
            // The sign follows speed, so particles start on the side the flow travels toward.
            double beamDistance = Math.copySign(profile.beamLength() * beamFraction, speed);

            double startX = origin.x + axial.x * beamDistance + basisA.x * radialA + basisB.x * radialB;
            double startY = origin.y + axial.y * beamDistance + basisA.y * radialA + basisB.y * radialB;
            double startZ = origin.z + axial.z * beamDistance + basisA.z * radialA + basisB.z * radialB;
            // The tangent (-sin, cos) is perpendicular to the radial (cos, sin) in the basis
            // plane, which gives the swirl. Its strength varies randomly between 35% and 100%,
            // follows the flow sign and grows by up to 35% toward the beam end.
            double swirlScale = profile.swirl() * (0.35 + random.nextDouble() * 0.65) * Math.signum(speed) * (1.0 + beamFraction * 0.35);
            // Axial speed drops by up to 18% toward the far end of the beam.
            double axialSpeed = speed * (1.0 - beamFraction * 0.18);
            double velocityX = axial.x * axialSpeed + (basisA.x * -sin + basisB.x * cos) * swirlScale;
            double velocityY = axial.y * axialSpeed + (basisA.y * -sin + basisB.y * cos) * swirlScale;
            double velocityZ = axial.z * axialSpeed + (basisA.z * -sin + basisB.z * cos) * swirlScale;
            // Transforming the same local point with the current and previous poses gives how far
            // that point of the sub-level moved over the last tick.
            if (subLevel != null) {
                transformedStart.set(startX, startY, startZ);
                previousWorldStart.set(startX, startY, startZ);
                transformedVelocity.set(velocityX, velocityY, velocityZ);
                subLevel.logicalPose().transformPosition(transformedStart);
                subLevel.lastPose().transformPosition(previousWorldStart);
                subLevel.logicalPose().transformNormal(transformedVelocity);
                double movementX = transformedStart.x - previousWorldStart.x;
                double movementY = transformedStart.y - previousWorldStart.y;
                double movementZ = transformedStart.z - previousWorldStart.z;
                double movementSqr = movementX * movementX + movementY * movementY + movementZ * movementZ;
                // Above 0.1 blocks of movement, the start point is placed at random along the
                // swept segment to fill the gap the moving engine leaves; otherwise it stays at
                // the current pose position.
                double sweepFraction = movementSqr > PARTICLE_SWEEP_THRESHOLD_SQR ? random.nextDouble() : 1.0;
                startX = previousWorldStart.x + movementX * sweepFraction;
                startY = previousWorldStart.y + movementY * sweepFraction;
                startZ = previousWorldStart.z + movementZ * sweepFraction;

                // The inherited movement is capped at 3 blocks. For example, a movement of length
                // 6 is scaled by 0.5 before it becomes velocity.
                double maxMovementSqr = MAX_INHERITED_PARTICLE_MOVEMENT_PER_TICK * MAX_INHERITED_PARTICLE_MOVEMENT_PER_TICK;
                if (movementSqr > maxMovementSqr) {
                    double movementScale = MAX_INHERITED_PARTICLE_MOVEMENT_PER_TICK / Math.sqrt(movementSqr);
                    movementX *= movementScale;
                    movementY *= movementScale;
                    movementZ *= movementScale;
                }

                // Replaces the local velocity with its pose-rotated form, then adds the sub-level
                // motion converted by EngineAirFlowParticle.inputVelocityForMovement.
                velocityX = transformedVelocity.x;
                velocityY = transformedVelocity.y;
                velocityZ = transformedVelocity.z;
                velocityX += EngineAirFlowParticle.inputVelocityForMovement(movementX);
                velocityY += EngineAirFlowParticle.inputVelocityForMovement(movementY);
                velocityZ += EngineAirFlowParticle.inputVelocityForMovement(movementZ);
            }
            // The true flag asks the level to show the particle even when particle settings would
            // normally hide it.
            this.level.addParticle(profile.createData(random, radiusRatio, beamFraction), true, startX, startY, startZ, velocityX, velocityY, velocityZ);
        }
    }

    /**
     * Scales the base amount from 35% to 100% with the square root of throttle, then turns the
     * fraction into an extra particle with matching probability. For example, amount 16 at
     * throttle 0.25 gives 16 × 0.675 = 10.8: 10 particles, plus one more 80% of the time.
     */
    private int particleCount(double amount, RandomSource random) {
        double speedScale = Math.min(getPerformanceSpeedMagnitude() / 30.0, 1.0);
        double count = amount * (0.35 + Math.sqrt(speedScale) * 0.65);
        return (int) count + (random.nextDouble() < count - (int) count ? 1 : 0);
    }

    /**
     * Defaults to the turbine's shared speed scale; it feeds both the particle throttle and the
     * thrust and airflow formulas.
     */
    protected double getPerformanceSpeedScale() {
        return EngineTurbineBlockEntity.PERFORMANCE_SPEED_SCALE;
    }

    private double getPerformanceSpeedMagnitude() {
        return Math.abs(getSpeed()) * getPerformanceSpeedScale();
    }

    /**
     * Returns 1 for every type but variable-airflow. Otherwise it interpolates 0.65 to 1.35 over
     * redstone strength: strength 7 gives 0.65 + 0.7 × 7/15 ≈ 0.977, times 1.3 while the
     * afterburner is engaged.
     */
    private double getVariableAirflowSpeedMultiplier(EngineStructure.Result structure) {
        if (structure.engineType() != EngineStructure.EngineType.VARIABLE_AIRFLOW_AFTERBURNING_TURBOFAN) {
            return 1.0;
        }
        double strength = Mth.clamp(getCombustorRedstoneStrength(), 0, 15) / 15.0;
        double multiplier = Mth.lerp(strength, VARIABLE_AIRFLOW_MIN_MULTIPLIER, VARIABLE_AIRFLOW_MAX_MULTIPLIER);
        return isAfterburnerEngaged(structure) ? multiplier * VARIABLE_AIRFLOW_AFTERBURNER_MULTIPLIER : multiplier;
    }

    private void pushEntitiesFromFixedAirflowOrigin() {
        // Pushes entities inside a cylinder that starts at the airflow origin and runs along the
        // airflow direction. It is used for fans facing along X and needs a started engine with a
        // complete core and non-zero airflow.
        double airflowTickSpeed = this.prop.getAirflowTickSpeed();
        double airflowMagnitude = Math.abs(airflowTickSpeed);
        if (this.level == null || airflowMagnitude <= 0.0 || !isEngineStartModeActive() || !getCachedStructure().coreComplete()) {
            return;
        }

        // The push length equals the behaviour's particle range, so the triple range multiplier
        // and the afterburner factor widen it too.
        double range = Math.abs(this.prop.getParticleRange());
        if (range <= 0.0) {
            return;
        }

        double radius = getRadius();
        double flowSign = Math.signum(airflowTickSpeed);
        // The geometry cache is kept in block-local space. Inside a sub-level, the origin and
        // direction are transformed to world space and the bounds are rebuilt on every call,
        // because the pose can change each tick.
        updateAirflowGeometry(range, radius, flowSign);
        Vec3 origin = this.cachedAirflowOrigin;
        Vec3 flowDirection = this.cachedAirflowDirection;
        AABB airflowBounds = this.cachedAirflowBounds;
        SubLevel subLevel = Sable.HELPER.getContaining(this.level, this.worldPosition);
        if (subLevel != null) {
            Vector3d transformedOrigin = JOMLConversion.toJOML(origin);
            Vector3d transformedDirection = JOMLConversion.toJOML(flowDirection);
            subLevel.logicalPose().transformPosition(transformedOrigin);
            subLevel.logicalPose().transformNormal(transformedDirection);
            origin = JOMLConversion.toMojang(transformedOrigin);
            flowDirection = JOMLConversion.toMojang(transformedDirection).normalize();
            airflowBounds = createAirflowBounds(origin, flowDirection, range, radius);
        }
        // Air pressure is sampled at the fan centre projected out of any sub-level and capped at 1
        // below, so thin air weakens the push but denser air never strengthens it.
        double airPressure = DimensionPhysicsData.getAirPressure(
                this.level,
                Sable.HELPER.projectOutOfSubLevel(this.level, JOMLConversion.atCenterOf(this.worldPosition))
        );

        for (Entity entity : this.level.getEntities((Entity) null, airflowBounds, AIRFLOW_ENTITY_PREDICATE)) {
            AABB entityBounds = entity.getBoundingBox();
            double relativeX = (entityBounds.minX + entityBounds.maxX) * 0.5 - origin.x;
            double relativeY = (entityBounds.minY + entityBounds.maxY) * 0.5 - origin.y;
            double relativeZ = (entityBounds.minZ + entityBounds.maxZ) * 0.5 - origin.z;
            double axialDistance = relativeX * flowDirection.x + relativeY * flowDirection.y + relativeZ * flowDirection.z;
            // The box query is coarse; this keeps only entities whose centres lie in front of the
            // origin and no farther than the range along the flow.
            if (axialDistance <= 0.0 || axialDistance > range) {
                continue;
            }

            double radialX = relativeX - flowDirection.x * axialDistance;
            double radialY = relativeY - flowDirection.y * axialDistance;
            double radialZ = relativeZ - flowDirection.z * axialDistance;
            // Drops entities whose centres are at or beyond the radius from the flow axis.
            if (radialX * radialX + radialY * radialY + radialZ * radialZ >= radius * radius) {
                continue;
            }

            // Force falls off exponentially with distance: about 0.37 at 5 blocks and 0.14 at 10.
            double layerForceScale = Math.exp(-axialDistance * 0.2);
            float entityModifier = entity.isShiftKeyDown() ? 0.125f : 1.0f;
            double forceScale = 2.2;
            double acceleration = forceScale
                    * Math.abs(airflowTickSpeed)
                    * entityModifier
                    * layerForceScale
                    * Math.min(airPressure, 1.0);
            // Moves the entity's velocity one eighth of the way toward the target flow velocity,
            // with each axis difference clamped to ±5 first, so one tick changes an axis by at
            // most 0.625.
            Vec3 previousMotion = entity.getDeltaMovement();
            entity.setDeltaMovement(
                    previousMotion.x + Mth.clamp(flowDirection.x * acceleration - previousMotion.x, -5.0, 5.0) / 8.0,
                    previousMotion.y + Mth.clamp(flowDirection.y * acceleration - previousMotion.y, -5.0, 5.0) / 8.0,
                    previousMotion.z + Mth.clamp(flowDirection.z * acceleration - previousMotion.z, -5.0, 5.0) / 8.0
            );
            // Entities carried by the airflow have their fall distance reset each tick they are
            // pushed.
            entity.fallDistance = 0.0f;
        }
    }

    private static Vec3 perpendicularA(Direction direction) {
        return direction.getAxis() == Direction.Axis.Y ? PERPENDICULAR_X : PERPENDICULAR_Y;
    }

    /**
     * Looks up the precomputed output direction for a facing without allocating.
     */
    private static Vec3 getOutputDirectionVector(Direction direction) {
        return OUTPUT_DIRECTION_VECTORS[direction.get3DDataValue()];
    }

    /**
     * Z facings keep their normal while X and Y facings are reversed: EAST (1,0,0) maps to
     * (-1,0,0) and UP maps to (0,-1,0).
     */
    private static Vec3[] createOutputDirectionVectors() {
        Vec3[] directions = new Vec3[Direction.values().length];
        for (Direction direction : Direction.values()) {
            Vec3 axial = Vec3.atLowerCornerOf(direction.getNormal());
            directions[direction.get3DDataValue()] = direction.getAxis() == Direction.Axis.Z ? axial : axial.reverse();
        }
        return directions;
    }

    /**
     * Reads FACING from the current block state on each call. When it differs from the cached
     * value, it resets the base direction, airflow origin, neighbour lookups and airflow geometry,
     * and marks the thrust direction dirty.
     */
    private Direction getCachedFacing() {
        Direction facing = getBlockState().getValue(EngineFanBlock.FACING);
        if (facing == this.cachedFacing) {
            return facing;
        }
        this.cachedFacing = facing;
        this.cachedBaseThrustDirection = getOutputDirectionVector(facing);
        this.cachedAirflowOrigin = getEngineAxisPosition(this.worldPosition, facing, ENGINE_AIRFLOW_LAYER_OFFSET);
        this.cachedVectorBearing = null;
        this.vectorBearingResolved = false;
        this.cachedExhaustCone = null;
        this.exhaustConeResolved = false;
        this.cachedBearingRevision = Long.MIN_VALUE;
        this.cachedAirflowBounds = null;
        this.cachedAirflowRange = Double.NaN;
        this.cachedAirflowRadius = Double.NaN;
        this.cachedAirflowSign = Double.NaN;
        this.thrustDirectionDirty = true;
        return facing;
    }

    /**
     * Looks for a vector bearing four blocks toward the rear. The lookup is stored even when
     * nothing is found, and the stored revision is cleared so a later comparison cannot match a
     * stale one.
     */
    private VectorBearingBlockEntity getVectorBearing() {
        if (this.level == null) return null;
        if (this.vectorBearingResolved) {
            return this.cachedVectorBearing;
        }
        Direction front = getCachedFacing();
        BlockPos bearingPos = this.worldPosition.relative(front.getOpposite(), 4);
        this.cachedVectorBearing = this.level.getBlockEntity(bearingPos) instanceof VectorBearingBlockEntity bearing ? bearing : null;
        this.vectorBearingResolved = true;
        this.cachedBearingRevision = Long.MIN_VALUE;
        return this.cachedVectorBearing;
    }

    /**
     * Looks for the exhaust cone at the same rear distance of four blocks and caches the result,
     * including a miss, until the next invalidation.
     */
    private EngineExhaustConeBlockEntity getExhaustCone() {
        if (this.level == null) return null;
        if (this.exhaustConeResolved) {
            return this.cachedExhaustCone;
        }
        Direction rear = getCachedFacing().getOpposite();
        BlockPos conePos = this.worldPosition.relative(rear, 4);
        this.cachedExhaustCone = this.level.getBlockEntity(conePos) instanceof EngineExhaustConeBlockEntity cone ? cone : null;
        this.exhaustConeResolved = true;
        return this.cachedExhaustCone;
    }

    /**
     * A turboprop reads the REVERSED block property; a turbofan or high-bypass turbofan asks its
     * exhaust cone; every other type returns false.
     */
    private boolean isReverseThrustActive(EngineStructure.Result structure) {
        if (structure.engineType() == EngineStructure.EngineType.TURBOPROP) {
            return getBlockState().getValue(EngineFanBlock.REVERSED);
        }
        if (structure.engineType() != EngineStructure.EngineType.TURBOFAN && structure.engineType() != EngineStructure.EngineType.HIGH_BYPASS_TURBOFAN) {
            return false;
        }
        EngineExhaustConeBlockEntity exhaustCone = getExhaustCone();
        return exhaustCone != null && exhaustCone.isReverseThrustActive();
    }

    /**
     * Returns true only when it recomputed. The work is skipped when nothing is dirty and the
     * bearing and its revision are unchanged. Otherwise the base direction is rotated by a running
     * bearing, then reversed for reverse thrust.
     */
    private boolean refreshThrustDirectionCache() {
        Direction facing = getCachedFacing();
        EngineStructure.Result structure = getCachedStructure();
        VectorBearingBlockEntity previousBearing = this.cachedVectorBearing;
        long previousBearingRevision = this.cachedBearingRevision;
        // Only the vectoring type consults a bearing; for other types a null bearing and
        // Long.MIN_VALUE revision are what get compared and stored.
        VectorBearingBlockEntity bearing = structure.engineType() == EngineStructure.EngineType.VECTORING_TURBOFAN
                ? getVectorBearing()
                : null;
        long bearingRevision = bearing == null ? Long.MIN_VALUE : bearing.getThrustDirectionRevision();
        if (!this.thrustDirectionDirty && bearing == previousBearing && bearingRevision == previousBearingRevision) {
            return false;
        }
        this.cachedBaseThrustDirection = getOutputDirectionVector(facing);
        this.cachedThrustDirection = this.cachedBaseThrustDirection;
        if (bearing != null && bearing.isRunning()) {
            this.cachedThrustDirection = bearing.rotateVector(this.cachedBaseThrustDirection).normalize();
        }
        if (isReverseThrustActive(structure)) {
            this.cachedThrustDirection = this.cachedThrustDirection.reverse();
        }
        this.cachedVectorBearing = bearing;
        this.cachedBearingRevision = bearingRevision;
        // The airflow direction is derived from cachedThrustDirection, so its bounds must be
        // rebuilt after any direction change.
        invalidateAirflowGeometry();
        this.thrustDirectionDirty = false;
        return true;
    }

    /**
     * Rebuilds only when the bounds are missing or the range, radius or sign differs. The
     * direction is the thrust direction times the flow sign, so negative airflow points the
     * cylinder against the thrust.
     */
    private void updateAirflowGeometry(double range, double radius, double flowSign) {
        Direction facing = getCachedFacing();
        if (this.cachedAirflowBounds != null
                && this.cachedAirflowRange == range
                && this.cachedAirflowRadius == radius
                && this.cachedAirflowSign == flowSign) {
            return;
        }

        this.cachedAirflowOrigin = getEngineAxisPosition(this.worldPosition, facing, ENGINE_AIRFLOW_LAYER_OFFSET);
        this.cachedAirflowDirection = this.cachedThrustDirection.scale(flowSign);
        this.cachedAirflowBounds = createAirflowBounds(this.cachedAirflowOrigin, this.cachedAirflowDirection, range, radius);
        this.cachedAirflowRange = range;
        this.cachedAirflowRadius = radius;
        this.cachedAirflowSign = flowSign;
    }

    /**
     * Builds the box around the segment from origin to origin + direction × range, padded by the
     * radius on every axis. Origin (0,0,0), direction (0,0,1), range 10 and radius 2 give
     * (-2,-2,-2) to (2,2,12).
     */
    private static AABB createAirflowBounds(Vec3 origin, Vec3 flowDirection, double range, double radius) {
        Vec3 end = origin.add(flowDirection.scale(range));
        return new AABB(
                Math.min(origin.x, end.x) - radius,
                Math.min(origin.y, end.y) - radius,
                Math.min(origin.z, end.z) - radius,
                Math.max(origin.x, end.x) + radius,
                Math.max(origin.y, end.y) + radius,
                Math.max(origin.z, end.z) + radius
        );
    }

    /**
     * Setting cachedFacing to null makes the next getCachedFacing treat the facing as changed and
     * reset all facing-dependent state.
     */
    private void invalidateRuntimeCaches() {
        this.cachedFacing = null;
        this.cachedVectorBearing = null;
        this.vectorBearingResolved = false;
        this.cachedExhaustCone = null;
        this.exhaustConeResolved = false;
        this.cachedBearingRevision = Long.MIN_VALUE;
        invalidateAirflowGeometry();
        this.thrustDirectionDirty = true;
    }

    private void invalidateAirflowGeometry() {
        this.cachedAirflowBounds = null;
        this.cachedAirflowRange = Double.NaN;
        this.cachedAirflowRadius = Double.NaN;
        this.cachedAirflowSign = Double.NaN;
    }

    /**
     * Does nothing before the behaviour exists. It pushes the direction to the behaviour only when
     * refreshThrustDirectionCache actually recomputed.
     */
    private void updatePropellerThrustDirection() {
        if (this.prop == null) return;
        if (refreshThrustDirectionCache()) {
            this.prop.setThrustDirection(JOMLConversion.toJOML(this.cachedThrustDirection));
        }
    }

    /**
     * Ignores the thrustDirection argument and uses the cached direction. The force is scaled
     * thrust × timeStep, applied at the block-local airflow origin 3.5 blocks to the rear, which
     * refreshThrustDirectionCache has set through getCachedFacing.
     */
    public void applyForces(ServerSubLevel subLevel, Vec3 thrustDirection, double timeStep) {
        if (isShaftPowerEngine()) return;

        refreshThrustDirectionCache();
        thrustDirection = this.cachedThrustDirection;
        double thrustScale = getScaledThrust() * timeStep;
        Vec3 thrustPosition = this.cachedAirflowOrigin;
        QueuedForceGroup forceGroup = getPropulsionForceGroup(subLevel);
        forceGroup.applyAndRecordPointForce(
                JOMLConversion.toJOML(thrustPosition),
                new Vector3d(thrustDirection.x * thrustScale, thrustDirection.y * thrustScale, thrustDirection.z * thrustScale)
        );
    }

    /**
     * Block centre plus facing normal times offset. A fan at (0,64,0) facing north with offset
     * -3.5 gives (0.5, 64.5, 4.0).
     */
    private static Vec3 getEngineAxisPosition(BlockPos fanPos, Direction front, double offset) {
        return fanPos.getCenter().add(Vec3.atLowerCornerOf(front.getNormal()).scale(offset));
    }

    /**
     * Fails loudly with IllegalStateException rather than silently dropping thrust when the
     * propulsion group is not registered.
     */
    private static QueuedForceGroup getPropulsionForceGroup(ServerSubLevel subLevel) {
        ForceGroup propulsionForceGroup = ForceGroups.REGISTRY.get(PROPULSION_FORCE_GROUP_ID);
        if (propulsionForceGroup == null) {
            throw new IllegalStateException("Unable to resolve Sable propulsion force group: " + PROPULSION_FORCE_GROUP_ID);
        }
        return subLevel.getOrCreateQueuedForceGroup(propulsionForceGroup);
    }

    /**
     * Stress impact comes straight from server config and is recorded as the last applied value.
     */
    public float calculateStressApplied() {
        float stressImpact = (float) ModConfigs.SERVER.engineFanStressImpact.getAsDouble();
        this.lastStressApplied = stressImpact;
        return stressImpact;
    }

    /**
     * Connection rules are delegated to EngineKineticConnections, using both block states and
     * positions.
     */
    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        return EngineKineticConnections.canConnect(state, this.worldPosition, otherState, other.getBlockPos());
    }

    /**
     * Rotation passes at a 1:1 ratio to a target that canConnect accepts; any other target gets 0,
     * which blocks propagation.
     */
    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff, boolean connectedViaAxes, boolean connectedViaCogs) {
        return EngineKineticConnections.canConnect(stateFrom, this.worldPosition, stateTo, target.getBlockPos()) ? 1.0F : 0.0F;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean result = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        if (this.level == null) return result;

        EngineGoggleTooltips.addFacing(tooltip, getBlockState().getValue(EngineFanBlock.FACING));

        EngineStructure.Result structure = getCachedStructure();
        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.engine_structure").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable(structure.coreComplete() ? "tooltip.aeroengineering.value.complete" : "tooltip.aeroengineering.value.incomplete")
                        .withStyle(structure.coreComplete() ? ChatFormatting.GREEN : ChatFormatting.RED)));
        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.engine_type").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable(engineTypeKey(structure.engineType()))
                        .withStyle(structure.coreComplete() ? ChatFormatting.AQUA : ChatFormatting.RED)));
        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.engine_casing").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable(structure.casingComplete() ? "tooltip.aeroengineering.value.complete" : "tooltip.aeroengineering.value.incomplete")
                        .withStyle(structure.casingComplete() ? ChatFormatting.GREEN : ChatFormatting.RED)));
        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.exhaust_nozzle").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable(structure.nozzleComplete() ? "tooltip.aeroengineering.value.complete" : "tooltip.aeroengineering.value.incomplete")
                        .withStyle(structure.nozzleComplete() ? ChatFormatting.GREEN : ChatFormatting.RED)));
        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.thrust_multiplier").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(String.format("%.2fx", getStructureMultiplier())).withStyle(ChatFormatting.AQUA)));
        return true;
    }

    @Override
    public List<EngineMonitorEntry> getMonitorEntries(boolean isPlayerSneaking) {
        if (this.level == null) return List.of();
        EngineStructure.Result structure = getCachedStructure();
        return List.of(
                EngineMonitorEntry.of("facing", Component.translatable("tooltip.aeroengineering.label.facing"),
                        Component.literal(getBlockState().getValue(EngineFanBlock.FACING).getSerializedName())),
                new EngineMonitorEntry("engine_structure", Component.translatable("tooltip.aeroengineering.label.engine_structure"),
                        Component.translatable(structure.coreComplete() ? "tooltip.aeroengineering.value.complete" : "tooltip.aeroengineering.value.incomplete"),
                        structure.coreComplete() ? ChatFormatting.GREEN : ChatFormatting.RED),
                new EngineMonitorEntry("engine_type", Component.translatable("tooltip.aeroengineering.label.engine_type"),
                        Component.translatable(engineTypeKey(structure.engineType())),
                        structure.coreComplete() ? ChatFormatting.AQUA : ChatFormatting.RED),
                new EngineMonitorEntry("engine_casing", Component.translatable("tooltip.aeroengineering.label.engine_casing"),
                        Component.translatable(structure.casingComplete() ? "tooltip.aeroengineering.value.complete" : "tooltip.aeroengineering.value.incomplete"),
                        structure.casingComplete() ? ChatFormatting.GREEN : ChatFormatting.RED),
                new EngineMonitorEntry("exhaust_nozzle", Component.translatable("tooltip.aeroengineering.label.exhaust_nozzle"),
                        Component.translatable(structure.nozzleComplete() ? "tooltip.aeroengineering.value.complete" : "tooltip.aeroengineering.value.incomplete"),
                        structure.nozzleComplete() ? ChatFormatting.GREEN : ChatFormatting.RED),
                EngineMonitorEntry.of("thrust_multiplier", Component.translatable("tooltip.aeroengineering.label.thrust_multiplier"),
                        Component.literal(String.format("%.2fx", getStructureMultiplier())))
        );
    }

    /**
     * Exhaustive switch, so adding an engine type fails to compile until it gets a key here.
     */
    private static String engineTypeKey(EngineStructure.EngineType engineType) {
        return switch (engineType) {
            case TURBOFAN -> "tooltip.aeroengineering.value.turbofan";
            case AFTERBURNING_TURBOFAN -> "tooltip.aeroengineering.value.afterburning_turbofan";
            case VARIABLE_AIRFLOW_AFTERBURNING_TURBOFAN -> "tooltip.aeroengineering.value.variable_airflow_afterburning_turbofan";
            case VECTORING_TURBOFAN -> "tooltip.aeroengineering.value.vectoring_turbofan";
            case HIGH_BYPASS_TURBOFAN -> "tooltip.aeroengineering.value.high_bypass_turbofan";
            case TURBOPROP -> "tooltip.aeroengineering.value.turboprop";
            case GAS_TURBINE -> "tooltip.aeroengineering.value.gas_turbine";
            case TURBOSHAFT -> "tooltip.aeroengineering.value.turboshaft";
            case NONE -> "tooltip.aeroengineering.value.none";
        };
    }

    /**
     * Reads the combustor on every call, at the distance EngineStructure gives for this state. A
     * missing combustor counts as strength 0, which disables thrust, airflow and particles.
     */
    private int getCombustorRedstoneStrength() {
        if (this.level == null) return 0;
        Direction front = getBlockState().getValue(EngineFanBlock.FACING);
        BlockPos combustorPos = this.worldPosition.relative(
                front.getOpposite(),
                EngineStructure.getCombustorDistanceFromIntake(getBlockState())
        );
        return this.level.getBlockEntity(combustorPos) instanceof EngineCombustorBlockEntity combustor
                ? combustor.getRedstoneStrength()
                : 0;
    }

    /**
     * Static helpers that always use the fixed normal turbofan profile, whose beam length equals
     * the full-strength end of the turbofan range.
     */
    public static double getTurbofanParticleRadiusRatio(RandomSource random, double beamFraction) {
        return normalTurbofanParticleProfile().radiusRatio(random, beamFraction);
    }

    public static double getTurbofanParticleRadiusAt(double beamFraction) {
        return normalTurbofanParticleProfile().radiusAt(beamFraction);
    }

    public static EngineAirFlowParticleData createTurbofanParticleData(RandomSource random, double radiusRatio, double beamFraction) {
        return normalTurbofanParticleProfile().createData(random, radiusRatio, beamFraction);
    }

    /**
     * Builds the turbofan profile from explicit flags: complete casing and nozzle give TURBOFAN
     * with beam length 0.70 to 1.85 over redstone strength, and anything else gives LEAKY.
     */
    public static ParticleProfile getTurbofanParticleProfile(boolean casingComplete, boolean nozzleComplete, int combustorStrength) {
        double strength = Mth.clamp(combustorStrength, 0, 15) / 15.0;
        if (casingComplete && nozzleComplete) {
            return new ParticleProfile(
                    16.0,
                    0.90,
                    0.052,
                    Mth.lerp(strength, 0.70, 1.85),
                    0.20f,
                    0.52f,
                    24,
                    ParticleProfile.Mode.TURBOFAN
            );
        }

        return new ParticleProfile(
                8.0,
                0.55,
                0.035,
                Mth.lerp(strength, 0.45, 1.05),
                0.14f,
                0.42f,
                18,
                ParticleProfile.Mode.LEAKY
        );
    }

    /**
     * Same idea for afterburning engines: with casing and nozzle complete, afterburning selects
     * AFTERBURNING and otherwise WARM_IDLE; incomplete engines get LEAKY.
     */
    public static ParticleProfile getAfterburningTurbofanParticleProfile(
            boolean casingComplete,
            boolean nozzleComplete,
            boolean afterburning,
            int combustorStrength
    ) {
        double strength = Mth.clamp(combustorStrength, 0, 15) / 15.0;
        if (casingComplete && nozzleComplete) {
            if (afterburning) {
                return new ParticleProfile(
                        34.0,
                        1.35,
                        0.105,
                        Mth.lerp(strength, 1.25, ParticleProfile.MAX_AFTERBURNING_BEAM_LENGTH),
                        0.32f,
                        0.70f,
                        20,
                        ParticleProfile.Mode.AFTERBURNING
                );
            }

            return new ParticleProfile(
                    18.0,
                    0.95,
                    0.062,
                    Mth.lerp(strength, 0.80, 2.05),
                    0.22f,
                    0.56f,
                    24,
                    ParticleProfile.Mode.WARM_IDLE
            );
        }

        return new ParticleProfile(
                8.0,
                0.55,
                0.035,
                Mth.lerp(strength, 0.45, 1.05),
                0.14f,
                0.42f,
                18,
                ParticleProfile.Mode.LEAKY
        );
    }

    /**
     * Beam length fixed at 1.85, with no redstone scaling.
     */
    private static ParticleProfile normalTurbofanParticleProfile() {
        return new ParticleProfile(
                16.0,
                0.90,
                0.052,
                1.85,
                0.20f,
                0.52f,
                24,
                ParticleProfile.Mode.TURBOFAN
        );
    }

    /**
     * Particle tuning for one visual mode. radiusScale only shrinks the plume for the
     * variable-airflow type; the eight-argument constructor sets it to 1.
     */
    public record ParticleProfile(double baseAmount, double speedMultiplier, double swirl, double beamLength, float alpha, float scale, int lifetime, Mode mode, double radiusScale) {
        /**
         * Upper end of the afterburning beam length, reached at redstone strength 15.
         */
        private static final double MAX_AFTERBURNING_BEAM_LENGTH = 3.1333333333333333;
        /**
         * Plume diameter the variable-airflow type narrows to at full redstone strength.
         */
        private static final double MIN_VARIABLE_AIRFLOW_DIAMETER = 1.9;

        public ParticleProfile(double baseAmount, double speedMultiplier, double swirl, double beamLength, float alpha, float scale, int lifetime, Mode mode) {
            this(baseAmount, speedMultiplier, swirl, beamLength, alpha, scale, lifetime, mode, 1.0);
        }

        /**
         * Checks in order: complete casing and nozzle first, then the variable-airflow type with
         * its narrowing radius, then afterburning, then idle afterburning types, then plain
         * turbofan. Anything incomplete is LEAKY. A turbofan at strength 0 has beam length 0.70,
         * and at 15 has 1.85.
         */
        static ParticleProfile from(EngineStructure.Result structure, boolean afterburning, int combustorStrength) {
            double strength = Mth.clamp(combustorStrength, 0, 15) / 15.0;
            if (structure.casingComplete() && structure.nozzleComplete()) {
                if (structure.engineType() == EngineStructure.EngineType.VARIABLE_AIRFLOW_AFTERBURNING_TURBOFAN) {
                    if (afterburning) {
                        return new ParticleProfile(
                                34.0,
                                1.35,
                                0.105,
                                Mth.lerp(strength, 1.25, MAX_AFTERBURNING_BEAM_LENGTH),
                                0.32f,
                                0.70f,
                                20,
                                ParticleProfile.Mode.AFTERBURNING,
                                variableAirflowRadiusScale(strength, ParticleProfile.Mode.AFTERBURNING)
                        );
                    }

                    return new ParticleProfile(
                            18.0,
                            0.95,
                            0.062,
                            Mth.lerp(strength, 0.80, 2.05),
                            0.22f,
                            0.56f,
                            24,
                            ParticleProfile.Mode.WARM_IDLE,
                            variableAirflowRadiusScale(strength, ParticleProfile.Mode.WARM_IDLE)
                    );
                }

                if (afterburning) {
                    return new ParticleProfile(
                            34.0,
                            1.35,
                            0.105,
                            Mth.lerp(strength, 1.25, MAX_AFTERBURNING_BEAM_LENGTH),
                            0.32f,
                            0.70f,
                            20,
                            ParticleProfile.Mode.AFTERBURNING
                    );
                }
                if (isAfterburningEngineType(structure.engineType())) {
                    return new ParticleProfile(
                            18.0,
                            0.95,
                            0.062,
                            Mth.lerp(strength, 0.80, 2.05),
                            0.22f,
                            0.56f,
                            24,
                            ParticleProfile.Mode.WARM_IDLE
                    );
                }

                return new ParticleProfile(
                        16.0,
                        0.90,
                        0.052,
                        Mth.lerp(strength, 0.70, 1.85),
                        0.20f,
                        0.52f,
                        24,
                        ParticleProfile.Mode.TURBOFAN
                );
            }

            return new ParticleProfile(
                    8.0,
                    0.55,
                    0.035,
                    Mth.lerp(strength, 0.45, 1.05),
                    0.14f,
                    0.42f,
                    18,
                    ParticleProfile.Mode.LEAKY
            );
        }

        /**
         * The square root of a uniform value spreads points evenly over a disc's area, and a
         * factor widens the disc toward the beam end. About 54% of afterburning particles fill a
         * narrow core; the rest sit in a ring from 0.38 to 0.98 of the radius.
         */
        public double radiusRatio(RandomSource random, double beamFraction) {
            return switch (this.mode) {
                case LEAKY -> Math.sqrt(random.nextDouble()) * (0.72 + beamFraction * 0.18);
                case TURBOFAN -> Math.sqrt(random.nextDouble()) * (0.86 + beamFraction * 0.10);
                case WARM_IDLE -> Math.sqrt(random.nextDouble()) * (0.90 + beamFraction * 0.08);
                case AFTERBURNING -> random.nextDouble() < 0.54
                        ? Math.sqrt(random.nextDouble()) * (0.64 + beamFraction * 0.12)
                        : (0.38 + Math.sqrt(random.nextDouble()) * 0.60) * (0.92 + beamFraction * 0.06);
            };
        }

        /**
         * Linear taper from a wide start to a narrower end, times radiusScale; a TURBOFAN particle
         * halfway along gets 1.135.
         */
        public double radiusAt(double beamFraction) {
            return switch (this.mode) {
                case LEAKY -> radiusScale * Mth.lerp(beamFraction, 1.15, 0.55);
                case TURBOFAN -> radiusScale * Mth.lerp(beamFraction, 1.55, 0.72);
                case WARM_IDLE -> radiusScale * Mth.lerp(beamFraction, 1.60, 0.82);
                case AFTERBURNING -> radiusScale * Mth.lerp(beamFraction, 1.70, 0.64);
            };
        }

        /**
         * Interpolates from 1 at strength 0 down to the scale where the start radius equals half
         * the minimum diameter. For AFTERBURNING that is 0.95 / 1.70 ≈ 0.559, so the plume starts
         * 1.9 blocks wide at full strength.
         */
        private static double variableAirflowRadiusScale(double strength, Mode mode) {
            double baseRadius = mode == Mode.AFTERBURNING ? 1.70 : 1.60;
            double minimumScale = MIN_VARIABLE_AIRFLOW_DIAMETER / 2.0 / baseRadius;
            return Mth.lerp(strength, 1.0, minimumScale);
        }

        /**
         * Size shrinks from a mode-specific start toward 1.0 along the beam, with a small growth
         * term and ±14% jitter. Alpha is clamped to 0.06–0.50. Lifetime is the base ±2 plus
         * (int)(beamFraction × 4), and never under 8 ticks.
         */
        public EngineAirFlowParticleData createData(RandomSource random, double radiusRatio, double beamFraction) {
            Color color = color(random, radiusRatio, beamFraction);
            float sizeJitter = 0.82f + random.nextFloat() * 0.28f;
            float startSize = (float) Mth.lerp(beamFraction, switch (this.mode) {
                case LEAKY -> 1.55;
                case TURBOFAN -> 1.90;
                case WARM_IDLE -> 1.95;
                case AFTERBURNING -> 2.18;
            }, 1.0);
            float distanceSize = (float) (startSize + beamFraction * switch (this.mode) {
                case LEAKY -> 0.08;
                case TURBOFAN -> 0.04;
                case WARM_IDLE -> 0.08;
                case AFTERBURNING -> 0.12;
            });
            int lifeJitter = random.nextInt(5) - 2;
            return new EngineAirFlowParticleData(
                    color.red(),
                    color.green(),
                    color.blue(),
                    Mth.clamp(this.alpha * (0.90f + random.nextFloat() * 0.22f), 0.06f, 0.50f),
                    this.scale * sizeJitter * distanceSize,
                    Math.max(8, this.lifetime + lifeJitter + (int) (beamFraction * 4.0)),
                    false
            );
        }

        /**
         * Each mode mixes between two colours by a random amount biased by radius or beam
         * position. Turbofan, warm idle and afterburning give inner particles a different palette
         * from outer ones.
         */
        private Color color(RandomSource random, double radiusRatio, double beamFraction) {
            return switch (this.mode) {
                case LEAKY -> mix(0.42f, 0.44f, 0.46f, 0.68f, 0.70f, 0.72f,
                        (float) Math.min(1.0, random.nextFloat() + beamFraction * 0.18));
                case TURBOFAN -> radiusRatio < 0.45
                        ? mix(0.62f, 0.78f, 0.95f, 0.90f, 0.96f, 1.0f,
                        (float) Math.max(0.0, random.nextFloat() - beamFraction * 0.15))
                        : mix(0.52f, 0.56f, 0.58f, 0.74f, 0.76f, 0.76f,
                        (float) Math.min(1.0, random.nextFloat() + beamFraction * 0.22));
                case WARM_IDLE -> radiusRatio < 0.55
                        ? mix(0.86f, 0.90f, 0.92f, 1.0f, 0.78f, 0.42f,
                        (float) Math.min(1.0, random.nextFloat() + radiusRatio * 0.25))
                        : mix(0.58f, 0.52f, 0.45f, 0.94f, 0.62f, 0.30f,
                        (float) Math.min(1.0, random.nextFloat() + beamFraction * 0.20));
                case AFTERBURNING -> {
                    float roll = random.nextFloat();
                    // Afterburning uses one roll across three bands: for inner particles in the
                    // first 72% of the beam, a roll below 0.48 gives the inner palette; other
                    // rolls below 0.88 give the warm palette; the rest give the grey palette.
                    yield roll < 0.48f && radiusRatio < 0.42 && beamFraction < 0.72
                            ? mix(0.28f, 0.56f, 1.0f, 0.86f, 0.96f, 1.0f,
                            (float) Math.min(1.0, random.nextFloat() + (1.0 - radiusRatio) * 0.20))
                            : roll < 0.88f
                            ? mix(1.0f, 0.46f, 0.08f, 1.0f, 0.86f, 0.22f,
                            (float) Math.min(1.0, random.nextFloat() + radiusRatio * 0.28))
                            : mix(0.34f, 0.32f, 0.30f, 0.68f, 0.62f, 0.52f,
                            (float) Math.min(1.0, random.nextFloat() + beamFraction * 0.20));
                }
            };
        }

        /**
         * Per-channel linear interpolation from the first colour (amount 0) to the second (amount
         * 1).
         */
        private static Color mix(float r1, float g1, float b1, float r2, float g2, float b2, float amount) {
            return new Color(Mth.lerp(amount, r1, r2), Mth.lerp(amount, g1, g2), Mth.lerp(amount, b1, b2));
        }

        public enum Mode {
            LEAKY,
            TURBOFAN,
            WARM_IDLE,
            AFTERBURNING
        }

        private record Color(float red, float green, float blue) {
        }
    }

    /**
     * Uses the visual check, which only needs received strength, so particle range, speed and
     * amount change with the afterburner even when the thrust check would fail.
     */
    private double getAfterburnerParticleMultiplier(double normal, double afterburning) {
        if (this.level == null) return normal;
        return isAfterburnerVisuallyEngaged(getCachedStructure()) ? afterburning : normal;
    }

    /**
     * Memoised per game tick. It is 0 unless the core is complete, the engine is started, the
     * combustor is powered and the type is not shaft power. Complete casing gives 1, otherwise the
     * incomplete-casing config value; a complete nozzle multiplies in its factor; afterburning
     * types take the active or inactive factor. With nozzle 1.2 and active afterburner 1.5 the
     * result is 1.8.
     */
    private double getStructureMultiplier() {
        if (this.level == null) return 0;
        long gameTime = this.level.getGameTime();
        if (this.cachedStructureGameTime == gameTime) {
            return this.cachedStructureMultiplier;
        }
        EngineStructure.Result structure = getCachedStructure();
        if (!structure.coreComplete() || !isEngineStartModeActive() || !isCombustorProducingPower()) {
            this.cachedStructureGameTime = gameTime;
            this.cachedStructureMultiplier = 0;
            return 0.0;
        }
        if (isShaftPowerEngineType(structure.engineType())) {
            this.cachedStructureGameTime = gameTime;
            this.cachedStructureMultiplier = 0.0;
            return 0.0;
        }
        double multiplier = structure.casingComplete()
                ? 1.0
                : ModConfigs.SERVER.incompleteCasingMultiplier.getAsDouble();
        if (structure.casingComplete() && structure.nozzleComplete()) {
            multiplier *= ModConfigs.SERVER.completeNozzleMultiplier.getAsDouble();
        }
        // Engaging requires complete casing and nozzle, so an afterburning type with incomplete
        // casing always takes the inactive factor.
        if (isAfterburningEngineType(structure.engineType())) {
            multiplier *= isAfterburnerEngaged(structure)
                    ? ModConfigs.SERVER.activeAfterburnerMultiplier.getAsDouble()
                    : ModConfigs.SERVER.inactiveAfterburnerMultiplier.getAsDouble();
        }
        this.cachedStructureGameTime = gameTime;
        this.cachedStructureMultiplier = multiplier;
        return this.cachedStructureMultiplier;
    }

    private boolean isEngineStartModeActive() {
        // Delegates to EngineStructure for this fan's position and state, and is false while there
        // is no level.
        return this.level != null && EngineStructure.isStartModeActiveFromFan(this.level, this.worldPosition, getBlockState());
    }

    private boolean isCombustorProducingPower() {
        return getCombustorRedstoneStrength() > 0;
    }

    private boolean isShaftPowerEngine() {
        return isShaftPowerEngineType(getCachedStructure().engineType());
    }

    /**
     * These two types deliver shaft power only, so thrust, airflow, particles and force
     * application all stop for them.
     */
    private static boolean isShaftPowerEngineType(EngineStructure.EngineType engineType) {
        return engineType == EngineStructure.EngineType.GAS_TURBINE
                || engineType == EngineStructure.EngineType.TURBOSHAFT;
    }

    /**
     * Thrust-side check: needs an afterburning type with complete casing and nozzle. A vectoring
     * type with a running bearing reads the bearing's received strength; otherwise the afterburner
     * block is five blocks behind for vectoring and four for other types, and must report an
     * active signal.
     */
    private boolean isAfterburnerEngaged(EngineStructure.Result structure) {
        if (this.level == null || !isAfterburningEngineType(structure.engineType()) || !structure.casingComplete() || !structure.nozzleComplete()) {
            return false;
        }

        Direction front = getBlockState().getValue(EngineFanBlock.FACING);
        if (structure.engineType() == EngineStructure.EngineType.VECTORING_TURBOFAN) {
            VectorBearingBlockEntity bearing = getVectorBearing();
            if (bearing != null && bearing.isRunning()) {
                return bearing.getAfterburnerReceivedStrength() > 0;
            }
        }

        int afterburnerDistance = structure.engineType() == EngineStructure.EngineType.VECTORING_TURBOFAN ? 5 : 4;
        BlockPos afterburnerPos = this.worldPosition.relative(front.getOpposite(), afterburnerDistance);
        return this.level.getBlockEntity(afterburnerPos) instanceof EngineAfterburnerBlockEntity afterburner
                && afterburner.isAfterburnerSignalActive();
    }

    /**
     * Visual-side check: it does not require casing or nozzle, and for the vectoring type it reads
     * any found bearing whether or not it is running. Otherwise it needs the afterburner block's
     * received strength above zero.
     */
    private boolean isAfterburnerVisuallyEngaged(EngineStructure.Result structure) {
        if (this.level == null || !isAfterburningEngineType(structure.engineType())) {
            return false;
        }

        Direction front = getBlockState().getValue(EngineFanBlock.FACING);
        if (structure.engineType() == EngineStructure.EngineType.VECTORING_TURBOFAN) {
            VectorBearingBlockEntity bearing = getVectorBearing();
            if (bearing != null) {
                return bearing.getAfterburnerReceivedStrength() > 0;
            }
        }

        int afterburnerDistance = structure.engineType() == EngineStructure.EngineType.VECTORING_TURBOFAN ? 5 : 4;
        BlockPos afterburnerPos = this.worldPosition.relative(front.getOpposite(), afterburnerDistance);
        return this.level.getBlockEntity(afterburnerPos) instanceof EngineAfterburnerBlockEntity afterburner
                && afterburner.getReceivedStrength() > 0;
    }

    /**
     * True only for a started, turning engine with a complete core whose afterburner is producing
     * thrust.
     */
    public boolean areAfterburnerParticlesActive() {
        if (this.level == null || !isEngineStartModeActive() || Math.abs(getSpeed()) <= 0.01f) {
            return false;
        }

        EngineStructure.Result structure = getCachedStructure();
        return structure.coreComplete() && isAfterburnerProducingThrust(structure);
    }

    private boolean isAfterburnerProducingThrust(EngineStructure.Result structure) {
        return Math.abs(getSpeed()) > 0.01f && isAfterburnerEngaged(structure);
    }

    /**
     * Reports the bearing's strength for a vectoring type when a bearing is found, otherwise the
     * afterburner block's received strength, or 0 when particles are inactive.
     */
    public int getAfterburnerEffectStrength() {
        if (this.level == null) return 0;
        EngineStructure.Result structure = getCachedStructure();
        if (!areAfterburnerParticlesActive()) return 0;
        if (structure.engineType() == EngineStructure.EngineType.VECTORING_TURBOFAN) {
            VectorBearingBlockEntity bearing = getVectorBearing();
            if (bearing != null) {
                return bearing.getAfterburnerReceivedStrength();
            }
        }
        BlockPos afterburnerPos = getAfterburnerEffectPosition();
        return this.level.getBlockEntity(afterburnerPos) instanceof EngineAfterburnerBlockEntity afterburner
                ? afterburner.getReceivedStrength()
                : 0;
    }

    /**
     * Five blocks to the rear for the vectoring type and four for the others, matching the
     * afterburner lookups above.
     */
    public BlockPos getAfterburnerEffectPosition() {
        Direction rear = getBlockState().getValue(EngineFanBlock.FACING).getOpposite();
        EngineStructure.Result structure = getCachedStructure();
        int distance = structure.engineType() == EngineStructure.EngineType.VECTORING_TURBOFAN ? 5 : 4;
        return this.worldPosition.relative(rear, distance);
    }

    /**
     * Returns the cached result unless it is dirty or at least 20 ticks old; evaluated at tick
     * 100, it is reused through tick 119 and re-evaluated at 120. A fresh evaluation marks the
     * thrust direction dirty, forces new bearing and cone lookups and clears the structure
     * multiplier memo.
     */
    public EngineStructure.Result getCachedStructure() {
        if (this.level == null) return this.cachedStructure;
        long gameTime = this.level.getGameTime();
        if (!this.structureDirty && gameTime - this.cachedStructureRefreshTime < STRUCTURE_REFRESH_INTERVAL) {
            return this.cachedStructure;
        }
        this.cachedStructure = EngineStructure.evaluate(this.level, this.worldPosition, getBlockState());
        // Turbofan, high-bypass turbofan and turboprop use the configured turbofan airflow
        // multiplier; every other type uses 1.
        this.cachedAirflowMultiplier = this.cachedStructure.engineType() == EngineStructure.EngineType.TURBOFAN
                || this.cachedStructure.engineType() == EngineStructure.EngineType.HIGH_BYPASS_TURBOFAN
                || this.cachedStructure.engineType() == EngineStructure.EngineType.TURBOPROP
                ? ModConfigs.SERVER.turbofanAirflowMultiplier.getAsDouble()
                : 1.0;
        this.cachedStructureRefreshTime = gameTime;
        this.structureDirty = false;
        this.thrustDirectionDirty = true;
        this.vectorBearingResolved = false;
        this.cachedExhaustCone = null;
        this.exhaustConeResolved = false;
        this.cachedStructureGameTime = Long.MIN_VALUE;
        return this.cachedStructure;
    }

    /**
     * Clears every structure-dependent cache so the next access re-evaluates, then tells the
     * turbine and afterburner behind the fan to drop their own caches.
     */
    public void markStructureDirty() {
        this.structureDirty = true;
        this.thrustDirectionDirty = true;
        this.cachedVectorBearing = null;
        this.vectorBearingResolved = false;
        this.cachedExhaustCone = null;
        this.exhaustConeResolved = false;
        this.cachedBearingRevision = Long.MIN_VALUE;
        invalidateAirflowGeometry();
        this.cachedStructureGameTime = Long.MIN_VALUE;
        markConnectedTurbineDirty();
    }

    /**
     * The turbine is looked up three blocks toward the rear and the afterburner four; missing
     * blocks are skipped.
     */
    private void markConnectedTurbineDirty() {
        if (this.level == null) return;
        Direction rear = this.getBlockState().getValue(EngineFanBlock.FACING).getOpposite();
        BlockPos turbinePos = this.worldPosition.relative(rear, 3);
        if (this.level.getBlockEntity(turbinePos) instanceof EngineTurbineBlockEntity turbine) {
            turbine.markTurbineDirty();
        }
        BlockPos afterburnerPos = this.worldPosition.relative(rear, 4);
        if (this.level.getBlockEntity(afterburnerPos) instanceof EngineAfterburnerBlockEntity afterburner) {
            afterburner.markNozzleCacheDirty();
        }
    }

    /**
     * Exactly three types count as afterburning, and vectoring is one of them, which is why the
     * afterburner checks handle its bearing.
     */
    private static boolean isAfterburningEngineType(EngineStructure.EngineType engineType) {
        return engineType == EngineStructure.EngineType.AFTERBURNING_TURBOFAN
                || engineType == EngineStructure.EngineType.VARIABLE_AIRFLOW_AFTERBURNING_TURBOFAN
                || engineType == EngineStructure.EngineType.VECTORING_TURBOFAN;
    }
}
