// Stand-in for Create's AllEntityTypes: the contraption entity types Create's own factories use.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.OrientedContraptionEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class AllEntityTypes {
    public static final EntityType<OrientedContraptionEntity> ORIENTED_CONTRAPTION =
        register("contraption", OrientedContraptionEntity::new);
    public static final EntityType<ControlledContraptionEntity> CONTROLLED_CONTRAPTION =
        register("stationary_contraption", ControlledContraptionEntity::new);
    public static final EntityType<SuperGlueEntity> SUPER_GLUE = register("super_glue", SuperGlueEntity::new);

    /**
     * Registers directly into the vanilla entity registry when the class loads, with no renderer
     * or tracking settings, unlike Create's Registrate entries.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> register(String name, EntityType.EntityFactory<T> factory) {
        EntityType.Builder<T> builder = (EntityType.Builder<T>) AbstractContraptionEntity.build(EntityType.Builder.of(factory, MobCategory.MISC));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Create.asResource(name), builder.build(name));
    }
}
