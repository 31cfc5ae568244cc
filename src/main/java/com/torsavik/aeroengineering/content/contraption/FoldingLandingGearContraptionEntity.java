/*
 * Moves a landing-gear contraption through a fold driven by one progress value, kept in the
 * inherited angle, which becomes two rotations. The first is a twist about the bearing's axis; the
 * second is a fold about the axis perpendicular to both the bearing facing and the retraction
 * direction. The same twist-then-fold order drives point rotation, the collision matrix, the
 * structure transform that places blocks back, and the client render transform, and
 * reverseRotation undoes it in the opposite order. The bearing facing and retraction direction are
 * saved to NBT and normalised whenever they are set or loaded. Disassembly places blocks on the
 * server, which sends a packet so tracking clients move colliding entities with the same progress
 * and directions.
 */
package com.torsavik.aeroengineering.content.contraption;

import com.torsavik.aeroengineering.content.network.FoldingLandingGearDisassemblyPacket;
import com.torsavik.aeroengineering.registry.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.IControlContraption;
import com.simibubi.create.content.contraptions.OrientedContraptionEntity;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.foundation.collision.Matrix3d;

import dev.engine_room.flywheel.lib.transform.TransformStack;

import java.util.List;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

public class FoldingLandingGearContraptionEntity extends ControlledContraptionEntity {
    private Direction bearingFacing = Direction.DOWN;
    /**
     * Kept off the bearing's axis: configureMotion and readAdditional replace a parallel value so
     * the fold-axis cross product is never zero.
     */
    private Direction retractionDirection = Direction.NORTH;
    /**
     * Set by the first accepted disassemble call, so later or nested calls return at the guard.
     */
    private boolean disassembling;

    public FoldingLandingGearContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static FoldingLandingGearContraptionEntity create(Level level, IControlContraption controller,
                                                             Contraption contraption, Direction bearingFacing,
                                                             Direction retractionDirection) {
        FoldingLandingGearContraptionEntity entity = new FoldingLandingGearContraptionEntity(
                ModEntities.FOLDING_LANDING_GEAR_CONTRAPTION.get(),
                level
        );
        // The controller position and contraption are set before motion is configured. The
        // retraction direction is normalised, so the stored value can differ from the argument.
        entity.controllerPos = controller.getBlockPosition();
        entity.setContraption(contraption);
        entity.configureMotion(bearingFacing, retractionDirection);
        return entity;
    }

    public void configureMotion(Direction bearingFacing, Direction retractionDirection) {
        this.bearingFacing = bearingFacing;
        this.retractionDirection = normalizeRetractionDirection(bearingFacing, retractionDirection);
    }

    public void setFoldProgress(float progress) {
        // The progress goes straight to setAngle and is used as degrees for both the twist and the
        // fold.
        this.setAngle(progress);
    }

    @Override
    protected void readAdditional(CompoundTag compound, boolean spawnPacket) {
        super.readAdditional(compound, spawnPacket);
        // Missing keys keep the current values. Normalisation runs again afterwards because a
        // stored pair may be parallel.
        if (compound.contains("LandingGearFacing")) {
            bearingFacing = Direction.from3DDataValue(compound.getInt("LandingGearFacing"));
        }
        if (compound.contains("LandingGearRetractionDirection")) {
            retractionDirection = Direction.from3DDataValue(compound.getInt("LandingGearRetractionDirection"));
        }
        retractionDirection = normalizeRetractionDirection(bearingFacing, retractionDirection);
    }

    @Override
    protected void writeAdditional(CompoundTag compound, HolderLookup.Provider registries, boolean spawnPacket) {
        super.writeAdditional(compound, registries, spawnPacket);
        compound.putInt("LandingGearFacing", bearingFacing.get3DDataValue());
        compound.putInt("LandingGearRetractionDirection", retractionDirection.get3DDataValue());
    }

    @Override
    public ContraptionRotationState getRotationState() {
        // Built from the current angle, not an interpolated one, with both axis-angle pairs in
        // twist-then-fold order.
        float progress = this.getAngle(1);
        return new CompoundRotationState(getTwistAxis(), getTwistAngle(progress), getFoldAxis(), getFoldAngle(progress));
    }

    @Override
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        float progress = this.getAngle(partialTicks);
        // Twist first, then fold. reverseRotation applies the negated fold before the negated
        // twist, so the two methods are inverses.
        localPos = VecHelper.rotate(localPos, getTwistAngle(progress), getTwistAxis());
        return VecHelper.rotate(localPos, getFoldAngle(progress), getFoldAxis());
    }

    @Override
    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        float progress = this.getAngle(partialTicks);
        localPos = VecHelper.rotate(localPos, -getFoldAngle(progress), getFoldAxis());
        return VecHelper.rotate(localPos, -getTwistAngle(progress), getTwistAxis());
    }

    @Override
    protected StructureTransform makeStructureTransform() {
        // Half a block is added before BlockPos.containing floors each coordinate. For example, an
        // anchor vector of (2.6, 64.0, -3.0) gives offset (3, 64, -3).
        BlockPos offset = BlockPos.containing(getAnchorVec().add(0.5, 0.5, 0.5));
        float progress = this.getAngle(1);
        return new CompoundStructureTransform(offset, getTwistAxis(), getTwistAngle(progress), getFoldAxis(), getFoldAngle(progress));
    }

    @Override
    public void disassemble() {
        if (!isAlive() || contraption == null || disassembling) {
            return;
        }

        // The flag is set before the packet is sent and blocks are placed, so any call made during
        // disassembly returns at the guard.
        disassembling = true;
        float progress = this.getAngle(1);
        // Only the server sends the packet, and the progress it sends is the same value the
        // transform below is built from.
        if (!level().isClientSide) {
            PacketDistributor.sendToPlayersTrackingEntity(
                    this,
                    new FoldingLandingGearDisassemblyPacket(getId(), progress, bearingFacing, retractionDirection)
            );
        }

        disassembleWithTransform(makeStructureTransform());
    }

    public void disassembleFromPacket(float progress, Direction bearingFacing, Direction retractionDirection) {
        // Runs only on the client and places no blocks; it only moves colliding entities to match
        // the server's transform.
        if (!level().isClientSide || !isAlive() || contraption == null) {
            return;
        }

        configureMotion(bearingFacing, retractionDirection);
        // Setting both prevAngle and angle makes getAngle return progress at any partial tick, so
        // makeStructureTransform matches the one the server built.
        prevAngle = progress;
        angle = progress;
        moveCollidedEntitiesOnDisassembly(makeStructureTransform());
    }

    private void disassembleWithTransform(StructureTransform transform) {
        Contraption disassembledContraption = contraption;
        if (disassembledContraption == null) {
            return;
        }

        // The passengers are snapshotted before the contraption is stopped and passengers are
        // placed, so the loop below walks a fixed list.
        List<Entity> passengers = List.copyOf(getPassengers());
        disassembledContraption.stop(level());
        disassembledContraption.addBlocksToWorld(level(), transform);
        disassembledContraption.addPassengersToWorld(level(), transform, passengers);

        // Oriented contraption passengers that have a recorded bearing position are moved to that
        // position after the transform and then disassembled themselves. All other passengers are
        // skipped.
        for (Entity passenger : passengers) {
            if (!(passenger instanceof OrientedContraptionEntity orientedContraption)) {
                continue;
            }

            BlockPos connectedPos = disassembledContraption.getBearingPosOf(passenger.getUUID());
            if (connectedPos == null) {
                continue;
            }

            BlockPos transformed = transform.apply(connectedPos);
            orientedContraption.setPos(transformed.getX(), transformed.getY(), transformed.getZ());
            orientedContraption.disassemble();
        }

        moveCollidedEntitiesOnDisassembly(transform);

        // Cleared only if the field still refers to the contraption disassembled here.
        if (contraption == disassembledContraption) {
            contraption = null;
        }

        discard();
        ejectPassengers();
    }

    private void moveCollidedEntitiesOnDisassembly(StructureTransform transform) {
        // Walks a copy of the keys. Each entity's position is taken into contraption space at
        // partial tick 0, run through the transform, and raised by 1/16 of a block.
        for (Entity collidingEntity : List.copyOf(collidingEntities.keySet())) {
            Vec3 localPosition = toLocalVector(collidingEntity.position(), 0);
            Vec3 transformed = transform.apply(localPosition);
            // Clients set the position directly, while the server uses teleportTo.
            if (level().isClientSide) {
                collidingEntity.setPos(transformed.x, transformed.y + 1f / 16, transformed.z);
            } else {
                collidingEntity.teleportTo(transformed.x, transformed.y + 1f / 16, transformed.z);
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void applyLocalTransforms(PoseStack matrixStack, float partialTicks) {
        // Same twist-then-fold order as applyRotation, applied around the block center.
        float progress = this.getAngle(partialTicks);
        TransformStack.of(matrixStack)
                .nudge(getId())
                .center()
                .rotateDegrees(getTwistAngle(progress), getTwistAxis())
                .rotateDegrees(getFoldAngle(progress), getFoldAxis())
                .uncenter();
    }

    public Direction.Axis getFoldAxis() {
        return getFoldAxisDirection().getAxis();
    }

    public Direction.Axis getTwistAxis() {
        return bearingFacing.getAxis();
    }

    public float getFoldAngle(float progress) {
        // The sign comes from the fold direction's axis direction: positive for EAST, UP or SOUTH,
        // negative otherwise.
        return progress * getFoldAxisDirection().getAxisDirection().getStep();
    }

    public float getTwistAngle(float progress) {
        // Signed like the fold angle, so a bearing facing DOWN gives -progress.
        return progress * bearingFacing.getAxisDirection().getStep();
    }

    // The fold axis is the cross product of the bearing facing and the retraction direction.
    private Direction getFoldAxisDirection() {
        int facingX = bearingFacing.getStepX();
        int facingY = bearingFacing.getStepY();
        int facingZ = bearingFacing.getStepZ();
        int retractX = retractionDirection.getStepX();
        int retractY = retractionDirection.getStepY();
        int retractZ = retractionDirection.getStepZ();

        // Example: bearing DOWN (0,-1,0) with retraction NORTH (0,0,-1) gives cross (1,0,0). That
        // makes the fold direction EAST, the fold axis X and the fold angle +progress, while the
        // twist angle is -progress. Normalisation keeps the two inputs on different axes, so the
        // cross product is always a unit axis vector and getNearest returns it exactly.
        int crossX = facingY * retractZ - facingZ * retractY;
        int crossY = facingZ * retractX - facingX * retractZ;
        int crossZ = facingX * retractY - facingY * retractX;

        return Direction.getNearest(crossX, crossY, crossZ);
    }

    private static Direction normalizeRetractionDirection(Direction bearingFacing, Direction retractionDirection) {
        // A retraction on the bearing's axis would give a zero cross product. It is replaced by
        // NORTH for a vertical bearing or UP for a horizontal one, so bearing DOWN with retraction
        // UP becomes NORTH.
        if (retractionDirection.getAxis() != bearingFacing.getAxis()) {
            return retractionDirection;
        }

        return bearingFacing.getAxis() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;
    }

    private static Matrix3d axisRotation(Direction.Axis axis, float angle) {
        // The angle is negated before it is turned into radians for the matrix of the given axis.
        float radians = AngleHelper.rad(-angle);
        return switch (axis) {
            case X -> new Matrix3d().asXRotation(radians);
            case Y -> new Matrix3d().asYRotation(radians);
            case Z -> new Matrix3d().asZRotation(radians);
        };
    }

    /**
     * Collision rotation made of two axis rotations applied in a fixed order, first then second.
     */
    private static class CompoundRotationState extends ContraptionRotationState {
        private final Direction.Axis firstAxis;
        private final float firstAngle;
        private final Direction.Axis secondAxis;
        private final float secondAngle;

        private CompoundRotationState(Direction.Axis firstAxis, float firstAngle, Direction.Axis secondAxis, float secondAngle) {
            this.firstAxis = firstAxis;
            this.firstAngle = firstAngle;
            this.secondAxis = secondAxis;
            this.secondAngle = secondAngle;
        }

        @Override
        public Matrix3d asMatrix() {
            // Identity multiplied by the first rotation and then the second, in that order.
            return new Matrix3d()
                    .asIdentity()
                    .multiply(axisRotation(firstAxis, firstAngle))
                    .multiply(axisRotation(secondAxis, secondAngle));
        }

        @Override
        public boolean hasVerticalRotation() {
            // Reports vertical rotation when either angle is nonzero about a horizontal axis. A
            // twist alone on a vertical bearing does not count.
            return (firstAngle != 0 && firstAxis.isHorizontal()) || (secondAngle != 0 && secondAxis.isHorizontal());
        }
    }
}
