package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.google.common.collect.ImmutableList;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Adds a physics/render blade scale that Ponder scenes can set.
 */
public class LargeEngineFanBlockEntity extends EngineFanBlockEntity {
    /**
     * Displayed value = slider value + 150. The slider covers 0..50, shown as 150..200, which
     * gives a scale of 1.5..2.0.
     */
    private static final int SCALE_OFFSET = 150;
    private static final int MIN_SCALE = 0;
    private static final int MAX_SCALE = 50;
    private static final int DEFAULT_SCALE = 0;
    private static final float BASE_AIRFLOW_SCALE = 1.5F;

    private ScrollValueBehaviour propellerScale;

    public LargeEngineFanBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
        super(typeIn, pos, state);
    }

    /**
     * Adds the propeller size selector that controls airflow.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        propellerScale = new ScrollValueBehaviour(
            Component.translatable("scroll.aeroengineering.large_engine_fan.propeller_scale"),
            this,
            new ValueBoxTransform.Sided() {
                @Override
                protected Vec3 getSouthLocation() {
                    return VecHelper.voxelSpace(8.0, 8.0, 16.0);
                }
            }
        ) {
            @Override
            public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
                return new ValueSettingsBoard(
                    label,
                    MAX_SCALE,
                    10,
                    ImmutableList.of(Component.literal("Value")),
                    new ValueSettingsFormatter(value -> Component.literal(String.valueOf(value.value() + SCALE_OFFSET)))
                );
            }
        };
        propellerScale.between(MIN_SCALE, MAX_SCALE).withFormatter(value -> String.valueOf(value + SCALE_OFFSET));
        propellerScale.value = DEFAULT_SCALE;
        behaviours.add(propellerScale);
    }

    /**
     * Converts the slider value into an airflow/render multiplier.
     */
    public float getPropellerScale() {
        if (propellerScale == null) {
            // Before the behaviours exist, this returns 1.5, the same as a slider value of 0.
            return BASE_AIRFLOW_SCALE;
        }
        // For example, a slider value of 50 gives (50 + 150) / 100 = 2.0.
        return (propellerScale.value + SCALE_OFFSET) / 100F;
    }

    /**
     * Sets the Ponder-controlled scale value and forces airflow/rotation structure refresh.
     */
    public void setPropellerScaleForPonder(int value) {
        if (propellerScale == null) {
            return;
        }
        // Out-of-range requests are clamped to 0..50 instead of rejected. The structure is then
        // marked dirty so airflow and rotation pick up the new radius.
        propellerScale.value = Math.clamp(value, MIN_SCALE, MAX_SCALE);
        markStructureDirty();
        notifyUpdate();
    }

    /**
     * Scales propeller swept area quadratically so airflow changes with blade radius.
     */
    private double getPropellerAreaScale() {
        // Relative to the 1.5 base: scale 2.0 gives a radius ratio of 1.333 and an area ratio of
        // about 1.78. At slider 0 the ratio is 1.
        double radiusScale = getPropellerScale() / BASE_AIRFLOW_SCALE;
        return radiusScale * radiusScale;
    }

    /**
     * Applies propeller area scale to the forward airflow calculation.
     */
    @Override
    public double getConfigAirflow() {
        return super.getConfigAirflow() * getPropellerAreaScale();
    }

    /**
     * Applies the same scale to the rendered and simulated rotor radius.
     */
    @Override
    public float getRadius() {
        return super.getRadius() * getPropellerScale();
    }

    /**
     * Keeps the rotor anchored at the large fan's center when scaled.
     */
    @Override
    public float getOffset() {
        // Zero offset keeps the scaled rotor centred on this block.
        return 0F;
    }

    /**
     * Keeps particle planes centered with the scaled large rotor.
     */
    @Override
    protected float getParticleLayerOffset() {
        return 0F;
    }

    /**
     * Makes flow particles span the same disk that rotates and influences entities.
     */
    @Override
    protected float getParticleRadiusMultiplier() {
        return getPropellerScale();
    }

    /**
     * Scales high-bypass turbofan thrust by the same blade ratio.
     */
    @Override
    public double getConfigThrust() {
        double baseThrust = super.getConfigThrust();
        if (getCachedStructure().engineType() == EngineStructure.EngineType.HIGH_BYPASS_TURBOFAN) {
            // Thrust grows linearly with the blade ratio, not with area, and only for high-bypass
            // turbofans.
            baseThrust *= getPropellerScale() / BASE_AIRFLOW_SCALE;
        }
        return baseThrust;
    }
}
