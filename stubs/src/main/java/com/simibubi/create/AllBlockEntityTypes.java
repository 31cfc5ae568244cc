// Stand-in for Create's AllBlockEntityTypes: the kinetic block entity type of Create's shaft.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class AllBlockEntityTypes {
    /**
     * Valid only for the shaft here; Create's type also covers cogwheels.
     */
    public static final BlockEntityType<KineticBlockEntity> BRACKETED_KINETIC = Registry.register(
        BuiltInRegistries.BLOCK_ENTITY_TYPE, Create.asResource("bracketed_kinetic"),
        BlockEntityType.Builder.of((pos, state) -> new KineticBlockEntity(AllBlockEntityTypes.BRACKETED_KINETIC, pos, state),
            AllBlocks.SHAFT.get()).build(null));
}
