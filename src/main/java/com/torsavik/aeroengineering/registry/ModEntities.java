/*
 * Registers four entity types with the mod's shared Registrate instance. Two are plain entities
 * whose fields set size, tracking range and update interval directly. The other two are
 * contraption entities built through the private contraption helper, which applies the shared
 * contraption settings and the renderer; each field then adds a visual and registers. Every entry
 * is created by a static field initializer, so registration happens when the class is first
 * initialized, and calling the empty register method is what forces that.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.content.contraption.FoldingLandingGearContraptionEntity;
import com.torsavik.aeroengineering.content.contraption.VectorBearingContraptionEntity;
import com.torsavik.aeroengineering.content.entity.AirToAirMissileEntity;
import com.torsavik.aeroengineering.content.entity.MissileThrusterEntity;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.render.ContraptionEntityRenderer;
import com.simibubi.create.content.contraptions.render.ContraptionVisual;
import com.simibubi.create.foundation.data.CreateEntityBuilder;
import com.tterrag.registrate.util.entry.EntityEntry;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.createmod.catnip.lang.Lang;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.common.Tags;

public class ModEntities {

    /**
     * Half a block wide and tall. Clients within 256 blocks track it, and an update interval of 1
     * sends its state every tick.
     */
    public static final EntityEntry<AirToAirMissileEntity> AIR_TO_AIR_MISSILE = AeroEngineering.REGISTRATE
            .entity("air_to_air_missile", AirToAirMissileEntity::new, MobCategory.MISC)
            .lang("Air-to-Air Missile")
            .properties(builder -> builder
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(256)
                    .updateInterval(1))
            .register();

    /**
     * Uses the same tracking range and per-tick updates as the missile, but with a 1 by 0.9 block
     * hitbox. The explicit type witness fixes the builder's type parameter.
     */
    public static final EntityEntry<MissileThrusterEntity> MISSILE_THRUSTER = AeroEngineering.REGISTRATE
            .<MissileThrusterEntity>entity("missile_thruster", MissileThrusterEntity::new, MobCategory.MISC)
            .lang("Missile Thruster")
            .properties(builder -> builder
                    .sized(1f, 0.9f)
                    .clientTrackingRange(256)
                    .updateInterval(1))
            .register();

    /**
     * Tracking range 20, state sent every 40 ticks, and no velocity updates. The visual must be
     * set on the returned builder before register is called, because register ends the chain.
     */
    public static final EntityEntry<VectorBearingContraptionEntity> VECTOR_BEARING_CONTRAPTION =
            contraption("vector_bearing_contraption", VectorBearingContraptionEntity::new,
                    () -> ContraptionEntityRenderer::new, 20, 40, false)
            .visual(() -> ContraptionVisual::new)
            .register();

    /**
     * Uses the same settings as the vector bearing contraption, except that updates go out every 3
     * ticks instead of every 40.
     */
    public static final EntityEntry<FoldingLandingGearContraptionEntity> FOLDING_LANDING_GEAR_CONTRAPTION =
            contraption("folding_landing_gear_contraption", FoldingLandingGearContraptionEntity::new,
                    () -> ContraptionEntityRenderer::new, 20, 3, false)
            .visual(() -> ContraptionVisual::new)
            .register();

    /**
     * Has no body. Calling it triggers class initialization, which runs every field initializer
     * above in textual order.
     */
    public static void register() {}

    /**
     * Returns a builder that is not yet registered, so callers must finish it with visual and
     * register. The renderer supplier is handed to the builder unchanged, to be called later.
     */
    private static <T extends Entity> CreateEntityBuilder<T, ?> contraption(
            String name,
            EntityType.EntityFactory<T> factory,
            NonNullSupplier<NonNullFunction<EntityRendererProvider.Context, EntityRenderer<? super T>>> renderer,
            int range,
            int updateFrequency,
            boolean sendVelocity) {

        String id = Lang.asId(name);

        // The cast succeeds only if REGISTRATE.entity yields a CreateEntityBuilder; otherwise
        // initializing this class throws ClassCastException. The property steps apply in the order
        // listed, and every contraption type made here gets the teleporting-not-supported tag.
        CreateEntityBuilder<T, ?> builder =
                (CreateEntityBuilder<T, ?>) AeroEngineering.REGISTRATE.entity(id, factory, MobCategory.MISC)
                        .properties(p -> p.setTrackingRange(range))
                        .properties(p -> p.setUpdateInterval(updateFrequency))
                        .properties(p -> p.setShouldReceiveVelocityUpdates(sendVelocity))
                        .properties(AbstractContraptionEntity::build)
                        .properties(p -> p.fireImmune())
                        .tag(Tags.EntityTypes.TELEPORTING_NOT_SUPPORTED);

        return builder.renderer(renderer);
    }
}
